package com.dalvovik.storage.tidy;

import com.dalvovik.storage.block.entity.InventoryConnectorBlockEntity;
import com.dalvovik.storage.doctor.NetworkStats;
import com.dalvovik.storage.inventory.IInventoryAccess;
import com.dalvovik.storage.inventory.MultiInventoryAccess;
import com.dalvovik.storage.inventory.TidyIO;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_3218;

/**
 * One running Tidy job, anchored to a single controller.
 *
 * <p>The job runs in phases: INDEX snapshots the member inventories, PLAN works
 * out the moves, EXECUTE carries them out. Each phase takes a fixed budget of
 * work per tick, so the cost per tick stays bounded whatever the network size.
 * A move whose source or destination is no longer loaded or connected is
 * skipped.
 */
public final class TidyJob {
    /** Work per tick, per phase, in discrete units. */
    static final int INDEX_SLOTS_PER_TICK = 4096;
    static final int PLAN_WORK_PER_TICK = 4096;
    /** Cap on the slots indexed by one job. */
    static final int MAX_SLOTS = 262_144;
    /** Ticks between progress updates for the terminal. */
    static final int PUBLISH_INTERVAL = 5;

    public enum Phase { INDEX, PLAN, EXECUTE, DONE }

    public enum End { FINISHED, STOPPED, TIMEOUT, NOTHING, GONE }

    final InventoryConnectorBlockEntity connector;
    final NetworkStats stats;
    final class_3218 level;
    final UUID starter;
    final int startTick;
    final int movesPerTick;
    final int maxTicks;

    private final List<TidyMember> members;
    /** Positions claimed by this job, checked against other jobs for overlap. */
    private final Set<Object> claimed;

    private Phase phase = Phase.INDEX;
    private End end;

    private int indexCursor;
    /** Key identities; keys are frozen before being stored. */
    private final Object2IntMap<Object> keyIds = TidyIO.newKeyMap();
    /** One reconstitution prototype per distinct key; see {@link #keyId}. */
    private final List<class_1799> protos = new ArrayList<>();

    private final List<TidyMember> indexed = new ArrayList<>();
    private final TidyPlanner planner;

    private List<TidyPlanner.Move> moves = List.of();
    private int cursor;
    private int done;
    /** Accumulates (+1 emptied, -slots filled) per move, so completion can report it. */
    private int freed;
    /** The busiest a single tick has been. */
    private int maxMovesInTick;
    /** Moves made in the most recent tick. */
    private int lastTickMoves;
    /** Items actually transported. */
    private long movedItems;

    /**
     * Every sub-storage of the connected set is live, not only the ones indexed.
     * Refreshed only when the set itself changes.
     */
    private IInventoryAccess[] knownMembers = new IInventoryAccess[0];
    private Set<IInventoryAccess> liveMembers;

    private int pubDone, pubPlanned;
    private Phase pubPhase = Phase.INDEX;
    private int lastPublish = Integer.MIN_VALUE;

    TidyJob(InventoryConnectorBlockEntity connector, NetworkStats stats, class_3218 level,
             UUID starter, int startTick, int movesPerTick, int maxSeconds,
             List<TidyMember> members, Set<Object> claimed) {
        this.connector = connector;
        this.stats = stats;
        this.level = level;
        this.starter = starter;
        this.startTick = startTick;
        // Both floors keep the job able to progress: at least one move per tick and at least one
        // second. 30 seconds gives 600 ticks.
        this.movesPerTick = Math.max(1, movesPerTick);
        this.maxTicks = Math.max(1, maxSeconds) * 20;
        this.members = members;
        this.claimed = claimed;
        // The plan never holds more moves than the run could make before timing out.
        this.planner = new TidyPlanner(new Rules(), (int) Math.min(Integer.MAX_VALUE,
                (long) this.movesPerTick * maxTicks));
    }

    // -------------------------------------------------------------------------
    // Read-only state
    // -------------------------------------------------------------------------

    public Phase phase() { return phase; }
    public End end() { return end; }
    public int done() { return done; }
    public int processed() { return cursor; }
    public int planned() { return moves.size(); }
    public int freed() { return freed; }
    public long movedItems() { return movedItems; }
    /** Items that did not fit an inventory. */
    public long noRoom() { return planner.noRoom(); }
    public int maxMovesInTick() { return maxMovesInTick; }
    public int inventories() { return members.size(); }
    public int indexedInventories() { return indexed.size(); }
    public InventoryConnectorBlockEntity connector() { return connector; }
    public NetworkStats stats() { return stats; }

