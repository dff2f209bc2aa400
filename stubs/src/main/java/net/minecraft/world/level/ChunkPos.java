// Stand-in for Minecraft's chunk position.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public ChunkPos(BlockPos pos) {
        this(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** The position packed into a long: x in the low half, z in the high half. */
    public long toLong() { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }

    /** The packed position of the chunk holding the block. */
    public static long asLong(BlockPos pos) { return new ChunkPos(pos).toLong(); }

    @Override
    public boolean equals(Object o) { return o instanceof ChunkPos c && c.x == x && c.z == z; }

    @Override
    public int hashCode() { return 31 * x + z; }

    @Override
    public String toString() { return "[" + x + ", " + z + "]"; }
}
