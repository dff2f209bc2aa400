package com.dalvovik.storage.tidy;

import it.unimi.dsi.fastutil.ints.Int2IntMap;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntArrays;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongArrays;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.ArrayList;
import java.util.List;

/**
 * The tidy planner: strewn items -> home labels -> fewest stacks.
 *
 * <p>For each item kind:
 * <ol>
 *   <li>Partial stacks of the kind inside one member are merged.</li>
 *   <li>A labelled member accepting the kind is its home (tier 1).</li>
 *   <li>Failing that, an allow-list member whose filter names the kind (tier 2).</li>
 *   <li>Failing that, the holder with the most of the kind (tier 3).</li>
 * </ol>
 * Other holders' stacks are then planned as moves into the home.
 *
 * <p>Work is done key by key in steps with a budget, and stops at a move cap.
 */
public final class TidyPlanner {

    /**
     * What a plan must know about the world, by member index and item key.
     */
    public interface Rules {
        /** Folded sorting priority of a member; larger wins. */
        int priority(int inv);

        /** Stable deterministic position key, for the final tiebreak. */
        long posKey(int inv);

        /** Whether the destination member may accept this kind. */
        boolean canInsert(int inv, int key);

        /** Whether the source member may give this kind up. */
        boolean canExtract(int inv, int key);

        /** Whether one of the member's labels names this kind (tier 1). */
        boolean labelled(int inv, int key);

        /** Whether one of the member's allow-list filters names this kind (tier 2). */
        boolean filtered(int inv, int key);

        /** An item's own stack cap, by key. */
        int maxStack(int key);
    }

    /**
     * One planned stack move. {@code dstSlot < 0} lets the destination take it
     * into whatever it finds room in; a slot number pins it to one slot (merging).
     */
    public record Move(int srcInv, int srcSlot, int key, int amount,
                       int dstInv, int dstSlot) {
        public boolean isMerge() {
            return dstSlot >= 0;
        }
    }

    private final Rules rules;
    private final int moveCap;

    // ---- state -------------------------------------------------------------

    private final List<int[]> keys = new ArrayList<>();
    private final List<int[]> counts = new ArrayList<>();
    private final List<int[]> limits = new ArrayList<>();
    private final IntArrayList empty = new IntArrayList();
    private final IntArrayList emptyLimit = new IntArrayList();
    /** Members carrying at least one label, iterated for every tier-1 decision. */
    private final IntArrayList labelledInvs = new IntArrayList();
    /** Members with at least one allow-list filter: tier-2 candidates. */
    private final IntArrayList filteredInvs = new IntArrayList();

    /**
     * key -> the (inv << 32 | slot) handles holding it.
     */
    private final List<LongArrayList> holders = new ArrayList<>();

    private final List<Move> moves = new ArrayList<>();
    private final Int2IntOpenHashMap homes = new Int2IntOpenHashMap();

    private int nextKey;
    private long noRoom;
    private int freed;
    private int slotsIndexed;

    private boolean started;
    private boolean done;
    private boolean truncated;

    public TidyPlanner(Rules rules, int moveCap) {
        this.rules = rules;
        // A cap of zero or below still permits one move.
        this.moveCap = Math.max(1, moveCap);
    }

    // ---- snapshot intake ---------------------------------------------------

    /**
     * Adds a member's slots. A slot with a key and a positive count is indexed
     * under its key; any other slot is cleared and counted as empty.
     *
     * @param slotLimits per-slot capacity; the first empty slot's limit is the
     *                   clamp for the member's empty slots (64 when not positive).
     * @return the member index.
     */
    public int addInventory(int[] slotKeys, int[] slotCounts, int[] slotLimits,
                            boolean anyLabel, boolean anyAllowFilter) {
        // Intake is closed once step has run, because handles and counts are indexed by member
        // order.
        if (started) throw new IllegalStateException("planning already started");
        int inv = keys.size();
        keys.add(slotKeys);
        counts.add(slotCounts);
        limits.add(slotLimits);

        int e = 0, el = -1;
        for (int s = 0; s < slotKeys.length; s++) {
            int k = slotKeys[s];
            // The caller's arrays are kept and changed in place. Empty slots are normalised to key
            // -1 and count 0.
            if (k < 0 || slotCounts[s] <= 0) {
                slotKeys[s] = -1;
                slotCounts[s] = 0;
                e++;
                if (el < 0) el = slotLimits[s];
                continue;
            }
            while (holders.size() <= k) holders.add(null);
            LongArrayList h = holders.get(k);
            if (h == null) holders.set(k, h = new LongArrayList(4));
            // Member index in the high 32 bits, slot in the low 32. For example, member 2, slot 5
            // gives 0x0000000200000005. A member's slots are appended in a row, so its handles for
            // any key are contiguous; merging relies on this.
            h.add(((long) inv << 32) | s);
        }
        empty.add(e);
        // For example, a first empty slot with limit 0, or no empty slot at all, gives 64.
        emptyLimit.add(el > 0 ? el : 64);
        if (anyLabel) labelledInvs.add(inv);
        if (anyAllowFilter) filteredInvs.add(inv);
        slotsIndexed += slotKeys.length;
        return inv;
    }

