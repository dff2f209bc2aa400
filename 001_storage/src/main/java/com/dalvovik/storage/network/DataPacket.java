/*
 * Carries one NBT compound under the data ID; NetworkHandler sends it in both directions.
 */
package com.dalvovik.storage.network;

import net.minecraft.class_2487;
import net.minecraft.class_2505;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record DataPacket(class_2487 tag) implements class_8710 {
    public static final class_8710.class_9154<DataPacket> ID = new class_8710.class_9154<>(class_2960.method_43902("simple_storage_remastered", "data"));

    /**
     * Decode limit for incoming NBT: 2 * 1024 * 1024 = 2,097,152 bytes.
     */
    private static final long MAX_NBT_BYTES = 2L * 1024 * 1024;

    public static final class_9139<class_2540, DataPacket> STREAM_CODEC = class_8710.method_56484(
            (packet, buf) -> packet.write(buf), buf -> new DataPacket(buf));

    private DataPacket(class_2540 buf) {
        // The decoded tag is cast to the compound type; a tag of any other type fails with
        // ClassCastException.
        this((class_2487) buf.method_30616(class_2505.method_53899(MAX_NBT_BYTES)));
    }

    private void write(class_2540 buf) {
        buf.method_10794(this.tag);
    }

    @Override
    public class_8710.class_9154<DataPacket> method_56479() {
        return ID;
    }
}
