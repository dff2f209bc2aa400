/*
 * Gives a storage terminal its placement state and its response to being used. Placing it sets
 * either a facing or a TerminalPos from the clicked face. Using it hands its
 * StorageTerminalBlockEntity to the player, but only when the level's field_9236 flag is false.
 * Ticking is built by TickerUtil from the level alone.
 */
package com.dalvovik.storage.block;

import com.dalvovik.storage.block.entity.StorageTerminalBlockEntity;
import com.dalvovik.storage.util.TickerUtil;

import java.util.Locale;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3542;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2464;
import net.minecraft.class_2498;
import net.minecraft.class_2586;
import net.minecraft.class_5558;
import net.minecraft.class_2591;
import net.minecraft.class_4970;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_2754;
import net.minecraft.class_3620;
import net.minecraft.class_3965;

/**
 * A terminal: a block placed against the block whose storage it shows. FACING points toward that
 * block; placed on top of or under a block, TERMINAL_POS says so and FACING keeps a side.
 */
public abstract class AbstractStorageTerminalBlock extends class_2237
{
	/**
	 * FACING stays in the state even when TERMINAL_POS is UP or DOWN. Placement on a top or bottom
	 * face leaves it at the constructor's default.
	 */
	public static final class_2753 FACING = class_2741.field_10927;
	/**
	 * Saved under the name "pos". Its values serialize as their lower-case enum names, for example
	 * "center".
	 */
	public static final class_2754<TerminalPos> TERMINAL_POS = class_2754.method_11850("pos", TerminalPos.class);

	public AbstractStorageTerminalBlock()
	{
		super(class_4970.class_2251.method_9637().method_31710(class_3620.field_15996).method_9626(class_2498.field_11547).method_9632(3));
		// The default is CENTER plus one facing. Placement changes only one of the two properties,
		// so the other keeps this default.
		method_9590(method_9564().method_11657(FACING, class_2350.field_11043).method_11657(TERMINAL_POS, TerminalPos.CENTER));
	}

	@Override
	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder)
	{
		// Both properties must be registered here so the default state set in the constructor can
		// hold them.
		builder.method_11667(FACING, TERMINAL_POS);
	}

	/** Faces the block that was clicked to place it. */
	@Override
	public class_2680 method_9605(class_1750 context)
	{
		class_2350 face = context.method_8038();
		// Clicking a top face puts the terminal on top of the block, so it is marked DOWN toward
		// it; a bottom face gives UP.
		if(face == class_2350.field_11036)
			return method_9564().method_11657(TERMINAL_POS, TerminalPos.DOWN);
		if(face == class_2350.field_11033)
			return method_9564().method_11657(TERMINAL_POS, TerminalPos.UP);
		// For a side face the facing is the opposite of the clicked face, so it points back into
		// the clicked block.
		return method_9564().method_11657(FACING, face.method_10153());
	}

	@Override
	protected class_2464 method_9604(class_2680 state)
	{
		return class_2464.field_11458;
	}

	@Override
	protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hitResult)
	{
		// The same result is returned whether or not the block entity was handed over, so the
		// client sees the same outcome without acting.
		if(!level.field_9236 && level.method_8321(pos) instanceof StorageTerminalBlockEntity te)
			player.method_17355(te);
		return class_1269.field_5812;
	}

	@Override
	public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type)
	{
		// The block entity type passed in is ignored, so every type asked about gets the same
		// ticker.
		return TickerUtil.createTicker(level, false, true);
	}

	public enum TerminalPos implements class_3542
	{
		CENTER, UP, DOWN;

		@Override
		public String method_15434()
		{
			// Locale.ROOT keeps the name independent of the system language, so UP always becomes
			// "up".
			return name().toLowerCase(Locale.ROOT);
		}
	}
}
