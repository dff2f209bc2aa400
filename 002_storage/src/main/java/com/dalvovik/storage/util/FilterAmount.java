package com.dalvovik.storage.util;

/**
 * How many items one filter block operation moves.
 */
public enum FilterAmount {
    /** One item per operation. */
    ITEM,
    /** One stack per operation. */
    STACK;

    /**
     * byId indexes by ordinal, so constant order defines stored ids. Out-of-range ids return the
     * caller's default.
     */
    public static final FilterAmount[] VALUES = values();

    public static FilterAmount byId(int id, FilterAmount def) {
        return id >= 0 && id < VALUES.length ? VALUES[id] : def;
    }
}
