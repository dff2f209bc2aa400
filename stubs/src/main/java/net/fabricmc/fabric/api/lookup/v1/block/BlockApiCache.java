// Stand-in for the Fabric API Lookup's block cache: a lookup bound to one position of a server level.
package net.fabricmc.fabric.api.lookup.v1.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** Caches nothing: every find asks the lookup again, so it always sees the current block. */
public final class BlockApiCache<A, C> {
    private final BlockApiLookup<A, C> lookup;
    private final ServerLevel level;
    private final BlockPos pos;

    private BlockApiCache(BlockApiLookup<A, C> lookup, ServerLevel level, BlockPos pos) {
        this.lookup = lookup;
        this.level = level;
        this.pos = pos;
    }

    public static <A, C> BlockApiCache<A, C> create(BlockApiLookup<A, C> lookup, ServerLevel level, BlockPos pos) {
        return new BlockApiCache<>(lookup, level, pos);
    }

    public A find(C context) {
        return lookup.find(level, pos, context);
    }

    public ServerLevel getWorld() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }
}
