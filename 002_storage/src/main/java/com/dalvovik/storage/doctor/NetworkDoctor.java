package com.dalvovik.storage.doctor;

import com.dalvovik.storage.Config;
import com.dalvovik.storage.StorageMod;
import com.dalvovik.storage.block.entity.InventoryConnectorBlockEntity;
import com.dalvovik.storage.block.entity.StorageTerminalBlockEntity;
import com.dalvovik.storage.inventory.IInventoryAccess;
import com.dalvovik.storage.inventory.MultiInventoryAccess;
import com.dalvovik.storage.menu.StorageTerminalMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_1937;
import net.minecraft.class_2586;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * The single gate between live block-entity code and the real {@link NetworkStats}.
 * It guarantees two things:
 * <ul>
 *   <li>work is only counted on the server thread;</li>
 *   <li>reentrant time is not double-counted: nested measured spans stay untimed,
 *       the outermost span already covers them.</li>
 * </ul>
 */
public final class NetworkDoctor {

    /** {@link #begin} result: this level must NOT be counted (reentrant nesting). */
    public static final long NESTED = Long.MIN_VALUE + 1;

    /** {@link #begin} result: not a counted call (no stats, or not on the server thread). */
    public static final long OFF = Long.MIN_VALUE;

    /**
     * This is a plain static. begin and end only change it on serverThread.
     */
    private static int depth;

    /** The thread that last registered a connector; only work on it is timed. */
    private static volatile Thread serverThread;

    /** Registered connectors (weakly held). */
    private static final Set<InventoryConnectorBlockEntity> CONNECTORS =
            Collections.newSetFromMap(new WeakHashMap<>());

    /** Network members beyond connectors (weakly held). */
    private static final Set<class_2586> MEMBERS = Collections.newSetFromMap(new WeakHashMap<>());

    private NetworkDoctor() {}

    /**
     * Marks the start of timed work on {@code stats}. Returns an opaque token for
     * {@link #end}, {@link #OFF} when nothing is counted (no stats, off-thread) or
     * {@link #NESTED} when called from inside another measured span (that outer span
     * already counts the whole call).
     */
    public static long begin(NetworkStats stats) {
        // Other threads and null stats get OFF and leave depth untouched.
        if (stats == null || Thread.currentThread() != serverThread) return OFF;
        // Post-increment means only the span entered at depth 0 gets a start time. Every deeper
        // begin returns NESTED, but it still raises depth.
        return depth++ > 0 ? NESTED : System.nanoTime();
    }

    public static void end(NetworkStats stats, long gameTime, long t0) {
        // For OFF, begin never touched depth, so there is nothing to undo.
        if (t0 == OFF) return;
        // Every token except OFF must reach end exactly once, in a finally block. A missed end
        // leaves depth raised, so all later spans count as nested and go untimed.
        depth--;
        if (t0 != NESTED) stats.addWork(gameTime, System.nanoTime() - t0);
    }

    /**
     * Runs {@code work} with the nesting counter raised, so spans begun inside it
     * are treated as nested and not timed.
     */
    public static void runUntimed(Runnable work) {
        depth++;
        try {
            work.run();
        } finally {
            // Restored in finally so that a throwing task does not leave later spans stuck as
            // nested.
            depth--;
        }
    }

    /**
     * The measured network behind an inventory access, or null when it is not a
     * {@link MultiInventoryAccess}.
     */
    public static NetworkStats statsOf(IInventoryAccess access) {
        // instanceof is false for null, so a null access also yields null.
        return access instanceof MultiInventoryAccess m ? m.getDoctorStats() : null;
    }

    public static void register(InventoryConnectorBlockEntity connector) {
        // The registering thread becomes the one whose work is timed.
        serverThread = Thread.currentThread();
        // The weak set drops a connector once it is garbage collected, so no unregister call is
        // needed.
        CONNECTORS.add(connector);
    }

    public static <T extends class_2586 & INetworkMember> void track(T member) {
        MEMBERS.add(member);
    }

