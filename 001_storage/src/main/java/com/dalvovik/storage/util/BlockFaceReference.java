package com.dalvovik.storage.util;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;

/** One face of a block in a level: what a filter item placed there reads its surroundings from. */
public record BlockFaceReference(class_1937 level, class_2338 pos, class_2350 side) {

    /** The face of the block in direction {@code facing} of {@code pos} that touches it. */
    public static BlockFaceReference touching(class_1937 level, class_2338 pos, class_2350 facing) {
        return new BlockFaceReference(level, pos.method_10093(facing), facing.method_10153());
    }
}
