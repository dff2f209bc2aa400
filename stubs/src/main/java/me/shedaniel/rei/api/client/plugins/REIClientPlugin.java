// Stand-in for REI's client plugin; REI calls it to register screens once it has loaded it.
package me.shedaniel.rei.api.client.plugins;

import me.shedaniel.rei.api.client.registry.screen.ScreenRegistry;

public interface REIClientPlugin {
    default void registerScreens(ScreenRegistry registry) {}
}
