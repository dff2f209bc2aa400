/*
 * Holds all Tidy run state: the active jobs keyed by network stats, per-network memory between
 * runs, and each player's last accepted click. The server tick advances every job inside the
 * network doctor's timing, removes the jobs that reached DONE, then records their results and
 * notifies players. Terminal clicks reach start or stop through onClick, which checks config,
 * permission, cooldown, a remembered NOTHING result and overlap with other jobs in that order.
 * fillStatus reads the same maps to show the terminal's state without changing any run.
 */
package com.dalvovik.storage.tidy;

import com.dalvovik.storage.Config;
import com.dalvovik.storage.StorageMod;
import com.dalvovik.storage.block.entity.InventoryConnectorBlockEntity;
import com.dalvovik.storage.block.entity.StorageTerminalBlockEntity;
import com.dalvovik.storage.doctor.NetworkDoctor;
import com.dalvovik.storage.doctor.NetworkStats;
import com.dalvovik.storage.inventory.IInventoryAccess;
import com.dalvovik.storage.menu.StorageTerminalMenu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

/**
 * The single home of run state. Jobs are keyed by {@link NetworkStats}, so a
 * network runs at most one job at a time.
 */
public final class TidyManager {

    /** Minimum ticks between two clicks by the same player. */
    private static final int CLICK_INTERVAL = 5;
    /** Ticks between re-checks of a remembered NOTHING result. */
    private static final int NOTHING_RECHECK = 20;

    /**
     * STARTED and STOPPED report success; the rest are reasons a request did nothing, and onClick
     * turns only some of them into a message.
     */
    public enum Result {
        STARTED, STOPPED,
        DISABLED, NOT_ALLOWED, COOLDOWN, NOTHING, OTHER_RUNNING, NO_NETWORK,
        ALREADY_RUNNING, NOT_RUNNING
    }

    /** Per-network memory between runs. */
    static final class Memo {
        /** {@link Integer#MIN_VALUE} means no cooldown outstanding. */
        int cooldownUntil = Integer.MIN_VALUE;
        /** {@link Long#MIN_VALUE} means no NOTHING result remembered. */
        long nothingTracker = Long.MIN_VALUE;
        /**
         * Tick at which nothingTracker was last compared with the network's change tracker;
         * nothingStill uses it to space out unforced re-checks.
         */
        int nothingCheckedAt;
        /**
         * Held weakly, so the memory does not keep a dropped connector alive; a cleared reference
         * makes nothingStill forget the NOTHING result.
         */
        WeakReference<InventoryConnectorBlockEntity> connector;
        /**
         * Job that refused the last start by overlapping it; fillStatus reports OTHER while that
         * job is still registered and clears the field once it is not.
         */
        WeakReference<TidyJob> blockedBy;

        /**
         * Summary of the most recent ended run, returned by lastRun.
         */
        Summary last;
    }

    public record Summary(TidyJob.End end, int done, int processed, int planned,
                           int freed, long noRoom, int maxMovesInTick) {
        /**
         * Copies the job's counters when it ends, so the summary outlives the job.
         */
        static Summary of(TidyJob j) {
            return new Summary(j.end(), j.done(), j.processed(), j.planned(),
                    j.freed(), j.noRoom(), j.maxMovesInTick());
        }
    }

    /**
     * Insertion order means jobs tick in the order they started, since start only puts a network
     * that has no job.
     */
    private static final Map<NetworkStats, TidyJob> JOBS = new LinkedHashMap<>();
    /** Per-network memory, with weak keys so dropped stats are forgotten. */
    private static final Map<NetworkStats, Memo> MEMO = new WeakHashMap<>();
    private static final Map<UUID, Integer> LAST_CLICK = new HashMap<>();

    private TidyManager() {}

    /**
     * Creates memory on demand; read-only paths use MEMO.get instead so a mere check creates no
     * entry.
     */
    private static Memo memo(NetworkStats s) {
        return MEMO.computeIfAbsent(s, k -> new Memo());
    }

