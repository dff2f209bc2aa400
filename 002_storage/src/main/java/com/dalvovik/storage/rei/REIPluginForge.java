package com.dalvovik.storage.rei;

import me.shedaniel.rei.forge.REIPluginClient;

/** Forge-side shim so REI discovers {@link REIPlugin} as a client plugin. */
@REIPluginClient
public class REIPluginForge extends REIPlugin {
}
