// Stand-in for NeoForge's client connection events (fired on the game bus); the host's client logs
// out when the server stops.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    public static class LoggingOut extends ClientPlayerNetworkEvent {}
}
