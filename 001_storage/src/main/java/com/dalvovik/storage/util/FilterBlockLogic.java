package com.dalvovik.storage.util;

/**
 * Shared policy for the filter blocks: cooldown clamping, the countdown
 * sequence, batch sizing, the KEEP target, and the redstone decisions.
 */
public class FilterBlockLogic {
	public static final int MIN_COOLDOWN = 1;
	public static final int MAX_COOLDOWN = 200;
	public static final int MAX_BATCH = 64;

	public static final int KEEP_MIN = 1;
	public static final int KEEP_MAX = 9999;
	public static final int KEEP_DEFAULT = 64;

	public static int clampCooldown(int cooldown) {
		return Math.max(MIN_COOLDOWN, Math.min(MAX_COOLDOWN, cooldown));
	}

	/** The countdown sequence: after an operation the remaining wait = period - 1. */
	public static int cooldownAfterOperation(int cd) {
		// Example: a period of 5 waits 4 ticks after an operation, while a period of 1 waits 0.
		return Math.max(0, clampCooldown(cd) - 1);
	}

	/** One item in ITEM mode; a stack (capped to maxStackSize and the batch ceiling) otherwise. */
	public static int batchSize(FilterAmount amount, int maxStackSize) {
		if (amount == FilterAmount.ITEM) {
			return 1;
		}

		// Example: a max of 16 gives 16, 99 gives 64, and 0 or less gives 1.
		return Math.max(1, Math.min(MAX_BATCH, maxStackSize));
	}

	/** Keep target clamped to the editable range. */
	public static int clampKeep(int n) {
		return Math.max(KEEP_MIN, Math.min(KEEP_MAX, n));
	}

	/** Free room before the keep target is met. */
	public static int keepRoom(int keep, long have) {
		// Example: keep 64 with 70 stored gives 0, and with 10 stored gives 54. For a non-negative
		// have, the result is at most keep.
		return (int) Math.max(0, keep - have);
	}

	/**
	 * PULSE runs on a pending pulse, CONTINUOUS while powered.
	 */
	public static boolean ejectorMayRun(EjectorMode mode, boolean powered, boolean pulsePending) {
		return mode == EjectorMode.PULSE ? pulsePending : powered;
	}

	/**
	 * Only CONTINUOUS mode waits for the cooldown.
	 */
	public static boolean ejectorWaitsForCooldown(EjectorMode mode) {
		return mode != EjectorMode.PULSE;
	}

	public static boolean disposalMayRun(boolean paused, boolean powered) {
		// A redstone signal stops disposal, and the exporter below too; both run only without one.
		return !paused && !powered;
	}

	public static boolean exporterMayRun(boolean powered) {
		return !powered;
	}

	/** Saturating count math: caps at Long.MAX_VALUE, never rolls over. */
	public static long saturatedAdd(long a, long b) {
		// Meant for non-negative inputs: any negative sum, not only an overflow, returns
		// Long.MAX_VALUE.
		long r = a + b;
		return r < 0 ? Long.MAX_VALUE : r;
	}
}
