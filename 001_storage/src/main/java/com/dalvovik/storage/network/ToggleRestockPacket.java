/*
 * Client-to-server signal with no payload, sent by NetworkHandler.toggleRestock; the
 * toggle_restock ID alone carries its meaning.
 */
package com.dalvovik.storage.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public class ToggleRestockPacket implements class_8710 {
    public static final class_8710.class_9154<ToggleRestockPacket> ID = new class_8710.class_9154<>(class_2960.method_43902("simple_storage_remastered", "toggle_restock"));
    /**
     * The codec writes nothing, and each read creates a new instance.
     */
    public static final class_9139<class_2540, ToggleRestockPacket> STREAM_CODEC = class_8710.method_56484((o, d) -> {}, d -> new ToggleRestockPacket());

    public ToggleRestockPacket() {}

    @Override
    public class_8710.class_9154<ToggleRestockPacket> method_56479() {
        return ID;
    }
}
