package com.dalvovik.storage.util;

import java.util.Locale;

/** Operating modes of a hopper. */
public enum HopperMode {
    /** Unpowered hoppers draw; powered hoppers idle. */
    NORMAL,
    /** Not disabled by redstone; acts when power turns on. */
    PULSE,
    /** Tops filtered items up in its target until it holds the set amount. */
    KEEP_STOCK;

    /**
     * Ids are ordinals, so reordering the constants changes what every id means.
     */
    private static final HopperMode[] VALUES = values();

    public HopperMode next() {
        // Cycles NORMAL, PULSE, KEEP_STOCK, then back to NORMAL.
        return VALUES[(ordinal() + 1) % VALUES.length];
    }

    public static HopperMode byId(int id) {
        // Unknown or negative ids fall back to NORMAL instead of throwing.
        return (id < 0 || id >= VALUES.length) ? NORMAL : VALUES[id];
    }

    /** Whether this mode is disabled while receiving redstone power. */
    public boolean isDisabledByRedstone() {
        return this != PULSE;
    }

    /** Whether this mode acts on filtered item types. */
    public boolean needsFilter() {
        return this != NORMAL;
    }

    /** Localised mode name: {@code tooltip.obscuras_storage.hopper_mode.normal|pulse|keep_stock}. */
    public String getTranslationKey() {
        return "tooltip.obscuras_storage.hopper_mode." + name().toLowerCase(Locale.ROOT);
    }
}
