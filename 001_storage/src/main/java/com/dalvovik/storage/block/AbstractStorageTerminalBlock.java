package com.dalvovik.storage.block;

import com.dalvovik.storage.block.entity.StorageTerminalBlockEntity;
import com.dalvovik.storage.util.TickerUtil;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A terminal: a block placed against the block whose storage it shows. FACING points toward that
 * block; placed on top of or under a block, TERMINAL_POS says so and FACING keeps a side.
 */
public abstract class AbstractStorageTerminalBlock extends BaseEntityBlock
{
	public static final DirectionProperty FACING = BlockStateProperties.FACING;
	public static final EnumProperty<TerminalPos> TERMINAL_POS = EnumProperty.create("pos", TerminalPos.class);

	public AbstractStorageTerminalBlock()
	{
		super(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).sound(SoundType.WOOD).strength(3));
		registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(TERMINAL_POS, TerminalPos.CENTER));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder)
	{
		builder.add(FACING, TERMINAL_POS);
	}

	/** Faces the block that was clicked to place it. */
	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context)
	{
		Direction face = context.getClickedFace();
		if(face == Direction.UP)
			return defaultBlockState().setValue(TERMINAL_POS, TerminalPos.DOWN);
		if(face == Direction.DOWN)
			return defaultBlockState().setValue(TERMINAL_POS, TerminalPos.UP);
		return defaultBlockState().setValue(FACING, face.getOpposite());
	}

	@Override
	protected RenderShape getRenderShape(BlockState state)
	{
		return RenderShape.MODEL;
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult)
	{
		if(!level.isClientSide && level.getBlockEntity(pos) instanceof StorageTerminalBlockEntity te)
			player.openMenu(te);
		return InteractionResult.SUCCESS;
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type)
	{
		return TickerUtil.createTicker(level, false, true);
	}

	public enum TerminalPos implements StringRepresentable
	{
		CENTER, UP, DOWN;

		@Override
		public String getSerializedName()
		{
			return name().toLowerCase(Locale.ROOT);
		}
	}
}
