// Stand-in for the Fabric API Lookup's block lookup: finds an API object (such as a storage) for a block in the world.
package net.fabricmc.fabric.api.lookup.v1.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockApiLookup<A, C> {
    private final Map<Block, BlockApiProvider<A, C>> byBlock = new HashMap<>();
    private final List<BlockApiProvider<A, C>> fallbacks = new ArrayList<>();

    public A find(Level level, BlockPos pos, C context) {
        return find(level, pos, null, null, context);
    }

    /**
     * The API at the position, or null. A missing state or block entity is read from the level. The block's
     * provider is asked first, then the fallbacks in registration order.
     */
    public A find(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity, C context) {
        if (state == null) {
            state = level.getBlockState(pos);
        }
        if (blockEntity == null) {
            blockEntity = level.getBlockEntity(pos);
        }
        BlockApiProvider<A, C> provider = byBlock.get(state.getBlock());
        A api = provider == null ? null : provider.find(level, pos, state, blockEntity, context);
        for (int i = 0; api == null && i < fallbacks.size(); i++) {
            api = fallbacks.get(i).find(level, pos, state, blockEntity, context);
        }
        return api;
    }

    /** Registers a provider for these blocks; a later registration for a block replaces an earlier one. */
    public void registerForBlocks(BlockApiProvider<A, C> provider, Block... blocks) {
        for (Block block : blocks) {
            byBlock.put(block, provider);
        }
    }

    /** Registers a provider asked for every block whose own provider gave nothing. */
    public void registerFallback(BlockApiProvider<A, C> provider) {
        fallbacks.add(provider);
    }

    @FunctionalInterface
    public interface BlockApiProvider<A, C> {
        A find(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity, C context);
    }
}
