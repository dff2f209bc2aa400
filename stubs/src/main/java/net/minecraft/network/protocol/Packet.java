// Stand-in for Minecraft's game packets, which the host hands from server to client in the process.
package net.minecraft.network.protocol;

public interface Packet<T> {
    /** Host: what the packet does on the client. */
    void handle(net.minecraft.client.Minecraft client);
}
