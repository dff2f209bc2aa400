package com.dalvovik.storage.util;

import java.util.function.IntSupplier;

import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2286;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;

/**
 * Tracks the comparator signal a block entity outputs and notifies neighbours only when it
 * changes and a comparator is listening.
 */
public final class ComparatorOutput {
    /**
     * last starts at 0, so a first signal of 0 sends no neighbour update.
     */
    private int last;

    public static int at(class_1922 level, class_2338 pos) {
        // A block entity that is not a Source reads as 0.
        return level.method_8321(pos) instanceof Source s ? s.getComparatorSignal() : 0;
    }

    /** Computes and pushes the signal only when a comparator listens. */
    public void tick(class_1937 level, class_2338 pos, IntSupplier signal) {
        // Without a listener, neither the supplier nor last is touched. The first change after a
        // comparator appears is therefore compared with the last value pushed.
        if (hasListener(level, pos)) update(level, pos, signal.getAsInt());
    }

    public void update(class_1937 level, class_2338 pos, int signal) {
        if (signal == last) return;
        last = signal;
        level.method_8455(pos, level.method_8320(pos).method_26204());
    }

    /** True when a comparator is adjacent, or sits behind an adjacent conductive block. */
    public static boolean hasListener(class_1937 level, class_2338 pos) {
        for (class_2350 d : class_2350.class_2353.field_11062) {
            class_2338 p = pos.method_10093(d);
            if (!level.method_8477(p)) continue;
            class_2680 s = level.method_8320(p);
            if (s.method_26204() instanceof class_2286) return true;
            // The search looks one block further in the same direction only when the adjacent
            // block passes this test.
            if (s.method_26212(level, p)) {
                p = p.method_10093(d);
                if (level.method_8477(p) && level.method_8320(p).method_26204() instanceof class_2286) return true;
            }
        }
        return false;
    }

    public interface Source {
        int getComparatorSignal();
    }
}
