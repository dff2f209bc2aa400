package com.dalvovik.storage.util;

import net.neoforged.fml.ModList;

/**
 * A terminal whose search can follow a recipe viewer's. The sync search mode needs one of the
 * recipe viewers the mod plugs into.
 */
public interface IAutoFillTerminal {
	/** Whether a recipe viewer whose search the terminal can sync with is loaded. */
	static boolean hasSync() {
		return ModList.get().isLoaded("jei") || ModList.get().isLoaded("roughlyenoughitems");
	}
}
