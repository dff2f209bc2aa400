// Stand-in for Minecraft's server side of a player's connection: packets go to the in-process client.
package net.minecraft.server.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    /** The client handles the packet on its next tick. */
    public void send(Packet<?> packet) {
        Minecraft client = Minecraft.getInstance();
        client.execute(() -> packet.handle(client));
    }
}
