package com.dalvovik.storage.tidy;

/**
 * The tidy button's status packed into one int.
 *
 * <pre>
 *   bits 0-7   state       see the constants
 *   bits 8-31  payload     value clamped to 0..0xFFFFFF
 * </pre>
 */
public final class TidyStatus {
    private TidyStatus() {}

    public static final int IDLE = 0;
    public static final int PLANNING = 1;
    public static final int RUNNING = 2;
    public static final int DISABLED = 3;
    public static final int NOTHING = 4;
    public static final int COOLDOWN = 5;
    public static final int OTHER = 6;
    public static final int NO_NETWORK = 7;

    public static int encode(int state, int value) {
        // The state is masked to 8 bits, and the value is clamped into 0..0xFFFFFF, negatives to
        // 0. For example, encode(RUNNING, 300) is 2 | 300 << 8, which is 76802.
        return (state & 0xFF) | (Math.max(0, Math.min(value, 0x00FFFFFF)) << 8);
    }

    public static int state(int status) {
        return status & 0xFF;
    }

    public static int value(int status) {
        // The unsigned shift keeps the payload non-negative.
        return status >>> 8;
    }

    /** Whether the state is planning or running. */
    public static boolean isRunning(int status) {
        int s = state(status);
        return s == PLANNING || s == RUNNING;
    }

    public static boolean isClickable(int status) {
        int s = state(status);
        // Only idle, planning and running respond. Cooldown, disabled and the other states do not.
        return s == IDLE || isRunning(status);
    }
}
