/*
 * Hooks the filter blocks into Jade: the common registration ties FilterBlockProvider to the
 * filter block entities, so their data is gathered, and the client registration ties the same
 * provider instance to the filter block classes, so it can draw the tooltip.
 */
package com.dalvovik.storage.jade;

import com.dalvovik.storage.StorageMod;
import com.dalvovik.storage.block.AbstractFilterBlock;
import com.dalvovik.storage.block.entity.AbstractFilterBlockEntity;

import net.minecraft.resources.ResourceLocation;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

/** The mod's Jade plug-in: the filter blocks' status, and the disposal's destroyed count. */
@WailaPlugin
public class JadePlugin implements IWailaPlugin {
	public static final ResourceLocation FILTER_BLOCK = StorageMod.id("filter_block");

	@Override
	public void register(IWailaCommonRegistration registration) {
		// Keyed by block entity class, so every subclass of AbstractFilterBlockEntity is covered.
		registration.registerBlockDataProvider(FilterBlockProvider.INSTANCE, AbstractFilterBlockEntity.class);
	}

	@Override
	public void registerClient(IWailaClientRegistration registration) {
		// Keyed by block class, so the tooltip shows on any AbstractFilterBlock subclass.
		registration.registerBlockComponent(FilterBlockProvider.INSTANCE, AbstractFilterBlock.class);
	}
}