    public int inventoryCount() {
        return keys.size();
    }

    public int slotsIndexed() {
        return slotsIndexed;
    }

    // ---- the cursor --------------------------------------------------------

    /**
     * Plans key groups until [budget] work is spent. *Returns true* when the pass
     * is done: every key was planned, or the move cap was hit.
     */
    public boolean step(int budget) {
        started = true;
        if (done) return true;
        int work = 0;
        while (work < budget) {
            if (nextKey >= holders.size() || moves.size() >= moveCap) {
                // Truncated when the cap stops the pass with keys still unplanned, or cut a key short.
                truncated |= nextKey < holders.size();
                return done = true;
            }
            // planKey always returns at least 1, so the loop advances. One key may overshoot the
            // budget.
            work += planKey(nextKey++);
        }
        return false;
    }

    /** Runs the whole pass. */
    public TidyPlanner planAll() {
        while (!step(Integer.MAX_VALUE)) {
            // step(budget) ends the pass once every key is planned or the move cap is reached.
        }
        return this;
    }

    public boolean isDone() {
        return done;
    }

    /** Whether the move cap cut the pass short before every key was fully planned. */
    public boolean isTruncated() {
        return truncated;
    }

    public List<Move> moves() {
        return moves;
    }

    /** Items that had a home but found no room in it. */
    public long noRoom() {
        return noRoom;
    }

    public int predictedFreed() {
        return freed;
    }

    /** Fraction of keys planned. */
    public float progress() {
        return holders.isEmpty() ? 1f : Math.min(1f, (float) nextKey / holders.size());
    }

    public int homeOf(int key) {
        return homes.getOrDefault(key, -1); // -1 = no home
    }

    // ---- one key group -----------------------------------------------------

    private int capOf(int inv, int slot, int maxStack) {
        return Math.min(limits.get(inv)[slot], maxStack);
    }

    private static int inv(long e) { return (int) (e >>> 32); }
    private static int slot(long e) { return (int) e; }

    /** Count of this kind held per member. */
    private Int2IntOpenHashMap held(LongArrayList h) {
        var m = new Int2IntOpenHashMap();
        for (int i = 0; i < h.size(); i++) {
            long e = h.getLong(i);
            int c = counts.get(inv(e))[slot(e)];
            // Only positive counts are recorded, so a member holding none is absent and reads as
            // 0.
            if (c > 0) m.addTo(inv(e), c);
        }
        return m;
    }

    /** @return {home inv, tier}; tier 0 when nothing can host the kind */
    private int[] pickHome(int key, Int2IntOpenHashMap held) {
        // Tier 1: a labelled member whose label names the kind and that accepts it.
        int best = -1;
        for (int i = 0; i < labelledInvs.size(); i++) {
            int inv = labelledInvs.getInt(i);
            if (!rules.labelled(inv, key) || !rules.canInsert(inv, key)) continue;
            if (betterTier12(inv, best, held)) best = inv;
        }
        // Tier 2 is consulted only when no labelled member qualifies.
        if (best >= 0) return new int[] {best, 1};

        // Tier 2: an allow-filtered member whose filter names the kind.
        for (int i = 0; i < filteredInvs.size(); i++) {
            int inv = filteredInvs.getInt(i);
            if (!rules.filtered(inv, key) || !rules.canInsert(inv, key)) continue;
            if (betterTier12(inv, best, held)) best = inv;
        }
        if (best >= 0) return new int[] {best, 2};

        // Tier 3: the holder ranked by how much of the kind it holds, then
        // priority, then position.
        ObjectIterator<Int2IntMap.Entry> it = held.int2IntEntrySet().fastIterator();
        while (it.hasNext()) {
            var e = it.next();
            int inv = e.getIntKey();
            if (!rules.canInsert(inv, key)) continue;
            // Only current holders are tier-3 candidates. Amount held ranks before priority here.
            if (best < 0 || better(e.getIntValue(), inv, held.get(best), best, false)) best = inv;
        }
        return best >= 0 ? new int[] {best, 3} : new int[] {-1, 0};
    }

