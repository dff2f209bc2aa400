package com.dalvovik.storage.block;

import java.util.Locale;

import com.dalvovik.storage.block.entity.ShulkerDockBlockEntity;
import com.dalvovik.storage.util.ComparatorOutput;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The shulker dock: holds one shulker box, whose 27 slots are an inventory for the network and
 * hoppers. Using it with a dockable item docks that (handing back a box already docked); using it
 * with an empty hand takes the box out; breaking it drops the box with its contents. Its state
 * shows the docked box.
 */
public class ShulkerDockBlock extends BaseEntityBlock {
	public static final MapCodec<ShulkerDockBlock> CODEC = simpleCodec(props -> new ShulkerDockBlock());
	public static final EnumProperty<Box> BOX = EnumProperty.create("box", Box.class);

	/** The docked box as the state shows it: none, the undyed box or one of the dyed ones. */
	public enum Box implements StringRepresentable {
		NONE, PLAIN, WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY, LIGHT_GRAY, CYAN, PURPLE, BLUE, BROWN, GREEN, RED, BLACK;

		/** By the box item's id: {@code <colour>_shulker_box}, any other dockable item shows as the undyed box. */
		public static Box of(ItemStack stack) {
			if (stack.isEmpty()) return NONE;
			String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
			for (Box b : values()) {
				if (b.ordinal() > PLAIN.ordinal() && path.equals(b.getSerializedName() + "_shulker_box")) return b;
			}
			return PLAIN;
		}

		@Override
		public String getSerializedName() {
			return name().toLowerCase(Locale.ROOT);
		}
	}

	public ShulkerDockBlock() {
		super(BlockBehaviour.Properties.of().strength(2.0F));
		registerDefaultState(stateDefinition.any().setValue(BOX, Box.NONE));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(BOX);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new ShulkerDockBlockEntity(pos, state);
	}

	@Override
	protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		if (!ShulkerDockBlockEntity.isDockable(stack)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
		if (!level.isClientSide() && level.getBlockEntity(pos) instanceof ShulkerDockBlockEntity dock) dock.insertFromHand(player, hand);
		return ItemInteractionResult.sidedSuccess(level.isClientSide());
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// Only an empty hand takes the box out; anything else held does nothing.
		if (!player.getMainHandItem().isEmpty()) return InteractionResult.PASS;
		if (!level.isClientSide() && level.getBlockEntity(pos) instanceof ShulkerDockBlockEntity dock) dock.takeOutToHand(player);
		return InteractionResult.sidedSuccess(level.isClientSide());
	}

	@Override
	protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ShulkerDockBlockEntity dock) dock.dropBox();
		super.onRemove(state, level, pos, newState, movedByPiston);
	}

	@Override
	protected boolean hasAnalogOutputSignal(BlockState state) {
		return true;
	}

	@Override
	protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
		return ComparatorOutput.at(level, pos);
	}

	@Override
	protected RenderShape getRenderShape(BlockState state) {
		return RenderShape.MODEL;
	}

	@Override
	protected MapCodec<? extends BaseEntityBlock> codec() {
		return CODEC;
	}
}