    public static void clear() {
        // With serverThread null, nothing is timed until a connector registers again. Resetting
        // depth discards any unmatched spans.
        CONNECTORS.clear();
        MEMBERS.clear();
        serverThread = null;
        depth = 0;
    }

    private static boolean isLive(class_2586 be, MinecraftServer server) {
        class_1937 l = be.method_10997();
        return !be.method_11015() && l != null && !l.field_9236 && l.method_8503() == server;
    }

    /** The live server-side connectors feeding {@code server} — the doctor's enumeration. */
    public static List<InventoryConnectorBlockEntity> connectors(MinecraftServer server) {
        List<InventoryConnectorBlockEntity> out = new ArrayList<>();
        for (InventoryConnectorBlockEntity c : CONNECTORS) {
            // Connectors without stats are left out of the enumeration.
            if (c.getDoctorStats() != null && isLive(c, server)) out.add(c);
        }
        return out;
    }

    /** All live tracked network members of {@code server}. */
    public static List<class_2586> members(MinecraftServer server) {
        List<class_2586> out = new ArrayList<>();
        for (class_2586 be : MEMBERS) if (isLive(be, server)) out.add(be);
        return out;
    }

    /** The live connector that owns {@code stats}, or null. */
    public static InventoryConnectorBlockEntity connectorOf(NetworkStats stats, MinecraftServer server) {
        if (stats == null) return null;
        for (InventoryConnectorBlockEntity c : connectors(server)) {
            // Compared by identity, not equals.
            if (c.getDoctorStats() == stats) return c;
        }
        return null;
    }

    /** Players with a storage terminal menu open into this network. */
    public static int playersWatching(NetworkStats stats, MinecraftServer server) {
        int n = 0;
        for (class_3222 p : server.method_3760().method_14571()) {
            if (!(p.field_7512 instanceof StorageTerminalMenu m)) continue;
            StorageTerminalBlockEntity te = m.getTerminal();
            // A player counts once, either when the terminal's own stats are this network or when
            // the terminal reports membership.
            if (te != null && (te.getDoctorStats() == stats || te.isOnNetwork(stats))) n++;
        }
        return n;
    }

    /**
     * The opt-in WARN-ONLY behaviour: logs a server-log warning when an observation
     * point's recent cost crosses the configured thresholds. Never limits anything.
     */
    public static void checkWarning(InventoryConnectorBlockEntity connector, NetworkStats stats, long now) {
        Config c = Config.get();
        double warnMs = c.doctorWarnMs;
        int warnInv = c.doctorWarnInventories;
        // Both thresholds at zero or below turn warnings off entirely, before any counting.
        if (warnMs <= 0 && warnInv <= 0) return;
        int inv = connector.getInventoryCount();
        // Whether to warn, and how often, is decided by NetworkStats.shouldWarn.
        if (!stats.shouldWarn(now, warnMs, warnInv, inv)) return;
        class_1937 l = connector.method_10997();
        // The 16 arguments fill the 16 {} placeholders in order. Coordinates appear twice.
        StorageMod.LOGGER.warn(
                "[Network Doctor] Storage network at {} {} {} in {}: {} ms/tick average"
                        + " (peak {} ms) over the last {} s, {} inventories, {} slots,"
                        + " {} rescans/min (warn at doctorWarnMs = {}, doctorWarnInventories = {})."
                        + " Run /{} doctor at {} {} {} for details.",
                connector.method_11016().method_10263(), connector.method_11016().method_10264(), connector.method_11016().method_10260(),
                l != null ? l.method_27983().method_29177() : "?",
                DoctorFormat.ms(stats.avgMsPerTick(now)),
                DoctorFormat.ms(stats.peakMs(now)),
                DoctorFormat.rate(stats.windowSeconds(now)),
                DoctorFormat.count(inv), DoctorFormat.count(connector.getSlotCount()),
                DoctorFormat.rate(stats.rescansPerMinute(now)),
                warnMs, warnInv,
                "obscuras_storage",
                connector.method_11016().method_10263(), connector.method_11016().method_10264(), connector.method_11016().method_10260());
    }
}
