/*
 * Gives blocks default versions of two hooks: onNeighborChange does nothing, and
 * canConnectRedstone returns false unless a block overrides it.
 */
package com.dalvovik.storage.block;

import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_4538;

/**
 * Mirror of NeoForge block extension hooks; the defaults do nothing.
 */
public interface NeoForgeBlock
{
	default void onNeighborChange(class_2680 state, class_4538 level, class_2338 pos, class_2338 neighborPos)
	{
	}

	default boolean canConnectRedstone(class_2680 state, class_1922 level, class_2338 pos, class_2350 side)
	{
		return false;
	}
}