    // -------------------------------------------------------------------------
    // Heartbeat
    // -------------------------------------------------------------------------

    public static void tick(MinecraftServer server) {
        if (JOBS.isEmpty()) return;
        int tick = server.method_3780();
        // Created only if some job ends, and handled after the loop so every job ticks before any
        // end message goes out.
        List<TidyJob> ended = null;
        for (var it = JOBS.values().iterator(); it.hasNext(); ) {
            TidyJob j = it.next();
            // Such a job is removed with no end message and no memory update.
            if (j.level.method_8503() != server) {
                // Not this server's job; drop it silently.
                it.remove();
                continue;
            }
            // The run's time is counted against the network's doctor stats.
            long started = NetworkDoctor.begin(j.stats);
            try {
                j.tick(tick);
            } catch (RuntimeException ex) {
                // One bad run must not kill every active one behind it.
                StorageMod.LOGGER.error(
                        "Tidy on the network at {} failed, stopping it", j.connector.method_11016(), ex);
                // Marking the job DONE lets the check below remove it and report GONE like any
                // other end.
                j.finish(TidyJob.End.GONE);
            } finally {
                // In finally, so a failing tick is still timed.
                NetworkDoctor.end(j.stats, j.level.method_8510(), started);
            }
            // Removal goes through the iterator, which is the way to drop an entry from a map
            // while iterating it.
            if (j.phase() != TidyJob.Phase.DONE) continue;
            it.remove();
            if (ended == null) ended = new ArrayList<>(1);
            ended.add(j);
        }
        if (ended == null) return;
        for (TidyJob j : ended) ended(j, server, tick);
    }

    /** Forgets every job and all memory. */
    public static void clear() {
        JOBS.clear();
        MEMO.clear();
        LAST_CLICK.clear();
    }

    /**
     * Runs after the job has left JOBS, whether it ended on a tick or by stop.
     */
    private static void ended(TidyJob j, MinecraftServer server, int tick) {
        Memo m = memo(j.stats);
        m.last = Summary.of(j);
        m.connector = new WeakReference<>(j.connector);
        if (j.end() == TidyJob.End.NOTHING) {
            // Remember the network's state so an unchanged network keeps reporting NOTHING.
            m.nothingTracker = j.connector.getNetworkHandler().tracker()
                    .getChangeTracker(j.level);
            m.nothingCheckedAt = tick;
        } else {
            m.nothingTracker = Long.MIN_VALUE;
            // Example: ending at tick 1000 with 30 cooldown seconds gives cooldownUntil 1600; a
            // negative setting is clamped to 0, so the cooldown has already passed.
            m.cooldownUntil = tick + Math.max(0, Config.get().tidyCooldownSeconds) * 20;
        }
        class_2561 msg = endMessage(j);
        for (class_3222 p : audience(j, server)) p.method_7353(msg, true);
    }

    /**
     * freed can be negative when moves filled more slots than they emptied, so it is shown clamped
     * to 0; for example -2 is shown as 0.
     */
    static class_2561 endMessage(TidyJob j) {
        String t = "chat.simple_storage_remastered.tidy.";
        class_5250 c = switch (j.end()) {
            case FINISHED -> class_2561.method_43469(t + "finished", j.done(), Math.max(0, j.freed()));
            case STOPPED -> class_2561.method_43469(t + "stopped", j.done(), Math.max(0, j.freed()));
            // maxTicks is maxSeconds times 20, so this division gives back the configured limit in
            // seconds.
            case TIMEOUT -> class_2561.method_43469(t + "timeout", j.maxTicks / 20, j.done(), Math.max(0, j.freed()));
            case NOTHING -> class_2561.method_43471(t + "nothing");
            case GONE -> class_2561.method_43471(t + "gone");
        };
        c.method_27692(j.end() == TidyJob.End.GONE ? class_124.field_1061 : class_124.field_1060);
        // Report items that found no room.
        if (j.noRoom() > 0 && j.end() != TidyJob.End.NOTHING && j.end() != TidyJob.End.GONE) {
            c.method_27693(" ").method_10852(class_2561.method_43469(t + "no_room", j.noRoom()).method_27692(class_124.field_1054));
        }
        return c;
    }

