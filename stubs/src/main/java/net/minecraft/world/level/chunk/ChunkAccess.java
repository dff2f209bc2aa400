// Stand-in for Minecraft's chunk base, shared by level chunks and proto chunks: the chunk's position.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public abstract class ChunkAccess {
    protected final ChunkPos chunkPos;

    protected ChunkAccess(ChunkPos pos) {
        this.chunkPos = pos;
    }

    public ChunkPos getPos() { return chunkPos; }

    /** Marks the chunk to be saved again; the host saves every loaded chunk when it stops, marked or not. */
    public void setUnsaved(boolean unsaved) {}
}
