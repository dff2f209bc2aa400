// Stand-in for Minecraft's chunk source: every chunk of the host's level is loaded.
package net.minecraft.world.level.chunk;

public class ChunkSource {
    public boolean hasChunk(int x, int z) { return true; }
}
