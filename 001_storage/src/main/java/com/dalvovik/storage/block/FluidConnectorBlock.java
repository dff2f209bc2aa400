/*
 * Fluid connector block, which acts as a cable and gets a FluidConnectorBlockEntity ticked through
 * TickerUtil. method_9585 and neighbour changes are passed to the InventoryCableNetwork, and
 * method_9612 also asks the block entity to rescan. A right-click reports two tank counts to the
 * player: the connector's own and its network's.
 */
package com.dalvovik.storage.block;

import com.mojang.serialization.MapCodec;
import com.dalvovik.storage.block.entity.FluidConnectorBlockEntity;
import com.dalvovik.storage.client.ClientUtil;
import com.dalvovik.storage.inventory.InventoryCableNetwork;
import com.dalvovik.storage.util.TickerUtil;

import java.util.List;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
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
import net.minecraft.class_3965;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

/**
 * Fluid connector block for the inventory cable network's fluid tank network.
 */
public class FluidConnectorBlock extends class_2237 implements IInventoryCable, NeoForgeBlock
{
	public static final MapCodec<FluidConnectorBlock> CODEC = class_2237.method_54094(props -> new FluidConnectorBlock());

	public FluidConnectorBlock()
	{
		// Block settings are fixed here rather than passed in, which is why the codec can ignore
		// its props argument.
		super(class_4970.class_2251.method_9637().method_31710(class_3620.field_15996).method_9626(class_2498.field_11547).method_9632(3.0F));
	}

	@Override
	public class_2586 method_10123(class_2338 pos, class_2680 state)
	{
		return new FluidConnectorBlockEntity(pos, state);
	}

	@Override
	public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> blockEntityType)
	{
		// blockEntityType is not consulted; the ticker comes only from the level and the flags
		// false then true.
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
		ClientUtil.tooltip("fluid_connector", tooltip);
	}

	@Override
	protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hitResult)
	{
		// The chat message is sent only when level.field_9236 is false, but field_5812 is returned
		// on both branches.
		if(!level.field_9236)
		{
			if(level.method_8321(pos) instanceof FluidConnectorBlockEntity te)
			{
				// If the block entity at pos is missing or of another type, nothing is sent, yet
				// the click still returns field_5812.
				player.method_7353(class_2561.method_43469("chat.simple_storage_remastered.fluid_connector.tanks", te.getTankCount(), te.getNetwork().tankCount()), true);
			}
		}
		return class_1269.field_5812;
	}

	@Override
	protected MapCodec<? extends class_2237> method_53969()
	{
		return CODEC;
	}

	@Override
	public void method_9585(class_1936 level, class_2338 pos, class_2680 state)
	{
		// Only a class_3218 level is handed to the network, so for other class_1936 levels the
		// node is never marked invalid.
		if(level instanceof class_3218 l)
			InventoryCableNetwork.getNetwork(l).markNodeInvalid(pos);
	}

	@Override
	public void method_9612(class_2680 state, class_1937 level, class_2338 pos, class_2248 block, class_2338 fromPos, boolean isMoving)
	{
		// The super call runs first on every level. Network notification and the rescan follow
		// only when field_9236 is false.
		super.method_9612(state, level, pos, block, fromPos, isMoving);
		if(!level.field_9236)
		{
			InventoryCableNetwork.getNetwork(level).onNeighborChanged(pos, block, fromPos);
			// The rescan comes after the network has been told about fromPos, and only if a
			// FluidConnectorBlockEntity is present at pos.
			if(level.method_8321(pos) instanceof FluidConnectorBlockEntity be)
				be.requestRescan();
		}
	}

	@Override
	public void onNeighborChange(class_2680 state, class_4538 level, class_2338 pos, class_2338 neighbor)
	{
		// This hook passes false where method_9612 passes the changed block, so it reaches a
		// different onNeighborChanged overload. Non-class_3218 levels are skipped.
		if(level instanceof class_3218 l)
			InventoryCableNetwork.getNetwork(l).onNeighborChanged(pos, false, neighbor);
	}
}
