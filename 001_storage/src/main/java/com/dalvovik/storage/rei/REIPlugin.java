package com.dalvovik.storage.rei;

import com.dalvovik.storage.util.IAutoFillTerminal;

import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.screen.ScreenRegistry;

/** The mod's REI client plug-in, which REIPluginLoader hands to REI: the terminal's search may sync with REI's. */
public class REIPlugin implements REIClientPlugin {
	@Override
	public void registerScreens(ScreenRegistry registry) {
		IAutoFillTerminal.SYNC.set(true);
	}
}
