// Stand-in for Minecraft's comparator: it puts out the comparator reading of the block its FACING points to.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class ComparatorBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public ComparatorBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() { return simpleCodec(ComparatorBlock::new); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING); }

    /** The host's players have no facing: placed against a block's side, it reads that block; else it faces north. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        return face == Direction.UP || face == Direction.DOWN ? defaultBlockState() : defaultBlockState().setValue(FACING, face.getOpposite());
    }

    /** The read block's comparator output, or 0 when it has none. */
    public int getOutputSignal(Level level, BlockPos pos, BlockState state) {
        BlockPos read = pos.relative(state.getValue(FACING));
        BlockState readState = level.getBlockState(read);
        return readState.hasAnalogOutputSignal() ? readState.getAnalogOutputSignal(level, read) : 0;
    }
}
