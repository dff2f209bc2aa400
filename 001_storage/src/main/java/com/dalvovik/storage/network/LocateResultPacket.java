/*
 * Carries a locate result made of an item, a list of block positions and three int counts. The
 * item is encoded first because it selects the position codec, and the reader decodes it first so
 * that it picks the same codec. An empty item marks the result as covering everything, as isAll
 * reports.
 */
package com.dalvovik.storage.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record LocateResultPacket(class_1799 item, List<class_2338> positions, int inDimension, int otherDimensions, int unknown) implements class_8710 {
    public static final class_8710.class_9154<LocateResultPacket> ID = new class_8710.class_9154<>(class_2960.method_43902("simple_storage_remastered", "locate_result"));

    public boolean isAll() {
        return item.method_7960();
    }

    /**
     * List codecs over class_2338.field_48404, built with 64 for a specific item and 256 for the
     * empty item.
     */
    private static final class_9139<ByteBuf, List<class_2338>> ITEM_POSITIONS =
            class_2338.field_48404.method_56433(class_9135.method_58000(64));
    private static final class_9139<ByteBuf, List<class_2338>> ALL_POSITIONS =
            class_2338.field_48404.method_56433(class_9135.method_58000(256));

    public static final class_9139<class_9129, LocateResultPacket> STREAM_CODEC = class_9139.method_56437(
            LocateResultPacket::write,
            LocateResultPacket::read);

    /**
     * Writer and reader must select the same codec, so the choice depends only on the item. An
     * empty item picks ALL_POSITIONS on both sides.
     */
    private static class_9139<ByteBuf, List<class_2338>> positionsCodec(class_1799 item) {
        return item.method_7960() ? ALL_POSITIONS : ITEM_POSITIONS;
    }

    private static void write(class_9129 buf, LocateResultPacket packet) {
        class_1799.field_49268.encode(buf, packet.item);
        positionsCodec(packet.item).encode(buf, packet.positions);
        // The three ints are written in field order. read relies on Java evaluating constructor
        // arguments left to right, so it decodes them in the same order.
        class_9135.field_48550.encode(buf, packet.inDimension);
        class_9135.field_48550.encode(buf, packet.otherDimensions);
        class_9135.field_48550.encode(buf, packet.unknown);
    }

    private static LocateResultPacket read(class_9129 buf) {
        class_1799 item = class_1799.field_49268.decode(buf);
        List<class_2338> positions = positionsCodec(item).decode(buf);
        return new LocateResultPacket(item, positions,
                class_9135.field_48550.decode(buf),
                class_9135.field_48550.decode(buf),
                class_9135.field_48550.decode(buf));
    }

    @Override
    public class_8710.class_9154<LocateResultPacket> method_56479() {
        return ID;
    }
}
