package com.dalvovik.storage.util;

import net.minecraft.class_1542;
import net.minecraft.class_1799;

/**
 * The comparator-signal math shared by the storage redstone emitter and the open
 * crate.
 */
public final class RedstoneSignals {
    /** A full inventory / a full stack: the top of the comparator range. */
    public static final int MAX = 15;
    /** The open crate is a single-chest crate: 27 slots. */
    public static final int OPEN_CRATE_SLOTS = 27;

    private RedstoneSignals() {}

    /**
     * Signal for an emitter watching {@code amount} items against {@code threshold}.
     * Normally 0 when empty, otherwise rising from 1 to 15 as the amount approaches the
     * threshold (15 when there is no positive threshold). With {@code lessThan} the
     * signal is inverted: 15 when empty, falling as the amount nears the threshold, and
     * 0 at or above it.
     */
    public static int emitterSignal(long amount, long threshold, boolean lessThan) {
        // A negative amount counts as empty.
        long count = Math.max(0L, amount);
        if(lessThan) {
            // A threshold of 0 or less always returns 0 here, so the division below never sees 0.
            if(count >= threshold) return 0;
            // With threshold 64: count 0 gives 15, count 32 gives 15 - 7 = 8.
            return MAX - (int) (count * MAX / threshold);
        }
        if(count == 0L) return 0;
        // a non-positive threshold has no "full"; saturate rather than divide by zero
        if(threshold <= 0L) return MAX;
        // With threshold 64: count 1 gives 1, count 32 gives 1 + 14 * 32 / 64 = 8, and 64 or more
        // gives 15.
        return 1 + (int) ((MAX - 1L) * Math.min(count, threshold) / threshold);
    }

    /** How full one stack is: its count over its max stack size. */
    public static float slotFill(long count, int maxStackSize) {
        // A max stack size of 0 or less is treated as 1.
        return (float) count / Math.max(1, maxStackSize);
    }

    /** The comparator carries no fractions, so any partial stack rounds UP -- an almost-empty crate is still worth a signal. */
    public static int fill(float fillSum, boolean any, int slots) {
        // No items, or no slots, gives 0.
        if(!any || slots <= 0) return 0;
        float f = Math.min(1F, fillSum / slots);
        // One full stack out of 27 gives 1 + floor(14/27) = 1; 27 full stacks give 15. Any
        // overfill is capped at 15.
        return 1 + (int) Math.floor(f * (MAX - 1));
    }

    /** {@link #fill} for live item entities, measured against an open crate's slots. */
    public static int entityFill(Iterable<class_1542> items) {
        float sum = 0F;
        boolean any = false;
        for(class_1542 e : items) {
            class_1799 s = e.method_6983();
            // Dead entities and empty stacks are skipped.
            if(!e.method_5805() || s.method_7960()) continue;
            any = true;
            sum += slotFill(s.method_7947(), s.method_7914());
        }
        // Entities are always measured against 27 slots, so more than 27 full stacks still give
        // 15.
        return fill(sum, any, OPEN_CRATE_SLOTS);
    }
}
