package com.dalvovik.storage.util;

import net.minecraft.class_2338;
import net.minecraft.class_2350;

/** A block position together with a side. */
public record BlockFace(class_2338 pos, class_2350 from) {
}
