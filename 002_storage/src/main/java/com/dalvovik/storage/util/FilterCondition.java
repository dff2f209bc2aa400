/*
 * Lists the item-property conditions a filter can test, giving each one a string id, two tooltip
 * translation keys and a bit for masks.
 */
package com.dalvovik.storage.util;

/**
 * Item-property conditions a filter can test, each with its own bit.
 */
public enum FilterCondition {
    DAMAGED("damaged"), ENCHANTED("enchanted"), RENAMED("renamed"), STACKABLE("stackable"),
    FOOD("food"), FUEL("fuel"),
    SMELTABLE("smeltable"),
    BLOCK("block"),
    HAS_CONTENTS("has_contents");

    /** Number of conditions. */
    public static final int COUNT = values().length;
    private static final FilterCondition[] VALUES = values();

    private final String id;

    FilterCondition(String id) {
        this.id = id;
    }

    public String id() { return id; }

    /**
     * The bit comes from the declaration order, for example FUEL at ordinal 5 gives 32, so
     * reordering the constants changes any stored masks.
     */
    public int bit() { return 1 << ordinal(); }

    public String nameKey() { return "tooltip.simple_storage_remastered.condition." + id; }

    public String descKey() { return "tooltip.simple_storage_remastered.condition." + id + ".desc"; }

    /**
     * There is no range check here, so an index outside 0 to COUNT-1 throws.
     */
    public static FilterCondition byIndex(int i) { return VALUES[i]; }
}
