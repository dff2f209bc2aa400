/*
 * Static helpers that wrap Fabric networking. Client-side calls go through ClientPlayNetworking to
 * the server, while sendTo and sendLocateResult go through ServerPlayNetworking to a single
 * player. The ClientPlayNetworking methods must only be called on the client.
 */
package com.dalvovik.storage.network;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_3965;

import org.jetbrains.annotations.Nullable;

public class NetworkHandler {

    public static void sendDataToServer(class_2487 tag) {
        ClientPlayNetworking.send(new DataPacket(tag));
    }

    public static void sendTo(class_3222 player, class_2487 tag) {
        ServerPlayNetworking.send(player, new DataPacket(tag));
    }

    public static void sendLocateResult(class_3222 player, LocateResultPacket packet) {
        ServerPlayNetworking.send(player, packet);
    }

    public static void openTerminal() {
        ClientPlayNetworking.send(new OpenTerminalPacket());
    }

    public static void pickFromStorage(class_3965 hit) {
        // The packet is built through PickFromStoragePacket.of, which turns the hit location into
        // an offset within the hit block.
        ClientPlayNetworking.send(PickFromStoragePacket.of(hit));
    }

    public static void toggleRestock() {
        ClientPlayNetworking.send(new ToggleRestockPacket());
    }

    public static void highlightNetwork(@Nullable class_2338 pos) {
        ClientPlayNetworking.send(new HighlightNetworkPacket(pos));
    }
}
