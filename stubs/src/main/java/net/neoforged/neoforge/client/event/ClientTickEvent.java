// Stand-in for NeoForge's client tick events (fired on the game bus); the host fires Post after
// each client tick.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    public static class Post extends ClientTickEvent {}
}
