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

// Network doctor: times the work done by storage networks on the server thread, keeps weak
// registries of connectors and network members, and logs a warning for networks over the
// configured limits.
public final class NetworkDoctor {
    // Returned by begin() when the region is not measured: no stats, or not on the server thread.
    public static final long OFF = Long.MIN_VALUE;
    // Returned by begin() when a measured region already runs inside this call chain.
    public static final long NESTED = Long.MIN_VALUE + 1;

    // Measured-region nesting depth, only used on the server thread.
    private static int depth;
    // The thread connectors registered from; only work on this thread is timed.
    private static volatile Thread serverThread;
    // Weak, so the registries never keep a removed block entity alive.
    private static final Set<InventoryConnectorBlockEntity> CONNECTORS =
        Collections.newSetFromMap(new WeakHashMap<>());
    private static final Set<class_2586> MEMBERS = Collections.newSetFromMap(new WeakHashMap<>());

    private NetworkDoctor() {}

    // Start measuring a region. Returns the start time, OFF when it must not be counted, or NESTED
    // for a region running inside another one.
    public static long begin(NetworkStats stats) {
        // Other threads return OFF before touching depth, because depth is a plain static int that
        // only the server thread updates.
        if (stats == null || Thread.currentThread() != serverThread) {
            return OFF;
        }
        // depth goes up even when NESTED is returned. Every begin() that does not return OFF needs
        // a matching end(). Example: depth 0 returns a start time and becomes 1; a second begin()
        // returns NESTED and makes it 2.
        if (depth++ > 0) {
            return NESTED;
        }
        return System.nanoTime();
    }

    // Close a region opened by begin(), adding its time to the stats unless it was OFF or NESTED.
    public static void end(NetworkStats stats, long gameTime, long t0) {
        // OFF never raised depth, so it must not lower it either.
        if (t0 == OFF) {
            return;
        }
        // Pass the value begin() returned, on the same thread, or depth drifts and later regions
        // are counted wrong.
        depth--;
        if (t0 != NESTED) {
            stats.addWork(gameTime, System.nanoTime() - t0);
        }
    }

    // Run work without it being timed: measured regions inside it count as nested.
    public static void runUntimed(Runnable r) {
        // Any begin() inside r sees depth > 0 and returns NESTED, so its time is not added.
        depth++;
        try {
            r.run();
        } finally {
            // The finally block restores depth even when r throws.
            depth--;
        }
    }

    // The stats backing an inventory access, or null when it is not a multi-inventory access.
    public static NetworkStats statsOf(IInventoryAccess access) {
        return access instanceof MultiInventoryAccess m ? m.getDoctorStats() : null;
    }

    public static void register(InventoryConnectorBlockEntity connector) {
        // Each registration records the calling thread. The latest one becomes the thread that
        // gets timed.
        serverThread = Thread.currentThread();
        CONNECTORS.add(connector);
    }

    public static <T extends class_2586 & INetworkMember> void track(T member) {
        MEMBERS.add(member);
    }

    // Empty the registries and forget the server thread.
    public static void clear() {
        CONNECTORS.clear();
        MEMBERS.clear();
        serverThread = null;
        // Resetting depth means a region left open by a missing end() does not make every later
        // region nested.
        depth = 0;
    }

    // Not removed, and in a server-side level of this server.
    private static boolean isLive(class_2586 be, MinecraftServer server) {
        class_1937 l = be.method_10997();
        return !be.method_11015() && l != null && !l.field_9236 && l.method_8503() == server;
    }

    // Live connectors of this server that keep stats.
    public static List<InventoryConnectorBlockEntity> connectors(MinecraftServer server) {
        List<InventoryConnectorBlockEntity> out = new ArrayList<>();
        for (InventoryConnectorBlockEntity c : CONNECTORS) {
            // Connectors with no stats are left out, so connectorOf() can never match them.
            if (c.getDoctorStats() != null && isLive(c, server)) {
                out.add(c);
            }
        }
        return out;
    }

    // The live members of this server, of every kind.
    public static List<class_2586> members(MinecraftServer server) {
        List<class_2586> out = new ArrayList<>();
        for (class_2586 be : MEMBERS) {
            if (isLive(be, server)) {
                out.add(be);
            }
        }
        return out;
    }

    // The live connector owning these stats, or null when there is none.
    public static InventoryConnectorBlockEntity connectorOf(NetworkStats stats, MinecraftServer server) {
        if (stats == null) {
            return null;
        }
        for (InventoryConnectorBlockEntity c : connectors(server)) {
            // Compared by identity: only the exact stats object owned by a connector matches.
            if (c.getDoctorStats() == stats) {
                return c;
            }
        }
        return null;
    }

    // How many players have a storage terminal on this network open.
    public static int playersWatching(NetworkStats stats, MinecraftServer server) {
        int n = 0;
        for (class_3222 p : server.method_3760().method_14571()) {
            if (p.field_7512 instanceof StorageTerminalMenu m) {
                StorageTerminalBlockEntity te = m.getTerminal();
                // Counts a terminal whose own stats are these, or one that reports being on this
                // network. Each player has one open menu, so each is counted at most once.
                if (te != null && (te.getDoctorStats() == stats || te.isOnNetwork(stats))) {
                    n++;
                }
            }
        }
        return n;
    }

    // Logs a warning when the network exceeds the configured time or inventory limits.
    public static void checkWarning(InventoryConnectorBlockEntity connector, NetworkStats stats, long now) {
        Config c = Config.get();
        double warnMs = c.doctorWarnMs;
        int warnInv = c.doctorWarnInventories;
        // When both limits are zero or negative, warnings are off and the stats are not consulted.
        if (warnMs <= 0 && warnInv <= 0) {
            return;
        }
        int inv = connector.getInventoryCount();
        if (!stats.shouldWarn(now, warnMs, warnInv, inv)) {
            return;
        }
        class_1937 l = connector.method_10997();
        // The connector position is logged twice: once to place the network, once for the
        // suggested doctor command.
        StorageMod.LOGGER.warn(
            "[Network Doctor] Storage network at {} {} {} in {}: {} ms/tick average "
                + "(peak {} ms) over the last {} s, {} inventories, {} slots, {} rescans/min "
                + "(warn at doctorWarnMs = {}, doctorWarnInventories = {}). "
                + "Run /{} doctor at {} {} {} for details.",
            connector.method_11016().method_10263(),
            connector.method_11016().method_10264(),
            connector.method_11016().method_10260(),
            l != null ? l.method_27983().method_29177() : "?",
            DoctorFormat.ms(stats.avgMsPerTick(now)),
            DoctorFormat.ms(stats.peakMs(now)),
            DoctorFormat.rate(stats.windowSeconds(now)),
            DoctorFormat.count(inv), DoctorFormat.count(connector.getSlotCount()),
            DoctorFormat.rate(stats.rescansPerMinute(now)),
            warnMs, warnInv,
            "simple_storage_remastered",
            connector.method_11016().method_10263(),
            connector.method_11016().method_10264(),
            connector.method_11016().method_10260());
    }
}
