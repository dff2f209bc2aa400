/*
 * Filter block with the id string "exporter". It adds only the ExporterBlockEntity it creates for
 * each position and state, and a codec that method_53969 returns.
 */
package com.dalvovik.storage.block;

import com.mojang.serialization.MapCodec;
import com.dalvovik.storage.block.entity.ExporterBlockEntity;

import net.minecraft.class_2237;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

public class ExporterBlock extends AbstractFilterBlock
{
	/**
	 * The props argument is unused, because ExporterBlock has only a no-argument constructor that
	 * fixes all of its settings.
	 */
	public static final MapCodec<ExporterBlock> CODEC = class_2281.method_54094(props -> new ExporterBlock());

	public ExporterBlock()
	{
		super("exporter");
	}

	@Override
	public class_2586 method_10123(class_2338 pos, class_2680 state)
	{
		return new ExporterBlockEntity(pos, state);
	}

	@Override
	protected MapCodec<? extends class_2237> method_53969()
	{
		return CODEC;
	}
}
