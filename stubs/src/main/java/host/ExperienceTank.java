// Host-only stand-in for another mod's liquid experience and a tank that holds it, since Minecraft
// has neither: the fluid `host:experience` (the stubs' data puts it in the `c:experience` tag) and
// the block `host:tank`, a tank of up to 16 buckets of one fluid, saved with its block entity and
// offered to the Fabric fluid lookup on every side.
package host;

import com.mojang.serialization.MapCodec;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleSlotStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class ExperienceTank {
    public static final long CAPACITY = 16 * 81000;
    public static final Fluid EXPERIENCE = Registry.register(BuiltInRegistries.FLUID, id("experience"), new Fluid());
    public static final Block TANK = Registry.register(BuiltInRegistries.BLOCK, id("tank"), new TankBlock(BlockBehaviour.Properties.of()));
    public static final BlockEntityType<Tank> TANK_ENTITY = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id("tank"),
            BlockEntityType.Builder.of(Tank::new, TANK).build(null));

    static {
        FluidStorage.SIDED.registerForBlocks((level, pos, state, blockEntity, side) -> blockEntity instanceof Tank tank ? tank.storage : null, TANK);
    }

    private ExperienceTank() {}

    /** The launcher registers these with the vanilla entries. */
    public static void init() {}

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("host", path);
    }

    static final class TankBlock extends BaseEntityBlock {
        TankBlock(Properties properties) {
            super(properties);
        }

        @Override
        protected MapCodec<? extends BaseEntityBlock> codec() { return simpleCodec(TankBlock::new); }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new Tank(pos, state); }

        @Override
        protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }
    }

    /** The tank's block entity: one fluid and its amount. */
    public static final class Tank extends BlockEntity {
        private Fluid fluid = Fluids.EMPTY;
        private long amount;
        public final Storage storage = new Storage();

        public Tank(BlockPos pos, BlockState state) {
            super(TANK_ENTITY, pos, state);
        }

        public Fluid getFluid() { return fluid; }

        public long getAmount() { return amount; }

        @Override
        protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            tag.putString("fluid", BuiltInRegistries.FLUID.getKey(fluid).toString());
            tag.putLong("amount", amount);
        }

        @Override
        protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            fluid = BuiltInRegistries.FLUID.get(ResourceLocation.tryParse(tag.getString("fluid")));
            amount = tag.getLong("amount");
        }

        /** The tank as a Fabric storage; changes are undone when their transaction aborts. */
        public final class Storage extends SnapshotParticipant<Object[]> implements SingleSlotStorage<FluidVariant> {
            @Override
            public long insert(FluidVariant resource, long maxAmount, TransactionContext transaction) {
                if (resource.isBlank() || !resource.getComponents().isEmpty() || (amount > 0 && resource.getFluid() != fluid)) return 0;
                long moved = Math.min(maxAmount, CAPACITY - amount);
                if (moved <= 0) return 0;
                updateSnapshots(transaction);
                fluid = resource.getFluid();
                amount += moved;
                return moved;
            }

            @Override
            public long extract(FluidVariant resource, long maxAmount, TransactionContext transaction) {
                if (amount == 0 || !resource.equals(getResource())) return 0;
                long moved = Math.min(maxAmount, amount);
                updateSnapshots(transaction);
                amount -= moved;
                if (amount == 0) fluid = Fluids.EMPTY;
                return moved;
            }

            @Override
            public boolean isResourceBlank() { return amount == 0; }

            @Override
            public FluidVariant getResource() { return FluidVariant.of(fluid, DataComponentPatch.EMPTY); }

            @Override
            public long getAmount() { return amount; }

            @Override
            public long getCapacity() { return CAPACITY; }

            @Override
            protected Object[] createSnapshot() { return new Object[] {fluid, amount}; }

            @Override
            protected void readSnapshot(Object[] snapshot) {
                fluid = (Fluid) snapshot[0];
                amount = (Long) snapshot[1];
            }

            @Override
            protected void onFinalCommit() { setChanged(); }
        }
    }
}
