// Stand-in for the Fabric API Lookup's block lookup: finds an API object (such as a storage) for a block in the world.
package net.fabricmc.fabric.api.lookup.v1.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockApiLookup<A, C> {
    private static final Map<ResourceLocation, BlockApiLookup<?, ?>> LOOKUPS = new HashMap<>();

    private final ResourceLocation id;
    private final Class<A> apiClass;
    private final Class<C> contextClass;
    private final Map<Block, BlockApiProvider<A, C>> byBlock = new HashMap<>();
    private final Map<BlockEntityType<?>, BiFunction<BlockEntity, C, A>> byBlockEntityType = new HashMap<>();
    private final List<BlockApiProvider<A, C>> fallbacks = new ArrayList<>();

    private BlockApiLookup(ResourceLocation id, Class<A> apiClass, Class<C> contextClass) {
        this.id = id;
        this.apiClass = apiClass;
        this.contextClass = contextClass;
    }

    /** The lookup with this id, created on first use; the classes must match the ones it was created with. */
    @SuppressWarnings("unchecked")
    public static synchronized <A, C> BlockApiLookup<A, C> get(ResourceLocation id, Class<A> apiClass, Class<C> contextClass) {
        BlockApiLookup<?, ?> lookup = LOOKUPS.computeIfAbsent(id, key -> new BlockApiLookup<>(key, apiClass, contextClass));
        if (lookup.apiClass != apiClass || lookup.contextClass != contextClass) {
            throw new IllegalArgumentException("Lookup " + id + " already exists with other classes");
        }
        return (BlockApiLookup<A, C>) lookup;
    }

    public A find(Level level, BlockPos pos, C context) {
        return find(level, pos, null, null, context);
    }

    /**
     * The API at the position, or null. A missing state or block entity is read from the level. The block's
     * provider is asked first, then the block entity type's, then the fallbacks in registration order.
     */
    public A find(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity, C context) {
        if (state == null) {
            state = level.getBlockState(pos);
        }
        if (blockEntity == null) {
            blockEntity = level.getBlockEntity(pos);
        }
        BlockApiProvider<A, C> blockProvider = state == null ? null : byBlock.get(state.getBlock());
        if (blockProvider != null) {
            A api = blockProvider.find(level, pos, state, blockEntity, context);
            if (api != null) return api;
        }
        if (blockEntity != null) {
            BiFunction<BlockEntity, C, A> beProvider = byBlockEntityType.get(blockEntity.getType());
            if (beProvider != null) {
                A api = beProvider.apply(blockEntity, context);
                if (api != null) return api;
            }
        }
        for (BlockApiProvider<A, C> fallback : fallbacks) {
            A api = fallback.find(level, pos, state, blockEntity, context);
            if (api != null) return api;
        }
        return null;
    }

    /** Registers a provider for block entities of these types; a later registration for a type replaces an earlier one. */
    @SafeVarargs
    @SuppressWarnings("unchecked")
    public final <T extends BlockEntity> void registerForBlockEntity(BiFunction<? super T, C, A> provider, BlockEntityType<T>... types) {
        for (BlockEntityType<T> type : types) {
            byBlockEntityType.put(type, (be, context) -> provider.apply((T) be, context));
        }
    }

    /** Registers a provider for these blocks; a later registration for a block replaces an earlier one. */
    public void registerForBlocks(BlockApiProvider<A, C> provider, Block... blocks) {
        for (Block block : blocks) {
            byBlock.put(block, provider);
        }
    }

    /** Registers a provider asked for every block that no block or block entity type provider answered. */
    public void registerFallback(BlockApiProvider<A, C> provider) {
        fallbacks.add(provider);
    }

    public ResourceLocation getId() {
        return id;
    }

    public Class<A> apiClass() {
        return apiClass;
    }

    public Class<C> contextClass() {
        return contextClass;
    }

    @FunctionalInterface
    public interface BlockApiProvider<A, C> {
        A find(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity, C context);
    }
}
