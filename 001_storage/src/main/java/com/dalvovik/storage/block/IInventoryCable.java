package com.dalvovik.storage.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;

/**
 * A block of the cable network (cables, connectors, interfaces): the network runs through the
 * cable blocks that touch.
 */
public interface IInventoryCable {

    /** The touching positions the network goes on to from this block. */
    default List<class_2338> next(class_1937 level, class_2680 state, class_2338 pos) {
        List<class_2338> next = new ArrayList<>();
        for (class_2350 d : class_2350.values()) {
            class_2338 p = pos.method_10093(d);
            if (canConnect(level.method_8320(p), d)) next.add(p);
        }
        return next;
    }

    /** Whether the block (in direction {@code dir} of a cable) joins the cable's network. */
    static boolean canConnect(class_2680 state, class_2350 dir) {
        return state.method_26204() instanceof IInventoryCable;
    }
}
