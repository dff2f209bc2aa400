package com.dalvovik.storage.block;

import com.mojang.serialization.MapCodec;
import com.dalvovik.storage.block.entity.WorkshopTerminalBlockEntity;

import net.minecraft.class_2237;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

/**
 * The workshop terminal: a storage terminal whose block entity adds the crafting grid and the
 * workshop modes.
 */
public class WorkshopTerminalBlock extends AbstractStorageTerminalBlock
{
	public static final MapCodec<WorkshopTerminalBlock> CODEC = class_2281.method_54094(props -> new WorkshopTerminalBlock());

	@Override
	public class_2586 method_10123(class_2338 pos, class_2680 state)
	{
		return new WorkshopTerminalBlockEntity(pos, state);
	}

	@Override
	protected MapCodec<? extends class_2237> method_53969()
	{
		return CODEC;
	}
}
