package com.dalvovik.storage.util;

/**
 * Pure decisions behind the in-world filter blocks. Kept free of game types so the
 * tick handlers just wire it to the world.
 */
public class FilterBlockLogic {
    /** Bounds of the configurable cooldown, in ticks. */
    public static final int MIN_COOLDOWN = 1;
    public static final int MAX_COOLDOWN = 200;
    public static final int MAX_BATCH = 64;

    public static int clampCooldown(int cooldown) {
        // For example, 0 becomes 1 and 500 becomes 200.
        return Math.max(MIN_COOLDOWN, Math.min(MAX_COOLDOWN, cooldown));
    }

    /**
     * The remaining cooldown after an operation: the clamped cooldown minus the current tick.
     */
    public static int cooldownAfterOperation(int cd) {
        // For example, a cooldown of 20 leaves 19, and the result is never below 0.
        return Math.max(0, clampCooldown(cd) - 1);
    }

    /**
     * Items one operation may move: a single item, or a whole stack.
     */
    public static int batchSize(FilterAmount amount, int maxStackSize) {
        if (amount != FilterAmount.STACK) return 1;
        // The stack limit is held to 1 to 64. For example, a limit of 16 moves 16, and a limit of
        // 0 moves 1.
        return Math.max(1, Math.min(64, maxStackSize));
    }

    /**
     * Whether the ejector may run: in {@link EjectorMode#PULSE} when a pulse is pending,
     * otherwise while powered.
     */
    public static boolean ejectorMayRun(EjectorMode mode, boolean powered, boolean pulsePending) {
        return mode == EjectorMode.PULSE ? pulsePending : powered;
    }

    /** Only {@link EjectorMode#PULSE} ignores the cooldown. */
    public static boolean ejectorWaitsForCooldown(EjectorMode mode) {
        return mode != EjectorMode.PULSE;
    }

    /** Disposal runs when neither paused nor powered. */
    public static boolean disposalMayRun(boolean paused, boolean powered) {
        return !paused && !powered;
    }

    /** Exporters stop only from redstone. */
    public static boolean exporterMayRun(boolean powered) {
        return !powered;
    }

    /**
     * Adds two tallies, returning {@link Long#MAX_VALUE} when the sum goes negative.
     */
    public static long saturatedAdd(long a, long b) {
        // This is only sound for non-negative inputs, where a negative sum can only mean overflow.
        // For example, MAX_VALUE + 1 wraps to MIN_VALUE, so MAX_VALUE is returned.
        long r = a + b;
        return r < 0L ? Long.MAX_VALUE : r;
    }
}
