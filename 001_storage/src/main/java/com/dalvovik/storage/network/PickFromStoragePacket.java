/*
 * Encodes a block ray hit as the block position, the hit face and the hit point relative to that
 * block. of builds the packet from a hit result. write and read must keep the same field order:
 * position, then face byte, then three floats.
 */
package com.dalvovik.storage.network;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3965;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Client -> server: "pick the item out of the storage block this ray just hit". */
public record PickFromStoragePacket(class_2338 pos, class_2350 face, class_243 offset) implements class_8710 {
    public static final class_8710.class_9154<PickFromStoragePacket> ID = new class_8710.class_9154<>(
            class_2960.method_43902("simple_storage_remastered", "pick_from_storage"));

    public static final class_9139<class_2540, PickFromStoragePacket> STREAM_CODEC =
            class_8710.method_56484(PickFromStoragePacket::write, PickFromStoragePacket::read);

    /**
     * The offset is the hit location minus the block's coordinates. A hit at (10.5, 64.25, -3.75)
     * on the block at (10, 64, -4) gives (0.5, 0.25, 0.25).
     */
    public static PickFromStoragePacket of(class_3965 hit) {
        class_2338 pos = hit.method_17777();
        return new PickFromStoragePacket(pos, hit.method_17780(),
                hit.method_17784().method_1023(pos.method_10263(), pos.method_10264(), pos.method_10260()));
    }

    private static void write(PickFromStoragePacket packet, class_2540 buf) {
        buf.method_10807(packet.pos);
        // The face is sent as the single byte from method_10146 and restored with method_10143.
        buf.method_52997(packet.face.method_10146());
        // the hit offset inside the block is sent as floats
        buf.method_52941((float) packet.offset.field_1352);
        buf.method_52941((float) packet.offset.field_1351);
        buf.method_52941((float) packet.offset.field_1350);
    }

    private static PickFromStoragePacket read(class_2540 buf) {
        class_2338 pos = buf.method_10811();
        class_2350 face = class_2350.method_10143(buf.readByte());
        // Java evaluates the three readFloat calls left to right, matching the write order of
        // field_1352, field_1351 and field_1350.
        class_243 offset = new class_243(buf.readFloat(), buf.readFloat(), buf.readFloat());
        return new PickFromStoragePacket(pos, face, offset);
    }

    @Override
    public class_8710.class_9154<PickFromStoragePacket> method_56479() {
        return ID;
    }
}