    /** The starter and anyone with a terminal on this network open. */
    private static List<class_3222> audience(TidyJob j, MinecraftServer server) {
        List<class_3222> out = new ArrayList<>();
        for (class_3222 p : server.method_3760().method_14571()) {
            // starter is null for a job started without a player; the else-if keeps a starter with
            // a terminal open from being added twice.
            if (j.starter != null && j.starter.equals(p.method_5667())) {
                out.add(p);
            } else if (p.field_7512 instanceof StorageTerminalMenu menu) {
                StorageTerminalBlockEntity te = menu.getTerminal();
                // A terminal matches by the very same stats object or when it reports being on
                // this network.
                if (te != null && (te.getDoctorStats() == j.stats || te.isOnNetwork(j.stats))) out.add(p);
            }
        }
        return out;
    }

    // -------------------------------------------------------------------------
    // Control — everything the terminal can do funnels through here
    // -------------------------------------------------------------------------

    public static Result start(InventoryConnectorBlockEntity connector, class_3222 player) {
        Config cfg = Config.get();
        if (!cfg.tidyEnabled) return Result.DISABLED;
        // A null player skips the permission check, and the job then has no starter.
        if (player != null && !mayUse(player)) return Result.NOT_ALLOWED;
        // A removed connector is treated like having no network.
        NetworkStats st = connector == null || connector.method_11015()
                ? null : connector.getDoctorStats();
        if (st == null || !(connector.method_10997() instanceof class_3218 level)) return Result.NO_NETWORK;

        // At most one job per network.
        if (JOBS.containsKey(st)) return Result.ALREADY_RUNNING;

        MinecraftServer server = level.method_8503();
        int tick = server.method_3780();

        Memo m = MEMO.get(st);
        if (m != null) {
            // tick must reach cooldownUntil; the Integer.MIN_VALUE default never blocks.
            if (tick < m.cooldownUntil) return Result.COOLDOWN;
            // Forced, so the change tracker is read now rather than trusting a check from the last
            // few ticks.
            if (nothingStill(m, tick, true)) return Result.NOTHING;
        }

        // Resolve the members and check for overlap before registering the job.
        Set<Object> claimed = new HashSet<>();
        List<TidyMember> members = new ArrayList<>();
        for (IInventoryAccess a : connector.getNetworkHandler().getConnected()) {
            TidyMember tm = TidyMember.resolve(level, a, cfg.tidyIncludeDocks, claimed);
            if (tm != null) members.add(tm);
        }
        for (TidyJob o : JOBS.values()) {
            // Only jobs in the same level are compared; the first overlapping job is remembered so
            // the terminal can show why.
            if (o.level != level || !o.overlaps(claimed)) continue;
            memo(st).blockedBy = new WeakReference<>(o);
            return Result.OTHER_RUNNING;
        }

        Memo mm = memo(st);
        // A successful start clears any earlier blocker.
        mm.blockedBy = null;
        mm.connector = new WeakReference<>(connector);
        // The current tick becomes the job's start, from which its timeout is measured.
        JOBS.put(st, new TidyJob(connector, st, level,
                player != null ? player.method_5667() : null, tick,
                cfg.tidyMovesPerTick, cfg.tidyMaxSeconds, members, claimed));
        return Result.STARTED;
    }

