/*
 * Connects the connector block to its block entity and to the cable network. Creating and ticking
 * the block entity are passed to InventoryConnectorBlockEntity and TickerUtil. Neighbour changes
 * and the node invalidation in method_9585 are reported to the level's InventoryCableNetwork, only
 * on server levels. A neighbour update also flags the block entity for a rescan, so the
 * surrounding inventories are found again on its next staggered update instead of the periodic
 * one.
 */
package com.dalvovik.storage.block;

import com.mojang.serialization.MapCodec;
import com.dalvovik.storage.block.entity.InventoryConnectorBlockEntity;
import com.dalvovik.storage.client.ClientUtil;
import com.dalvovik.storage.inventory.InventoryCableNetwork;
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
 * The inventory connector: joins the inventories around it into one network inventory.
 */
public class InventoryConnectorBlock extends class_2237 implements IInventoryCable, IInventoryNode, NeoForgeBlock
{
	/**
	 * The codec ignores the properties it is given, so every decoded block is a fresh default
	 * connector.
	 */
	public static final MapCodec<InventoryConnectorBlock> CODEC = class_2237.method_54094(props -> new InventoryConnectorBlock());

	public InventoryConnectorBlock()
	{
		super(class_4970.class_2251.method_9637().method_31710(class_3620.field_15996).method_9626(class_2498.field_11547).method_9632(3.0F));
	}

	@Override
	public class_2586 method_10123(class_2338 pos, class_2680 state)
	{
		return new InventoryConnectorBlockEntity(pos, state);
	}

	@Override
	public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> blockEntityType)
	{
		return TickerUtil.createTicker(level, false, true);
	}

	@Override
	public class_2464 method_9604(class_2680 state)
	{
		return class_2464.field_11458;
	}

	@Override
	public void method_9568(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 flag)
	{
		ClientUtil.tooltip("inventory_connector", tooltip);
	}

	@Override
	protected MapCodec<? extends class_2237> method_53969()
	{
		return CODEC;
	}

	@Override
	public void method_9585(class_1936 level, class_2338 pos, class_2680 state)
	{
		// Only a server level reaches the network. There the node at this position is marked
		// invalid.
		if(level instanceof class_3218 l)
			InventoryCableNetwork.getNetwork(l).markNodeInvalid(pos);
	}

	@Override
	public void method_9612(class_2680 state, class_1937 level, class_2338 pos, class_2248 block, class_2338 fromPos, boolean isMoving)
	{
		// The superclass handling runs first. The network and rescan work is skipped when
		// field_9236 is set.
		super.method_9612(state, level, pos, block, fromPos, isMoving);
		if(!level.field_9236)
		{
			InventoryCableNetwork.getNetwork(level).onNeighborChanged(pos, block, fromPos);
			// This only sets a flag. The scan itself runs on the block entity's next update, which
			// comes every 5 ticks on its position phase.
			if(level.method_8321(pos) instanceof InventoryConnectorBlockEntity be)
				be.requestRescan();
		}
	}

	@Override
	public void onNeighborChange(class_2680 state, class_4538 level, class_2338 pos, class_2338 neighbor)
	{
		// Unlike method_9612, this path requests no rescan. The network is told with false in
		// place of the changed block.
		if(level instanceof class_3218 l)
			InventoryCableNetwork.getNetwork(l).onNeighborChanged(pos, false, neighbor);
	}
}
