/*
 * Contract for blocks that supply a highlight colour and a voxel shape for a given state and
 * position.
 */
package com.dalvovik.storage.block;

import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_265;
import net.minecraft.class_2680;

public interface IConfiguratorHighlight {
    int getHighlightColor();

    class_265 getHighlightShape(class_2680 state, class_1922 level, class_2338 pos);
}