    /** Tier-1/2 ordering: priority, then what the member already holds. */
    private boolean betterTier12(int inv, int best, Int2IntOpenHashMap held) {
        if (best < 0) return true;
        // held.get returns 0 for a member that holds none of the kind.
        return better(held.get(inv), inv, held.get(best), best, true);
    }

    /** Deterministic comparison, ending on position and index. */
    private boolean better(int heldA, int a, int heldB, int b, boolean priorityFirst) {
        int pa = rules.priority(a), pb = rules.priority(b);
        if (priorityFirst) {
            if (pa != pb) return pa > pb;
            if (heldA != heldB) return heldA > heldB;
        } else {
            if (heldA != heldB) return heldA > heldB;
            if (pa != pb) return pa > pb;
        }
        long ka = rules.posKey(a), kb = rules.posKey(b);
        // On a tie, the lower position key wins, then the lower index.
        if (ka != kb) return ka < kb;
        return a < b;
    }

    private int planKey(int key) {
        LongArrayList h = holders.get(key);
        if (h == null || h.isEmpty()) return 1;
        int work = h.size() + labelledInvs.size() + filteredInvs.size();

        // The key's stack cap is item data, uniform across the key's holders.
        int maxStack = Math.max(1, rules.maxStack(key));

        var held = held(h);
        int[] home = pickHome(key, held);
        // -1 is stored when no tier found a home.
        homes.put(key, home[0]);

        // ---- merging ----
        if (maxStack > 1) {
            for (int i = 0, j; i < h.size(); i = j) {
                int inv = inv(h.getLong(i));
                // Finds the end of this member's contiguous run of handles.
                for (j = i; j < h.size() && inv(h.getLong(j)) == inv; j++);
                // Merging needs at least two slots, and the member must be allowed both to give
                // and to take the kind.
                if (j - i < 2 || !rules.canExtract(inv, key) || !rules.canInsert(inv, key)) continue;
                work += (j - i) * 2;
                merge(key, inv, h, i, j, maxStack);
                // Hitting the cap mid-merge skips consolidation for this key. The next step then
                // ends the pass.
                if (moves.size() >= moveCap) {
                    truncated = true;
                    return work;
                }
            }
        }

        // ---- consolidation ----
        int hm = home[0];
        if (hm < 0) return work;

        // A labelled or filtered home takes the kind from any holder; a tier-3
        // home only from holders whose priority does not exceed its own.
        boolean labelledOrFiltered = home[1] <= 2;
        int homePrio = rules.priority(hm);

        LongArrayList src = new LongArrayList();
        int partialRoom = 0; // room in the home's own partial stacks
        for (int i = 0; i < h.size(); i++) {
            long e = h.getLong(i);
            int inv = inv(e), s = slot(e);
            int c = counts.get(inv)[s];
            if (c <= 0) continue;
            if (inv == hm) {
                // Counts already reflect merging. For example, cap 64 holding 40 adds 24.
                partialRoom += Math.max(0, capOf(inv, s, maxStack) - c);
            } else if (rules.canExtract(inv, key)
                && (labelledOrFiltered || rules.priority(inv) <= homePrio)) {
                src.add(e);
            }
        }
        if (src.isEmpty()) return work;
        work += src.size();

        // Smallest stacks first, then lower priority, then position.
        long[] order = src.toLongArray();
        // Taking small stacks first frees the most slots for the room available.
        LongArrays.quickSort(order, (x, y) -> {
            int cx = counts.get(inv(x))[slot(x)], cy = counts.get(inv(y))[slot(y)];
            if (cx != cy) return Integer.compare(cx, cy);
            int px = rules.priority(inv(x)), py = rules.priority(inv(y));
            if (px != py) return Integer.compare(px, py);
            int c1 = Long.compare(rules.posKey(inv(x)), rules.posKey(inv(y)));
            if (c1 != 0) return c1;
            c1 = Integer.compare(inv(x), inv(y));
            return c1 != 0 ? c1 : Integer.compare(slot(x), slot(y));
        });

        // The empty-slot room is clamped by the item's stack cap.
        int ecap = Math.min(emptyLimit.getInt(hm), maxStack);
        int openRoom = 0; // room left in the last empty slot taken

        for (long e : order) {
            int inv = inv(e), s = slot(e);
            int c = counts.get(inv)[s];
            // Computed as a long so that many empty slots times ecap cannot overflow. For example,
            // partial 10, open 0 and 2 empty slots at 64 give 138.
            long room = (long) partialRoom + openRoom + (long) empty.getInt(hm) * ecap;
            // Sources skipped because of the cap are not counted as noRoom.
            if (room <= 0 || moves.size() >= moveCap) {
                if (room <= 0) noRoom += c;
                else truncated = true;
                continue;
            }
            int a = (int) Math.min(c, room);
            moves.add(new Move(inv, s, key, a, hm, -1));
            int rest = a;
            // Fill partial stacks, then opened room, then empty slots.
            int p = Math.min(rest, partialRoom); partialRoom -= p; rest -= p;
            p = Math.min(rest, openRoom); openRoom -= p; rest -= p;
            // Each slot opened is filled to ecap unless rest runs out, so only the last one can
            // leave openRoom. For example, rest 100 with ecap 64 opens two slots and leaves
            // openRoom 28.
            while (rest > 0 && empty.getInt(hm) > 0) {
                empty.set(hm, empty.getInt(hm) - 1);
                freed--; // an empty slot became a destination
                int take = Math.min(rest, ecap);
                openRoom = ecap - take;
                rest -= take;
            }
            // Emptying the source slot raises freed, so freed is net: slots emptied minus empty
            // slots filled.
            take(inv, s, a);
            if (a < c) noRoom += c - a;
        }
        return work;
    }

