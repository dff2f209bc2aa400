package com.dalvovik.storage.util;

/**
 * How strongly an inventory is preferred as a destination; a larger sorting value wins.
 */
public enum Priority {
    NORMAL(0),
    HIGHEST(2);

    private final int sorting;

    Priority(int sorting) {
        this.sorting = sorting;
    }

    /** Combined with another priority, the stronger one counts. */
    public Priority add(Priority other) {
        return other.sorting > sorting ? other : this;
    }

    public int getSorting() {
        return sorting;
    }
}
