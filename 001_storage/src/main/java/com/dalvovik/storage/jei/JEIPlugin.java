package com.dalvovik.storage.jei;

import com.dalvovik.storage.StorageMod;
import com.dalvovik.storage.screen.AbstractFilteredScreen;
import com.dalvovik.storage.util.IAutoFillTerminal;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.resources.ResourceLocation;

/**
 * The mod's JEI plug-in: items dragged from JEI drop into the filter screens' ghost and filter
 * slots, and the terminal's search may sync with JEI's once it runs.
 */
@JeiPlugin
public class JEIPlugin implements IModPlugin {
	@Override
	public ResourceLocation getPluginUid() {
		return StorageMod.id("jei");
	}

	@Override
	public void registerGuiHandlers(IGuiHandlerRegistration registration) {
		registration.addGhostIngredientHandler(AbstractFilteredScreen.class, new JeiGhostIngredientHandler());
	}

	@Override
	public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
		IAutoFillTerminal.SYNC.set(true);
	}
}
