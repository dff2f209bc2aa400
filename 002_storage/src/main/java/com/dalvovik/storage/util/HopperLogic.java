package com.dalvovik.storage.util;

import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.UnaryOperator;

/**
 * Pure hopper mechanics, free of inventory types so they can be unit tested:
 * the amount ladder, redstone edge detection, the keep-stock check and the
 * "move items one at a time, stop as soon as either side can't" transfer loop.
 */
public class HopperLogic {

    public static final int MIN_AMOUNT = 1;
    public static final int MAX_AMOUNT = 64;

    /** Ladder the player cycles the transfer amount through. */
    private static final int[] AMOUNT_STEPS = {1, 2, 4, 8, 9, 16, 32, 64};

    /** Clamp an amount to the deliverable range. */
    public static int clampAmount(int amount) {
        // For example, 0 becomes 1 and 100 becomes 64.
        return Math.max(MIN_AMOUNT, Math.min(MAX_AMOUNT, amount));
    }

    /** Next amount on the ladder; wraps back to the smallest. */
    public static int nextAmount(int amount) {
        // Amounts off the ladder go to the next step above: 5 gives 8, 0 gives 1. Anything 64 or
        // above wraps to 1.
        for (int step : AMOUNT_STEPS) {
            if (step > amount) return step;
        }
        return AMOUNT_STEPS[0];
    }

    /** True on a rising redstone edge. */
    public static boolean isRisingEdge(boolean wasPowered, boolean powered) {
        return !wasPowered && powered;
    }

    /** Keep-stock tops the target up only while it holds fewer than {@code amount}. */
    public static boolean needsStock(long countInTarget, int amount) {
        return countInTarget < amount;
    }

    /**
     * Move items from a source to a destination one at a time, returning the
     * count moved. Each step re-resolves the source, looks up a destination for
     * it, then transfers a single item -- stopping the moment either side can't
     * (source empty, or destination full). The callbacks abstract the inventory types.
     *
     * @param amount      max items to move
     * @param findSource  returns the current source, or null if exhausted
     * @param findDest    current destination for this step, or null if full
     * @param moveOne     transfer one unit src -> dst; true if it moved
     */
    public static <S, D> int moveOneAtATime(int amount,
                                            UnaryOperator<S> findSource,
                                            Function<S, D> findDest,
                                            BiPredicate<S, D> moveOne) {
        int moved = 0;
        // The first findSource call gets null. Later calls get the previous source, so the
        // callback can keep it or move on.
        S src = null;
        // An amount of 0 or less moves nothing.
        while (moved < amount) {
            src = findSource.apply(src);
            if (src == null) break;
            D dst = findDest.apply(src);
            if (dst == null) break;
            // A failed single move ends the loop instead of retrying, so a stuck transfer cannot
            // spin forever.
            if (!moveOne.test(src, dst)) break;
            moved++;
        }
        return moved;
    }
}
