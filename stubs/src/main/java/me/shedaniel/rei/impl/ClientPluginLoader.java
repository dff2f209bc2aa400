// Stand-in for REI's client plugin loading: builds the providers annotated @REIPluginLoaderClient,
// takes the client plugins they provide and lets them register. The host's launcher runs it after
// the mods are loaded.
package me.shedaniel.rei.impl;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.screen.ScreenRegistry;
import me.shedaniel.rei.api.common.plugins.REIPluginProvider;
import me.shedaniel.rei.forge.REIPluginLoaderClient;

public final class ClientPluginLoader {
    private static final List<REIClientPlugin> PLUGINS = new ArrayList<>();

    private ClientPluginLoader() {}

    public static void load(List<Class<?>> modClasses) throws ReflectiveOperationException {
        ScreenRegistry screens = new ScreenRegistry() {};
        for (Class<?> type : modClasses) {
            if (type.getAnnotation(REIPluginLoaderClient.class) == null) continue;
            REIPluginProvider<?> provider = (REIPluginProvider<?>) type.getConstructor().newInstance();
            for (Object plugin : provider.provide()) {
                REIClientPlugin client = (REIClientPlugin) plugin;
                PLUGINS.add(client);
                client.registerScreens(screens);
            }
        }
    }

    public static List<REIClientPlugin> plugins() { return PLUGINS; }
}
