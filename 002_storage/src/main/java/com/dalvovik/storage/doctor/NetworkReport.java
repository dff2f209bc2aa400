package com.dalvovik.storage.doctor;

import java.util.List;

/**
 * A point-in-time, read-only snapshot of one storage network handed to the doctor UI.
 *
 * @param details the expensive breakdown, or null when it was not gathered
 */
public record NetworkReport(
        String dimension, int x, int y, int z,
        int inventories, int slots, int slotsFree,
        double avgMs, double peakMs, double rescansPerMin, double rebuildsPerMin, double windowSeconds,
        int playersWatching, double packetsPerSec, double bytesPerSec,
        Details details) {

    /**
     * Derived, so it is not stored in the record. The JSON and CSV exports use this instead of
     * slotsFree.
     */
    public int slotsUsed() {
        // Clamped to zero when slotsFree exceeds slots, e.g. 10 slots and 12 free gives 0.
        return Math.max(0, slots - slotsFree);
    }

    /**
     * The expensive view of one network.
     *
     * @param skipped    inventories that were left out
     * @param hints      {@link Hints} keys that apply to this network
     */
    public record Details(
            int dupSameStorage, int dupReachedTwice, int dupNetwork, int uniqueItems,
            int cables, int cableConnectors, int interfaces, int proxies,
            int links, int linkedConnectors,
            int terminals, int craftingTerminals, int hoppers,
            int emitters, int cap, int overCap, boolean cablesTruncated,
            List<Skipped> skipped, List<String> hints,
            int labelled, int filterBlocks) {

        public int duplicates() {
            // Total across the three duplicate kinds. The JSON export lists only the separate
            // counts.
            return dupSameStorage + dupReachedTwice + dupNetwork;
        }
    }

    /** A scanned inventory that was left out, with the reason key. */
    public record Skipped(
            String dimension, int x, int y, int z, String reason) {}

    /**
     * Machine keys for a skip reason.
     */
    public static final class Reasons {
        /**
         * These strings are machine keys. Renaming one changes the key text that readers of the
         * skip reasons receive.
         */
        public static final String SKIP_TAG = "skip_tag";
        public static final String CONFIG_BLOCK = "config_block";
        public static final String CONFIG_MOD = "config_mod";
        public static final String EXCLUDED = "excluded";
        public static final String NOT_INVENTORY = "not_inventory";
        public static final String OVER_CAP = "over_cap";
        public static final String UNLOADED = "unloaded";
        public static final String OUT_OF_RANGE = "out_of_range";

        private Reasons() {}
    }

    /** Stable keys for the auto-hints. */
    public static final class Hints {
        public static final String RESCANS = "rescans";
        public static final String REBUILDS = "rebuilds";
        /**
         * Same string as Reasons.OVER_CAP, but this is a hint key, a separate namespace from skip
         * reasons.
         */
        public static final String OVER_CAP = "over_cap";
        public static final String UNLOADED = "unloaded";
        public static final String SYNC = "sync";
        public static final String BLACKLISTED = "blacklisted";
        public static final String CABLES_TRUNCATED = "cables_truncated";
        public static final String SLOW = "slow";

        /** Rescans/min threshold for the rescans hint. */
        public static final double RESCANS_PER_MIN = 10.0;
        /** Rebuilds/min threshold for the rebuilds hint. */
        public static final double REBUILDS_PER_MIN = 6.0;
        /** Packets/s threshold for the sync hint. */
        public static final double PACKETS_PER_SEC = 40.0;
        /** Average ms/tick threshold for the slow hint. */
        public static final double SLOW_MS = 2.0;

        private Hints() {}
    }
}
