/*
 * Supplies do-nothing defaults for two block hooks: a neighbour-change callback that ignores its
 * arguments and a redstone-connection check that returns false unless overridden.
 */
package com.dalvovik.storage.block;

import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_4538;

public interface NeoForgeBlock {
    default void onNeighborChange(class_2680 state, class_4538 level, class_2338 selfPos, class_2338 neighborPos) {
    }

    default boolean canConnectRedstone(class_2680 state, class_1922 level, class_2338 pos, class_2350 side) {
        return false;
    }
}
