// Stand-in for Minecraft's chunk source: every chunk of the host's level is loaded.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class ChunkSource {
    private final Level level;

    public ChunkSource(Level level) {
        this.level = level;
    }

    public boolean hasChunk(int x, int z) { return true; }

    public LevelChunk getChunkNow(int x, int z) { return level.getChunkAt(new BlockPos(x << 4, 0, z << 4)); }
}
