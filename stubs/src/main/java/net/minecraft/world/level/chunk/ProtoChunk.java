// Stand-in for Minecraft's chunk that is still being generated or read; the host builds its chunks
// whole, so it only stands as the type that chunk reads return.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public class ProtoChunk extends ChunkAccess {
    public ProtoChunk(ChunkPos pos) {
        super(pos);
    }
}
