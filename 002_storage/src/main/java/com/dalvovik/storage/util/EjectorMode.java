package com.dalvovik.storage.util;

/**
 * When a filter block's ejector runs.
 */
public enum EjectorMode {
    /** Runs while powered, waiting for the cooldown between operations. */
    CONTINUOUS,
    /** Runs once per pending redstone pulse. */
    PULSE;

    /**
     * byId indexes by ordinal, so constant order defines stored ids. Unknown ids fall back to
     * CONTINUOUS.
     */
    public static final EjectorMode[] VALUES = values();

    public static EjectorMode byId(int id) {
        return id >= 0 && id < VALUES.length ? VALUES[id] : CONTINUOUS;
    }
}
