/*
 * Base for the filter blocks. It keeps one FACING property, set from the placement context, and
 * opens the block entity as a menu when used. It gives every block entity type the same ticker
 * from TickerUtil. On each neighbour change, it passes level.method_49803(pos) to onRedstoneUpdate
 * on the AbstractFilterBlockEntity at its position.
 */
package com.dalvovik.storage.block;

import com.dalvovik.storage.block.entity.AbstractFilterBlockEntity;
import com.dalvovik.storage.client.ClientUtil;
import com.dalvovik.storage.util.TickerUtil;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_1269;
import net.minecraft.class_3908;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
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
import net.minecraft.class_3620;
import net.minecraft.class_3965;

/**
 * A filter block (exporter, extractor, ejector, disposal): it works on the block in front, FACING
 * pointing away from the block it was placed against, and reacts to redstone.
 */
public abstract class AbstractFilterBlock extends class_2237
{
	public static final class_2753 FACING = class_2741.field_10927;

	/**
	 * The tooltip key handed to ClientUtil.tooltip; each subclass passes its own.
	 */
	private final String name;

	protected AbstractFilterBlock(String name)
	{
		super(class_4970.class_2251.method_9637().method_31710(class_3620.field_15914).method_9626(class_2498.field_11544).method_9632(3));
		this.name = name;
		// A default FACING is needed because method_9515 declares the property; placement then
		// replaces it.
		method_9590(method_9564().method_11657(FACING, net.minecraft.class_2350.field_11043));
	}

	@Override
	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder)
	{
		builder.method_11667(FACING);
	}

	@Override
	public class_2680 method_9605(class_1750 context)
	{
		return method_9564().method_11657(FACING, context.method_8038());
	}

	@Override
	protected class_2464 method_9604(class_2680 state)
	{
		return class_2464.field_11458;
	}

	@Override
	public void method_9568(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 flag)
	{
		ClientUtil.tooltip(name, tooltip);
	}

	@Override
	protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hitResult)
	{
		// Opens the menu only where level.field_9236 is false and the block entity is a
		// class_3908. The same class_1269.field_5812 result is returned on both sides.
		if(!level.field_9236 && level.method_8321(pos) instanceof class_3908 menu)
			player.method_17355(menu);
		return class_1269.field_5812;
	}

	@Override
	public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type)
	{
		// The type argument is ignored, so every block entity type of a subclass gets this same
		// ticker.
		return TickerUtil.createTicker(level, false, true);
	}

	@Override
	protected void method_9612(class_2680 state, class_1937 level, class_2338 pos, class_2248 neighborBlock, class_2338 neighborPos, boolean movedByPiston)
	{
		// Runs on every neighbour change, whether or not the value changed, and only where
		// level.field_9236 is false. A block entity of any other class gets nothing.
		if(!level.field_9236 && level.method_8321(pos) instanceof AbstractFilterBlockEntity be)
			be.onRedstoneUpdate(level.method_49803(pos));
	}
}
