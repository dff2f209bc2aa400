package com.dalvovik.storage.util;

/**
 * Search mode flags, packed into a single {@code 0..15} bitfield.
 */
public final class SearchModes {

    public static final int AUTO = 1;
    public static final int KEEP = 1 << 1;
    public static final int SYNC = 1 << 2;
    public static final int NO_SMART = 1 << 3;

    /** Every mode bit set. */
    public static final int ALL = AUTO | KEEP | SYNC | NO_SMART;

    private SearchModes() {}

    /** The four mode bits in a packed data field (bits 5-7 and bit 11). */
    public static int unpack(int data) {
        // Example: data with bits 5, 6 and 11 set unpacks to 11, which is AUTO, KEEP and NO_SMART.
        return (data >> 5) & 7 | ((data >> 11) & 1) << 3;
    }

    /** Packs the mode bits back into a data field. */
    public static int pack(int searchType) {
        // Only bits 5-7 and 11 are produced, so callers must merge this into any other bits of the
        // field.
        return (searchType & 7) << 5 | (searchType >> 3 & 1) << 11;
    }

    public static boolean isSmartSearch(int searchType) {
        return (searchType & NO_SMART) == 0;
    }

    /** Translation key for the tooltip line describing {@code searchType}. */
    public static String tooltipKey(int searchType) {
        StringBuilder sb = new StringBuilder("tooltip.simple_storage_remastered.search");
        // Negative values give the base key with no suffix.
        if (searchType < 0) {
            return sb.toString();
        }
        // NO_SMART adds no suffix, so it does not change the key.
        if ((searchType & AUTO) != 0) sb.append("_auto");
        if ((searchType & KEEP) != 0) sb.append("_keep");
        if ((searchType & SYNC) != 0) sb.append("_sync");
        return sb.toString();
    }
}