    /** Last-published values, for the terminal's status. */
    int publishedDone() { return pubDone; }
    int publishedPlanned() { return pubPlanned; }
    boolean publishedRunning() { return pubPhase == Phase.EXECUTE; }

    /**
     * Iterates the smaller set and probes the larger, so the cost follows the smaller claim. The
     * result is the same either way round.
     */
    boolean overlaps(Set<Object> positions) {
        Set<Object> small = positions.size() < claimed.size() ? positions : claimed;
        Set<Object> big = small == positions ? claimed : positions;
        for (Object o : small) {
            if (big.contains(o)) return true;
        }
        return false;
    }

    /**
     * Only the first end sticks; later calls return early. The forced publish makes the terminal
     * see the final counts at once.
     */
    void finish(End how) {
        if (phase == Phase.DONE) return;
        end = how;
        phase = Phase.DONE;
        publish(Integer.MAX_VALUE, true);
    }

    private void publish(int tick, boolean force) {
        // A phase change publishes at once so the terminal sees the transition; otherwise
        // publishes come at most every PUBLISH_INTERVAL ticks.
        if (!force && pubPhase == phase && tick - lastPublish < PUBLISH_INTERVAL) return;
        lastPublish = tick;
        pubPhase = phase;
        pubDone = cursor;
        pubPlanned = moves.size();
    }

    // -------------------------------------------------------------------------
    // Tick
    // -------------------------------------------------------------------------

    void tick(int tick) {
        if (phase == Phase.DONE) return;
        // Ends as GONE when the connector reports method_11015 or now sits in another level,
        // before any phase work runs.
        if (connector.method_11015() || connector.method_10997() != level) {
            finish(End.GONE);
            return;
        }
        // Measured from startTick. Started at tick 1000 with 600 max ticks, the job times out on
        // tick 1600 without doing that tick's work.
        if (tick - startTick >= maxTicks) {
            finish(End.TIMEOUT);
            return;
        }
        switch (phase) {
            case INDEX -> index();
            case PLAN -> plan();
            case EXECUTE -> execute();
            default -> {}
        }
        publish(tick, false);
    }

    /** Snapshot a budget's worth of slots. */
    private void index() {
        int budget = INDEX_SLOTS_PER_TICK;
        IntArrayList keys = new IntArrayList();
        IntArrayList counts = new IntArrayList();
        IntArrayList limits = new IntArrayList();
        // The budget counts slots, so one large inventory can overshoot it. With 100 left, a
        // 500-slot member leaves -400 and ends the tick.
        while (budget > 0 && indexCursor < members.size()) {
            // Checked before each member, so the last member taken may carry the total past
            // MAX_SLOTS.
            if (planner.slotsIndexed() >= MAX_SLOTS) {
                // Cap reached: skip the remaining members.
                indexCursor = members.size();
                break;
            }
            TidyMember m = members.get(indexCursor++);
            // Unloaded members are dropped for this run and cost no budget.
            if (!isLoaded(m)) continue;

            keys.clear();
            counts.clear();
            limits.clear();
            int slots = TidyIO.snapshot(m.base, (slot, key, count, limit) -> {
                keys.add(key == null ? -1 : keyId(key));
                counts.add(count);
                limits.add(limit);
            });
            // An inventory reporting no slots still costs 1, so a run of them cannot keep the loop
            // going for free.
            budget -= Math.max(1, slots);
            if (slots <= 0) continue;

            // Planner inventory numbers are positions in indexed, so addInventory and indexed.add
            // must stay paired and in this order.
            planner.addInventory(keys.toIntArray(), counts.toIntArray(),
                    limits.toIntArray(), m.hasLabel(), m.hasAllowFilter());
            indexed.add(m);
        }
        if (indexCursor >= members.size()) phase = Phase.PLAN;
    }

    private int keyId(Object key) {
        // A miss must read as negative, so the map from TidyIO.newKeyMap has to return a negative
        // default. Ids are dense and index protos.
        int id = keyIds.getInt(key);
        if (id < 0) {
            // Store a frozen copy of the key, never the live one.
            key = TidyIO.freeze(key);
            id = protos.size();
            keyIds.put(key, id);
            protos.add(TidyIO.prototype(key));
        }
        return id;
    }

