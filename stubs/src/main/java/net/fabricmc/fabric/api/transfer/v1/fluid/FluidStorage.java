// Stand-in for the Fabric Transfer API's fluid storage lookups, with the vanilla cauldron and bucket storages Fabric provides.
package net.fabricmc.fabric.api.transfer.v1.fluid;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.fabricmc.fabric.api.lookup.v1.item.ItemApiLookup;
import net.fabricmc.fabric.api.transfer.v1.context.ContainerItemContext;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleSlotStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidStorage {
    public static final BlockApiLookup<Storage<FluidVariant>, Direction> SIDED = new BlockApiLookup<>();

    /** A bucket's storage: the empty bucket takes one bucket of a fluid that has a bucket item, a full one gives it. */
    public static final ItemApiLookup<Storage<FluidVariant>, ContainerItemContext> ITEM =
            (stack, context) -> stack.getItem() instanceof BucketItem ? new BucketStorage(context) : null;

    // Droplets in a bucket.
    private static final long BUCKET = 81000;

    static {
        SIDED.registerForBlocks((level, pos, state, blockEntity, side) -> CauldronStorage.get(level, pos),
                Blocks.CAULDRON, Blocks.WATER_CAULDRON, Blocks.LAVA_CAULDRON);
    }

    private FluidStorage() {
    }

    /** One view holding one bucket of a fluid or nothing: only a whole bucket goes in (when empty) or comes out. */
    private interface OneBucketStorage extends SingleSlotStorage<FluidVariant> {
        /** The fluid held, as the open transactions changed it; Fluids.EMPTY for none. */
        Fluid fluid();

        /** Makes the holder hold this fluid (EMPTY: nothing) in the transaction; false if it cannot hold it. */
        boolean change(Fluid fluid, TransactionContext transaction);

        @Override
        default long insert(FluidVariant resource, long maxAmount, TransactionContext transaction) {
            return maxAmount >= BUCKET && isResourceBlank() && !resource.isBlank() && resource.getComponents().isEmpty()
                    && change(resource.getFluid(), transaction) ? BUCKET : 0;
        }

        @Override
        default long extract(FluidVariant resource, long maxAmount, TransactionContext transaction) {
            return maxAmount >= BUCKET && !isResourceBlank() && resource.equals(getResource())
                    && change(Fluids.EMPTY, transaction) ? BUCKET : 0;
        }

        @Override
        default boolean isResourceBlank() {
            return fluid() == Fluids.EMPTY;
        }

        @Override
        default FluidVariant getResource() {
            return FluidVariant.of(fluid(), DataComponentPatch.EMPTY);
        }

        @Override
        default long getAmount() {
            return isResourceBlank() ? 0 : BUCKET;
        }

        @Override
        default long getCapacity() {
            return BUCKET;
        }
    }

    /** A cauldron: empty, water or lava. The new block is set when the outer transaction commits. */
    private static final class CauldronStorage extends SnapshotParticipant<Block> implements OneBucketStorage {
        // One storage per position while anyone (a caller or an open transaction) holds it, so that every lookup sees
        // the same pending change. Weak both ways, since a storage refers to its level.
        private static final Map<Level, Map<BlockPos, WeakReference<CauldronStorage>>> STORAGES = new WeakHashMap<>();

        private final Level level;
        private final BlockPos pos;
        // The block this cauldron becomes on the final commit; null while unchanged.
        private Block pending;

        private CauldronStorage(Level level, BlockPos pos) {
            this.level = level;
            this.pos = pos;
        }

        static CauldronStorage get(Level level, BlockPos pos) {
            Map<BlockPos, WeakReference<CauldronStorage>> byPos = STORAGES.computeIfAbsent(level, l -> new HashMap<>());
            WeakReference<CauldronStorage> ref = byPos.get(pos);
            CauldronStorage storage = ref == null ? null : ref.get();
            if (storage == null) {
                storage = new CauldronStorage(level, pos.immutable());
                byPos.put(storage.pos, new WeakReference<>(storage));
            }
            return storage;
        }

        private Block block() {
            return pending != null ? pending : level.getBlockState(pos).getBlock();
        }

        @Override
        public Fluid fluid() {
            Block block = block();
            return block == Blocks.WATER_CAULDRON ? Fluids.WATER : block == Blocks.LAVA_CAULDRON ? Fluids.LAVA : Fluids.EMPTY;
        }

        @Override
        public boolean change(Fluid fluid, TransactionContext transaction) {
            Block block = fluid == Fluids.EMPTY ? Blocks.CAULDRON : fluid == Fluids.WATER ? Blocks.WATER_CAULDRON
                    : fluid == Fluids.LAVA ? Blocks.LAVA_CAULDRON : null;
            if (block == null) {
                return false;
            }
            updateSnapshots(transaction);
            pending = block;
            return true;
        }

        @Override
        protected Block createSnapshot() {
            return block();
        }

        @Override
        protected void readSnapshot(Block snapshot) {
            pending = snapshot == level.getBlockState(pos).getBlock() ? null : snapshot;
        }

        @Override
        protected void onFinalCommit() {
            BlockState state = block().defaultBlockState();
            pending = null;
            level.setBlockAndUpdate(pos, state);
        }
    }

    /** A bucket on a container item context: full buckets hold their fluid; the change is an item exchange. */
    private record BucketStorage(ContainerItemContext context) implements OneBucketStorage {
        @Override
        public Fluid fluid() {
            return context.getItemVariant().getItem() instanceof BucketItem bucket ? bucket.getFluid() : Fluids.EMPTY;
        }

        @Override
        public boolean change(Fluid fluid, TransactionContext transaction) {
            ItemStack bucket = new ItemStack(fluid == Fluids.EMPTY ? Items.BUCKET : fluid.getBucket());
            return !bucket.isEmpty() && context.exchange(ItemVariant.of(bucket), 1, transaction) == 1;
        }
    }
}
