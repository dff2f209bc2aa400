/*
 * Client-to-server request with no payload; the open_terminal ID alone carries its meaning.
 */
package com.dalvovik.storage.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public class OpenTerminalPacket implements class_8710 {
    public static final class_8710.class_9154<OpenTerminalPacket> ID = new class_8710.class_9154<>(class_2960.method_43902("simple_storage_remastered", "open_terminal"));
    /**
     * Nothing is written, and each read returns a fresh instance.
     */
    public static final class_9139<class_2540, OpenTerminalPacket> STREAM_CODEC = class_8710.method_56484((o, d) -> {}, d -> new OpenTerminalPacket());

    public OpenTerminalPacket() {}

    @Override
    public class_8710.class_9154<OpenTerminalPacket> method_56479() {
        return ID;
    }
}