    /**
     * Merge-in-place for one member, two pointers: the fullest partial stacks fill
     * from the emptiest. [from..to) is this key's slots inside this member.
     */
    private void merge(int key, int inv, LongArrayList h, int from, int to, int maxStack) {
        int[] c = counts.get(inv);
        IntArrayList partial = new IntArrayList();
        for (int i = from; i < to; i++) {
            int s = slot(h.getLong(i));
            if (c[s] > 0 && c[s] < capOf(inv, s, maxStack)) partial.add(s);
        }
        if (partial.size() < 2) return; // fewer than two partial stacks: nothing to merge
        int[] b = partial.toIntArray();
        // Fullest first; ties go to the lower slot, so the order is deterministic.
        IntArrays.quickSort(b, (x, y) -> c[x] != c[y] ? Integer.compare(c[y], c[x]) : Integer.compare(x, y));

        int lo = 0, hi = b.length - 1; // lo = fullest destination, hi = emptiest source
        while (lo < hi && moves.size() < moveCap) {
            int dst = b[lo], src = b[hi];
            int room = capOf(inv, dst, maxStack) - c[dst];
            // A destination with no room is passed over.
            if (room <= 0) { lo++; continue; }
            int a = Math.min(room, c[src]);
            moves.add(new Move(inv, src, key, a, inv, dst));
            c[dst] += a;
            take(inv, src, a);
            // Both pointers may advance in one round.
            if (c[src] <= 0) hi--;
            if (c[dst] >= capOf(inv, dst, maxStack)) lo++;
        }
    }

    private void take(int inv, int slot, int a) {
        int[] c = counts.get(inv);
        c[slot] -= a;
        // An emptied slot loses its key and counts as empty again for later keys.
        if (c[slot] <= 0) {
            c[slot] = 0;
            keys.get(inv)[slot] = -1;
            empty.set(inv, empty.getInt(inv) + 1);
            freed++;
        }
    }
}
