package com.dalvovik.storage.util;

import java.util.Locale;

/**
 * A human-facing summary of what an in-world filter block is currently doing, shown in its tooltip.
 */
public enum FilterBlockStatus {
    RUNNING,
    PAUSED,
    STOPPED_BY_REDSTONE,
    NEEDS_REDSTONE,
    NO_SOURCE,
    NO_TARGET,
    NO_FILTER;

    private static final FilterBlockStatus[] VALUES = values();

    /**
     * Ids are ordinals, so reordering the constants changes what a stored id means. Unknown ids
     * read as RUNNING.
     */
    public static FilterBlockStatus byId(int id) {
        return id >= 0 && id < VALUES.length ? VALUES[id] : RUNNING;
    }

    public String getTranslationKey() {
        // The key ends in the lower-case constant name, for example status.no_source. Locale.ROOT
        // keeps that suffix the same in every locale.
        return "tooltip.obscuras_storage.filter_block.status." + name().toLowerCase(Locale.ROOT);
    }
}
