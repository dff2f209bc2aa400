// Stand-in for Minecraft's hopper block: a container block whose block entity moves items down on the server tick.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * There is no FACING or ENABLED state, unlike the game's hopper, so it always pushes down and
 * redstone never stops it.
 */
public class HopperBlock extends ContainerBlock {
    public HopperBlock(Properties properties) {
        super(properties, HopperBlockEntity::new);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() { return simpleCodec(HopperBlock::new); }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        BlockEntityTicker<HopperBlockEntity> ticker = HopperBlockEntity::pushItemsTick;
        return level.isClientSide || type != BlockEntityType.HOPPER ? null : (BlockEntityTicker<T>) ticker;
    }
}
