/*
 * A snapshot of one storage network for the doctor: its position, size, timing and traffic rates,
 * and a Details record with duplicate counts, block-kind counts, skipped blocks and hint keys.
 * Hints and Reasons hold the string keys and thresholds that go with those lists.
 */
package com.dalvovik.storage.doctor;

import java.util.List;

// Everything the doctor shows for one network.
public record NetworkReport(
    String dimension, int x, int y, int z,
    int inventories, int slots, int slotsFree,
    double avgMs, double peakMs, double rescansPerMin, double rebuildsPerMin,
    double windowSeconds, int playersWatching, double packetsPerSec, double bytesPerSec,
    NetworkReport.Details details
) {
    /**
     * Clamped at zero, so slots 10 with slotsFree 12 gives 0 used rather than -2.
     */
    public int slotsUsed() {
        return Math.max(0, slots - slotsFree);
    }

    /**
     * Counts of blocks by kind, the cap figures, the skipped blocks with reasons, and hint keys
     * for one network.
     */
    public record Details(
        int dupSameStorage, int dupReachedTwice, int dupNetwork, int uniqueItems,
        int cables, int cableConnectors, int interfaces, int proxies,
        int links, int linkedConnectors, int terminals, int craftingTerminals, int hoppers,
        int emitters, int cap, int overCap, boolean cablesTruncated,
        List<Skipped> skipped, List<String> hints,
        int labelled, int filterBlocks
    ) {
        /**
         * Adds the three duplicate counters, e.g. 2 + 1 + 4 gives 7.
         */
        public int duplicates() {
            return dupSameStorage + dupReachedTwice + dupNetwork;
        }
    }

    // A block left out of the network, with the reason it was skipped.
    public record Skipped(
        String dimension, int x, int y, int z, String reason
    ) {}

    // Hint keys, and the thresholds that go with them.
    public static final class Hints {
        public static final String RESCANS = "rescans";
        public static final String REBUILDS = "rebuilds";
        public static final String OVER_CAP = "over_cap";
        public static final String UNLOADED = "unloaded";
        public static final String SYNC = "sync";
        public static final String BLACKLISTED = "blacklisted";
        public static final String CABLES_TRUNCATED = "cables_truncated";
        public static final String SLOW = "slow";

        /**
         * Thresholds in the units of the matching report fields: per minute for rescans and
         * rebuilds, per second for packets, milliseconds for SLOW_MS.
         */
        public static final double RESCANS_PER_MIN = 10;
        public static final double REBUILDS_PER_MIN = 6;
        public static final double PACKETS_PER_SEC = 40;
        public static final double SLOW_MS = 2.0;

        private Hints() {}
    }

    // Reason keys for skipped blocks.
    public static final class Reasons {
        public static final String SKIP_TAG = "skip_tag";
        public static final String CONFIG_BLOCK = "config_block";
        public static final String CONFIG_MOD = "config_mod";
        public static final String NOT_STORAGE = "not_storage";
        public static final String EXCLUDED = "excluded";
        public static final String NOT_INVENTORY = "not_inventory";
        /**
         * Same strings as the hint keys OVER_CAP and UNLOADED, but separate constants.
         */
        public static final String OVER_CAP = "over_cap";
        public static final String UNLOADED = "unloaded";
        public static final String OUT_OF_RANGE = "out_of_range";

        private Reasons() {}
    }
}