    public static Result stop(NetworkStats stats, class_3222 player) {
        // With no job for the network the answer is NOT_RUNNING before any permission check.
        TidyJob j = stats == null ? null : JOBS.get(stats);
        if (j == null) return Result.NOT_RUNNING;
        if (player != null && !mayUse(player)) return Result.NOT_ALLOWED;
        // Removed before finishing so the next server tick does not also end it; ended then
        // records the summary, sets the cooldown and notifies.
        JOBS.remove(stats);
        j.finish(TidyJob.End.STOPPED);
        ended(j, j.level.method_8503(), j.level.method_8503().method_3780());
        return Result.STOPPED;
    }

    /** Whether the config lets this player use Tidy. */
    public static boolean mayUse(class_3222 player) {
        // When tidyOpsOnly is set, the player must also pass method_5687(2).
        return !Config.get().tidyOpsOnly || player.method_5687(2);
    }

    /** Terminal button entry point. Debounced per player. */
    public static void onClick(class_3222 player, StorageTerminalMenu menu, boolean start) {
        StorageTerminalBlockEntity te = menu.getTerminal();
        // Clicks are dropped with no reply when the terminal is missing or either player check
        // fails.
        if (te == null || player.method_7325() || !menu.method_7597(player)) return;
        int now = player.field_13995.method_3780();
        Integer last = LAST_CLICK.get(player.method_5667());
        // Example: last 100, now 103 gives 3, under 5, so the click is dropped; at 105 it is
        // accepted. A negative difference, from a tick counter that went back, is accepted.
        if (last != null && now - last >= 0 && now - last < CLICK_INTERVAL) return;
        // Only accepted clicks are recorded, so the interval counts from the last one that went
        // through.
        LAST_CLICK.put(player.method_5667(), now);

        NetworkStats st = te.getDoctorStats();
        Result r;
        if (start) {
            InventoryConnectorBlockEntity c = NetworkDoctor.connectorOf(st, player.field_13995);
            r = c == null ? Result.NO_NETWORK : start(c, player);
        } else {
            r = stop(st, player);
        }

        // Tell the player why the click was refused.
        class_2561 msg = switch (r) {
            case DISABLED, NOT_ALLOWED -> class_2561.method_43471("tooltip.simple_storage_remastered.tidy.disabled.server");
            // A network with no memory yields 0 seconds.
            case COOLDOWN -> class_2561.method_43469("tooltip.simple_storage_remastered.tidy.disabled.cooldown", cooldownSeconds(MEMO.get(st), now));
            case NOTHING -> class_2561.method_43471("tooltip.simple_storage_remastered.tidy.disabled.nothing");
            case OTHER_RUNNING -> class_2561.method_43471("tooltip.simple_storage_remastered.tidy.disabled.other");
            case NO_NETWORK -> class_2561.method_43471("tooltip.simple_storage_remastered.tidy.disabled.no_network");
            default -> null;
        };
        if (msg != null) {
            player.method_7353(msg.method_27661().method_27692(class_124.field_1054), true);
        }
    }

    // -------------------------------------------------------------------------
    // Terminal status
    // -------------------------------------------------------------------------

    private static int cooldownSeconds(Memo m, int now) {
        // Rounds ticks up to whole seconds: 25 ticks left give (25+19)/20 = 2, 20 give 1, and a
        // passed cooldown gives 0 after clamping.
        return m == null ? 0
                : Math.max(0, (m.cooldownUntil - now + 19) / 20);
    }

    /**
     * Tells whether a remembered NOTHING result still stands, forgetting it once the connector is
     * gone or the network's change tracker moved.
     */
    private static boolean nothingStill(Memo m, int tick, boolean force) {
        if (m.nothingTracker == Long.MIN_VALUE) return false;
        // Between re-checks the remembered result stands, unless forced or the
        // tick count went backwards.
        if (!force && tick - m.nothingCheckedAt < NOTHING_RECHECK && tick >= m.nothingCheckedAt) return true;
        // Stamped before the checks, so the next unforced call within the interval reuses this
        // answer.
        m.nothingCheckedAt = tick;
        InventoryConnectorBlockEntity c = m.connector == null ? null : m.connector.get();
        if (c == null || c.method_11015() || c.method_10997() == null) {
            m.nothingTracker = Long.MIN_VALUE;
            return false;
        }
        // A different tracker value means the network changed since the run, so Tidy may have work
        // again.
        if (c.getNetworkHandler().tracker().getChangeTracker(c.method_10997()) != m.nothingTracker) {
            m.nothingTracker = Long.MIN_VALUE;
            return false;
        }
        return true;
    }

