/*
 * Hands Mod Menu a factory that builds the AutoConfig settings screen for Config.
 */
package com.dalvovik.storage;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import me.shedaniel.autoconfig.AutoConfig;


public class ModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // The incoming screen becomes the parent, so closing the config screen returns to it.
        return screen -> AutoConfig.getConfigScreen(Config.class, screen).get();
    }
}
