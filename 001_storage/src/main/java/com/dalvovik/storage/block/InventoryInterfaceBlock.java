/*
 * Inventory interface block, which is both a cable and a node of the InventoryCableNetwork. Each
 * placed instance gets an InventoryInterfaceBlockEntity driven by TickerUtil, and method_9572
 * takes its value from ComparatorOutput at the block's position. method_9585 and neighbour changes
 * are forwarded to the network of a class_3218 level.
 */
package com.dalvovik.storage.block;

import com.mojang.serialization.MapCodec;
import com.dalvovik.storage.block.entity.InventoryInterfaceBlockEntity;
import com.dalvovik.storage.client.ClientUtil;
import com.dalvovik.storage.inventory.InventoryCableNetwork;
import com.dalvovik.storage.util.ComparatorOutput;
import com.dalvovik.storage.util.TickerUtil;

import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_2498;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3620;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

/**
 * The block for the inventory interface.
 */
public class InventoryInterfaceBlock extends class_2237 implements IInventoryCable, IInventoryNode, NeoForgeBlock
{
	public static final MapCodec<InventoryInterfaceBlock> CODEC = class_2237.method_54094(props -> new InventoryInterfaceBlock());

	public InventoryInterfaceBlock()
	{
		// Settings are the same as FluidConnectorBlock's and are fixed in the constructor, so the
		// codec needs no properties.
		super(class_4970.class_2251.method_9637().method_31710(class_3620.field_15996).method_9626(class_2498.field_11547).method_9632(3.0F));
	}

	@Override
	public class_2586 method_10123(class_2338 pos, class_2680 state)
	{
		return new InventoryInterfaceBlockEntity(pos, state);
	}

	@Override
	public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> blockEntityType)
	{
		// Uses the same ticker flags as the fluid connector, false then true, and leaves
		// blockEntityType unused.
		return TickerUtil.createTicker(level, false, true);
	}

	@Override
	public void method_9568(class_1799 itemStack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 tooltipFlag)
	{
		ClientUtil.tooltip("inventory_interface", tooltip);
	}

	@Override
	public class_2464 method_9604(class_2680 state)
	{
		return class_2464.field_11458;
	}

	@Override
	protected boolean method_9498(class_2680 state)
	{
		// Returning true unconditionally pairs with method_9572 below. That method derives its
		// number from ComparatorOutput.at(level, pos), not from state.
		return true;
	}

	@Override
	protected int method_9572(class_2680 state, class_1937 level, class_2338 pos)
	{
		return ComparatorOutput.at(level, pos);
	}

	@Override
	protected MapCodec<? extends class_2237> method_53969()
	{
		return CODEC;
	}

	@Override
	public void method_9585(class_1936 level, class_2338 pos, class_2680 state)
	{
		// Only a class_3218 level has a network to mark. For any other class_1936 level, the call
		// does nothing.
		if(level instanceof class_3218 l)
			InventoryCableNetwork.getNetwork(l).markNodeInvalid(pos);
	}

	@Override
	public void method_9612(class_2680 state, class_1937 level, class_2338 pos, class_2248 block, class_2338 fromPos, boolean isMoving)
	{
		super.method_9612(state, level, pos, block, fromPos, isMoving);
		// Unlike FluidConnectorBlock, this method forwards the change to the network but does not
		// ask its block entity to rescan.
		if(!level.field_9236)
			InventoryCableNetwork.getNetwork(level).onNeighborChanged(pos, block, fromPos);
	}

	@Override
	public void onNeighborChange(class_2680 state, class_4538 level, class_2338 pos, class_2338 neighbor)
	{
		// Passes false and the neighbour position to the overload that takes a boolean, unlike
		// method_9612, which passes the changed block.
		if(level instanceof class_3218 l)
			InventoryCableNetwork.getNetwork(l).onNeighborChanged(pos, false, neighbor);
	}
}
