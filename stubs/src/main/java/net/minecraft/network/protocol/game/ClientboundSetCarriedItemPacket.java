// Stand-in for Minecraft's packet that selects a hotbar slot on the client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundSetCarriedItemPacket implements Packet<Object> {
    private final int slot;

    public ClientboundSetCarriedItemPacket(int slot) {
        this.slot = slot;
    }

    public int getSlot() { return slot; }

    @Override
    public void handle(net.minecraft.client.Minecraft client) {
        if (client.player != null) client.player.getInventory().selected = slot;
    }
}
