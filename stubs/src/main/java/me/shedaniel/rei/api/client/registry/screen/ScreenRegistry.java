// Stand-in for REI's screen registry (the host's REI registers nothing on it).
package me.shedaniel.rei.api.client.registry.screen;

public interface ScreenRegistry {
}
