/*
 * Filter block with the id string "ejector". It differs from AbstractFilterBlock only in creating
 * an EjectorBlockEntity for each position and state, and in having its own codec.
 */
package com.dalvovik.storage.block;

import com.mojang.serialization.MapCodec;
import com.dalvovik.storage.block.entity.EjectorBlockEntity;

import net.minecraft.class_2237;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

public class EjectorBlock extends AbstractFilterBlock
{
	/**
	 * Decoding discards the properties, so every decoded block is built from the "ejector" id
	 * alone.
	 */
	public static final MapCodec<EjectorBlock> CODEC = class_2281.method_54094(props -> new EjectorBlock());

	public EjectorBlock()
	{
		super("ejector");
	}

	@Override
	public class_2586 method_10123(class_2338 pos, class_2680 state)
	{
		return new EjectorBlockEntity(pos, state);
	}

	@Override
	protected MapCodec<? extends class_2237> method_53969()
	{
		return CODEC;
	}
}
