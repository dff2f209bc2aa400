// Stand-in for Minecraft's blocks with a block entity (chest, barrel, beacon): a container's contents
// drop when the block is removed.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ContainerBlock extends BaseEntityBlock {
    private final BlockEntityType.BlockEntitySupplier<?> factory;

    public ContainerBlock(Properties properties, BlockEntityType.BlockEntitySupplier<?> factory) {
        super(properties);
        this.factory = factory;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() { return simpleCodec(p -> new ContainerBlock(p, factory)); }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return factory.create(pos, state); }

    /**
     * Every container block renders as MODEL here, chests too, while the game's chest renders as
     * ENTITYBLOCK_ANIMATED.
     */
    @Override
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof Container container) {
            Containers.dropContents(level, pos, container);
            level.updateNeighbourForOutputSignal(pos, this);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