    /** Runs the planner a budget at a time; execution starts only once the plan is complete. */
    private void plan() {
        // step returns true only once the plan is complete; until then this phase repeats next
        // tick.
        if (!planner.step(PLAN_WORK_PER_TICK)) return;
        moves = planner.moves();
        if (moves.isEmpty()) finish(End.NOTHING);
        else phase = Phase.EXECUTE;
    }

    private void execute() {
        MultiInventoryAccess network = connector.getNetworkHandler();
        // Re-read only when the set actually changed.
        refreshMembers(network.getConnected());

        // Bound the attempts as well as the successful moves, so a tick of
        // failing moves still ends.
        int made = 0;
        int guard = 0;
        // At most 4 × movesPerTick moves are examined per tick; with 8 per tick, that is 32.
        while (made < movesPerTick && guard < movesPerTick * 4 && cursor < moves.size()) {
            // The cursor advances on every attempt, so skipped or failed moves are never retried.
            TidyPlanner.Move m = moves.get(cursor++);
            guard++;
            TidyMember src = indexed.get(m.srcInv());
            TidyMember dst = indexed.get(m.dstInv());
            if (!isLive(src) || !isLive(dst)) continue;

            MoveResult r = TidyIO.move(src.access, src.base, m.srcSlot(),
                    protos.get(m.key()), m.amount(),
                    dst.access, dst.base, m.dstSlot(), network);
            // A move that carried nothing does not count toward the per-tick quota.
            if (r.moved() <= 0) continue;
            made++;
            done++;
            movedItems += r.moved();
            // Emptying the source without filling a new slot adds 1; a partial move into an empty
            // slot subtracts 1.
            freed += (r.sourceEmptied() ? 1 : 0) - r.slotsFilled();
        }
        lastTickMoves = made;
        maxMovesInTick = Math.max(maxMovesInTick, made);
        // FINISHED once every planned move has been attempted, including skipped ones.
        if (cursor >= moves.size()) finish(End.FINISHED);
    }

    /** Moves made in the most recent tick. */
    public int lastTickMoves() { return lastTickMoves; }

    /**
     * The comparison is by identity and by order, so the same members in a new order count as a
     * change. A null liveMembers forces the first build.
     */
    private void refreshMembers(Collection<IInventoryAccess> now) {
        boolean changed = now.size() != knownMembers.length;
        if (!changed) {
            int i = 0;
            for (IInventoryAccess a : now) {
                if (knownMembers[i++] != a) { changed = true; break; }
            }
        }
        if (!changed && liveMembers != null) return;
        knownMembers = now.toArray(IInventoryAccess[]::new);
        // An identity set, so membership means the very same access object, not an equal one.
        Set<IInventoryAccess> set = Collections.newSetFromMap(new IdentityHashMap<>());
        Collections.addAll(set, knownMembers);
        liveMembers = set;
    }

    private boolean isLoaded(TidyMember m) {
        class_2338 p = m.pos;
        // Fails when the member's level differs from the job's or when method_8477 rejects the
        // position.
        if (m.base.getLevel() != level || !level.method_8477(p)) return false;
        class_2586 be = level.method_8321(p);
        return be != null && !be.method_11015();
    }

    private boolean isLive(TidyMember m) {
        // Before execution builds liveMembers, only the loaded check applies.
        return isLoaded(m) && (liveMembers == null || liveMembers.contains(m.access));
    }

    // -------------------------------------------------------------------------
    // Planner rules
    // -------------------------------------------------------------------------

    private final class Rules implements TidyPlanner.Rules {
        @Override public int priority(int inv) { return indexed.get(inv).priority; }
        @Override public long posKey(int inv) { return indexed.get(inv).pos.method_10063(); }
        @Override public boolean canInsert(int inv, int key) {
            return indexed.get(inv).canInsert(protos.get(key));
        }

        @Override public boolean canExtract(int inv, int key) {
            return indexed.get(inv).canExtract(protos.get(key));
        }

        @Override public boolean labelled(int inv, int key) {
            return indexed.get(inv).labelled(protos.get(key));
        }

        @Override public boolean filtered(int inv, int key) {
            return indexed.get(inv).filtered(protos.get(key));
        }

        @Override public int maxStack(int key) { return protos.get(key).method_7914(); }
    }
}
