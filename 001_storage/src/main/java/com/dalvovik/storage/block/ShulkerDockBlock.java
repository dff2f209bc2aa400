package com.dalvovik.storage.block;

import java.util.Locale;

import com.dalvovik.storage.block.entity.ShulkerDockBlockEntity;
import com.dalvovik.storage.util.ComparatorOutput;
import com.mojang.serialization.MapCodec;

import net.minecraft.class_2338;
import net.minecraft.class_7923;
import net.minecraft.class_3542;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_9062;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_4970;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2754;
import net.minecraft.class_3965;

/**
 * The shulker dock: holds one shulker box, whose 27 slots are an inventory for the network and
 * hoppers. Using it with a dockable item docks that (handing back a box already docked); using it
 * with an empty hand takes the box out; breaking it drops the box with its contents. Its state
 * shows the docked box.
 */
public class ShulkerDockBlock extends class_2237 {
	public static final MapCodec<ShulkerDockBlock> CODEC = method_54094(props -> new ShulkerDockBlock());
	public static final class_2754<Box> BOX = class_2754.method_11850("box", Box.class);

	/** The docked box as the state shows it: none, the undyed box or one of the dyed ones. */
	public enum Box implements class_3542 {
		NONE, PLAIN, WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY, LIGHT_GRAY, CYAN, PURPLE, BLUE, BROWN, GREEN, RED, BLACK;

		/** By the box item's id: {@code <colour>_shulker_box}, any other dockable item shows as the undyed box. */
		public static Box of(class_1799 stack) {
			if (stack.method_7960()) return NONE;
			String path = class_7923.field_41178.method_10221(stack.method_7909()).method_12832();
			for (Box b : values()) {
				if (b.ordinal() > PLAIN.ordinal() && path.equals(b.method_15434() + "_shulker_box")) return b;
			}
			return PLAIN;
		}

		@Override
		public String method_15434() {
			return name().toLowerCase(Locale.ROOT);
		}
	}

	public ShulkerDockBlock() {
		super(class_4970.class_2251.method_9637().method_9632(2.0F));
		method_9590(field_10647.method_11664().method_11657(BOX, Box.NONE));
	}

	@Override
	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
		builder.method_11667(BOX);
	}

	@Override
	public class_2586 method_10123(class_2338 pos, class_2680 state) {
		return new ShulkerDockBlockEntity(pos, state);
	}

	@Override
	protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
		if (!ShulkerDockBlockEntity.isDockable(stack)) return class_9062.field_47731;
		if (!level.method_8608() && level.method_8321(pos) instanceof ShulkerDockBlockEntity dock) dock.insertFromHand(player, hand);
		return class_9062.method_55644(level.method_8608());
	}

	@Override
	protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
		// Only an empty hand takes the box out; anything else held does nothing.
		if (!player.method_6047().method_7960()) return class_1269.field_5811;
		if (!level.method_8608() && level.method_8321(pos) instanceof ShulkerDockBlockEntity dock) dock.takeOutToHand(player);
		return class_1269.method_29236(level.method_8608());
	}

	@Override
	protected void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean movedByPiston) {
		if (!state.method_27852(newState.method_26204()) && level.method_8321(pos) instanceof ShulkerDockBlockEntity dock) dock.dropBox();
		super.method_9536(state, level, pos, newState, movedByPiston);
	}

	@Override
	protected boolean method_9498(class_2680 state) {
		return true;
	}

	@Override
	protected int method_9572(class_2680 state, class_1937 level, class_2338 pos) {
		return ComparatorOutput.at(level, pos);
	}

	@Override
	protected class_2464 method_9604(class_2680 state) {
		return class_2464.field_11458;
	}

	@Override
	protected MapCodec<? extends class_2237> method_53969() {
		return CODEC;
	}
}
