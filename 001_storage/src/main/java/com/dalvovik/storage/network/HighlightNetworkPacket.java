/*
 * Sends an optional block position from client to server under the highlight_network ID. It is
 * encoded as a presence flag, followed by the position only when one is present.
 */
package com.dalvovik.storage.network;

import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.jetbrains.annotations.Nullable;

public record HighlightNetworkPacket(@Nullable class_2338 pos) implements class_8710 {
    public static final class_8710.class_9154<HighlightNetworkPacket> ID = new class_8710.class_9154<>(class_2960.method_43902("simple_storage_remastered", "highlight_network"));

    public static final class_9139<class_2540, HighlightNetworkPacket> STREAM_CODEC = class_8710.method_56484(
            HighlightNetworkPacket::write,
            HighlightNetworkPacket::read);

    private static void write(HighlightNetworkPacket packet, class_2540 buf) {
        // The flag must come first because read uses it to decide whether a position follows; a
        // null pos is sent as just false.
        buf.method_52964(packet.pos != null);
        if (packet.pos != null) buf.method_10807(packet.pos);
    }

    private static HighlightNetworkPacket read(class_2540 buf) {
        // Mirrors write: a false flag gives a packet whose pos is null.
        return new HighlightNetworkPacket(buf.readBoolean() ? buf.method_10811() : null);
    }

    @Override
    public class_8710.class_9154<HighlightNetworkPacket> method_56479() {
        return ID;
    }
}