    /**
     * Fills the terminal's status: out[0] the encoded state, out[1] moves done,
     * out[2] moves planned, out[3] the configured moves per tick.
     */
    public static void fillStatus(StorageTerminalBlockEntity te, class_3222 player, int[] out) {
        // out must hold at least four entries.
        Config cfg = Config.get();
        out[3] = cfg.tidyMovesPerTick;
        NetworkStats st = te == null ? null : te.getDoctorStats();
        TidyJob j = st == null ? null : JOBS.get(st);
        // While a job exists, its published values are shown, which TidyJob refreshes at most
        // every few ticks, not its live counters.
        if (j != null) {
            // 2 executing, 1 indexing or planning
            out[0] = TidyStatus.encode(j.publishedRunning() ? TidyStatus.RUNNING : TidyStatus.PLANNING, 0);
            out[1] = j.publishedDone();
            out[2] = j.publishedPlanned();
            return;
        }
        out[1] = 0;
        out[2] = 0;
        // Checked after the running case, so a running job's progress shows even to players who
        // may not use Tidy.
        if (!cfg.tidyEnabled || !mayUse(player)) {
            // unavailable
            out[0] = TidyStatus.encode(TidyStatus.DISABLED, 0);
            return;
        }
        if (st == null) {
            // no network
            out[0] = TidyStatus.encode(TidyStatus.NO_NETWORK, 0);
            return;
        }
        Memo m = MEMO.get(st);
        if (m != null) {
            // A live blocker takes precedence over cooldown and NOTHING.
            if (m.blockedBy != null) {
                TidyJob b = m.blockedBy.get();
                // containsValue scans every active job.
                if (b != null && JOBS.containsValue(b)) {
                    // blocked by another job
                    out[0] = TidyStatus.encode(TidyStatus.OTHER, 0);
                    return;
                }
                // The blocking job has ended.
                m.blockedBy = null;
            }
            int tick = player.field_13995.method_3780();
            if (tick < m.cooldownUntil) {
                // cooldown, with seconds left
                out[0] = TidyStatus.encode(TidyStatus.COOLDOWN, cooldownSeconds(m, tick));
                return;
            }
            // Unforced, so at most one change-tracker read per NOTHING_RECHECK ticks.
            if (nothingStill(m, tick, false)) {
                // nothing to do
                out[0] = TidyStatus.encode(TidyStatus.NOTHING, 0);
                return;
            }
        }
        // ready
        out[0] = TidyStatus.encode(TidyStatus.IDLE, 0);
    }

    // -------------------------------------------------------------------------
    // Introspection
    // -------------------------------------------------------------------------

    public static TidyJob jobFor(NetworkStats stats) {
        return stats == null ? null : JOBS.get(stats);
    }

    public static Summary lastRun(NetworkStats stats) {
        Memo m = stats == null ? null : MEMO.get(stats);
        return m == null ? null : m.last;
    }

    /**
     * Scans every active job for one whose connector sits at this position in this dimension.
     */
    public static TidyJob jobAt(class_5321<class_1937> dim, class_2338 pos) {
        for (TidyJob j : JOBS.values()) {
            if (j.level.method_27983() == dim && j.connector.method_11016().equals(pos)) return j;
        }
        return null;
    }

    /** Forgets the remembered state for one network. */
    public static void resetMemory(NetworkStats stats) {
        // Drops cooldown, remembered NOTHING, blocker and last summary for the network; a running
        // job is not touched.
        MEMO.remove(stats);
    }
}
