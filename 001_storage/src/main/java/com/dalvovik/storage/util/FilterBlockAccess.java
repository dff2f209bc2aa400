package com.dalvovik.storage.util;

import com.dalvovik.storage.block.IInventoryCable;
import com.dalvovik.storage.doctor.NetworkDoctor;
import com.dalvovik.storage.doctor.NetworkStats;
import com.dalvovik.storage.tile.AbstractFilterBlockEntity;
import com.dalvovik.storage.tile.AbstractInventoryCableConnectorBlockEntity;
import com.dalvovik.storage.tile.InventoryConnectorBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * Storage access for one side of a filter block: resolves the handler behind
 * an endpoint (directly or through a cable connector) and moves items through it.
 */
public final class FilterBlockAccess {
    /** Re-lookup interval while a connector is cached, in ticks. */
    private static final int HEARTBEAT = 100;
    /** Re-lookup interval while no connector was found, in ticks. */
    private static final int RETRY = 20;
    /** Result of a move when the target took nothing. */
    private static final int NO_ROOM = -1;

    /** Receives items the storage could not take back. */
    private final Consumer<ItemStack> overflow;


    private Level level;
    private BlockPos self;
    private BlockPos pos;
    private Direction side;
    private BlockEntity connector;
    /** Connector lookup cache state. */
    private boolean lookedUp;
    private long lookupTime;
    private long lookupGeneration;
    private IItemHandler storage;

    /** Private snapshot for the non-merged case (direct handler / single
     * endpoint). When the storage is a {@link MergedStorage} its own snapshot
     * is used instead. */
    private StorageSnapshot own;
    /** The snapshot object and version as of {@link #markSeen()}. A different
     * snapshot object always counts as a change. */
    private StorageSnapshot seen;
    private long seenVersion;
    private int seenSlots;

    /**
     * Whether the last {@link #moveTo}/{@link #extractTo} met a target that
     * took nothing.
     */
    private boolean refused;
    /** Scratch list for {@link #changedFor}. */
    private final List<ItemKey> changed = new ArrayList<>();

    public FilterBlockAccess(Consumer<ItemStack> overflow) {
        this.overflow = overflow;
    }

    /**
     * Points this access at an endpoint on the given level.
     *
     * <p>Does not resolve the storage; {@link #resolve} does that.
     *
     * @param self the filter block
     * @param side the face used to find a direct handler, or {@code null}
     */
    public void bind(Level level, BlockPos self, BlockPos pos, Direction side) {
        this.level = level;
        this.self = self;
        this.pos = pos;
        this.side = side;
        // The handler and snapshots belong to the previous binding.
        storage = null;
        own = null;
        seen = null;
        invalidate();
    }

    /**
     * Forgets the cached connector lookup: the next {@link #resolve}
     * re-finds the connector.
     */
    public void invalidate() {
        // The storage is left alone; resolve() replaces it.
        lookedUp = false;
        connector = null;
    }

    /**
     * Re-finds the storage behind the endpoint, reusing a cached connector
     * lookup until the network changes or the lookup ages out, and says whether
     * there is storage to use.
     */
    public boolean resolve() {
        this.storage = null;
        // Clearing first means every early return leaves no handler from an earlier call.
        if (level == null || !level.m_46749_(pos)) {
            return false;
        }
        if (level.m_8055_(pos).m_60734_() instanceof IInventoryCable) {
            long now = level.m_46467_();
            long generation = NetworkChanges.get();
            // A negative age means the clock is earlier than the recorded lookup; that forces a
            // redo too.
            long age = now - lookupTime;
            // The lookup is redone when the network changed, the cached
            // connector was removed, or the lookup aged out.
            boolean stale = !lookedUp || generation != lookupGeneration || age < 0
                    || (connector != null ? connector.m_58901_() || age >= HEARTBEAT : age >= RETRY);
            if (stale) {
                // A null result is cached as well, so a cable with no connector is not searched on
                // every call.
                lookedUp = true;
                lookupTime = now;
                lookupGeneration = generation;
                connector = AbstractFilterBlockEntity.findConnector(level, self, pos);
            }
            // The connector's position gets the same level check as the endpoint. If it fails,
            // this call has no storage but the cached lookup is kept.
            if (connector != null && level.m_46749_(connector.m_58899_())) {
                // Any connector other than InventoryConnectorBlockEntity is cast, so findConnector
                // must only return these two kinds.
                this.storage = connector instanceof InventoryConnectorBlockEntity inv
                    ? inv.getNetworkStorage()
                    : ((AbstractInventoryCableConnectorBlockEntity) connector).getLinkStorage();
            }
            return storage != null;
        }
        // A non-cable endpoint drops the connector cache, so a cable placed here later starts with
        // a fresh lookup.
        invalidate();
        this.storage = ItemHandlers.find(level, pos, side);
        return storage != null;
    }

    /** Network statistics for the current storage. */
    public NetworkStats stats() {
        return NetworkDoctor.statsOf(storage);
    }

    /** The snapshot for the current storage: the merged storage's own, else a
     * private one created lazily. */
    private StorageSnapshot snapshot() {
        // A merged storage shares one snapshot among its users. Identity against seen therefore
        // also tells when the storage behind this access was swapped.
        if (storage instanceof MergedStorage merged) {
            return merged.getSnapshot();
        }
        if (own == null) {
            own = new StorageSnapshot();
        }
        return own;
    }

    /**
     * Takes a fresh snapshot of the storage and records it as seen.
     */
    public void markSeen() {
        StorageSnapshot snap = snapshot();
        // Invalidated before the refresh so the recorded version and slot count come from a new
        // scan.
        snap.invalidate();
        snap.refresh(storage, level.m_46467_(), 1);
        seen = snap;
        seenVersion = snap.getVersion();
        seenSlots = snap.getSlotCount();
    }

    /**
     * Whether the storage state observed since {@link #markSeen()} differs now.
     * A different snapshot object than the one seen always counts as a change.
     *
     * @param maxAgeTicks freshness tolerance for the refresh
     */
    public boolean changed(int maxAgeTicks) {
        StorageSnapshot snap = snapshot();
        // Also true before any markSeen and after bind, where seen is null.
        if (snap != seen) {
            return true;
        }
        snap.refresh(storage, level.m_46467_(), maxAgeTicks);
        return snap.getVersion() != seenVersion || snap.getSlotCount() != seenSlots;
    }

    /**
     * Like {@link #changed} but only a change for an item matching
     * {@code filter} counts, using the snapshot's change record when possible.
     */
    public boolean changedFor(GhostFilter filter, int maxAgeTicks) {
        StorageSnapshot snap = snapshot();
        if (snap != seen) {
            return true;
        }
        snap.refresh(storage, level.m_46467_(), maxAgeTicks);
        long version = snap.getVersion();
        if (version == seenVersion) {
            return false;
        }
        // When the change record no longer reaches back to seenVersion, the change cannot be
        // filtered and is reported.
        if (!snap.canDiffSince(seenVersion)) {
            return true;
        }
        changed.clear();
        snap.collectChangedSince(seenVersion, changed);
        boolean hit = false;
        for (int i = 0; i < changed.size() && !hit; i++) {
            hit = matches(filter, changed.get(i));
        }
        // Cleared again so the scratch list holds no keys between calls.
        changed.clear();
        if (!hit) {
            // Only other items changed: treat these changes as seen.
            this.seenVersion = version;
        }
        return hit;
    }

    /** Whether a changed item key passes the filter. */
    private static boolean matches(GhostFilter filter, ItemKey key) {
        if (filter.testPlain(key.getItem(), key.getTag())) {
            return true;
        }
        var filters = filter.filterEntries();
        if (filters.isEmpty()) {
            return false;
        }
        // Built once and only when there are filter entries to test it against.
        ItemStack stack = key.toStack();
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).test(stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether two stacks can stack together.
     */
    private static boolean sameType(ItemStack a, ItemStack b) {
        return ItemHandlerHelper.canItemStacksStack(a, b);
    }

    /**
     * Visitor for the non-empty slots found by the walk.
     */
    private abstract static class SlotVisitor {
        /** Returns false to stop the walk early. */
        abstract boolean visit(MergedStorage owner, IItemHandler part, ResourceKey<Level> dim,
                               IItemHandler handler, int slot, ItemStack stack);
    }

    /** Whether a part's position is known, in this level, and its chunk is
     * unloaded. */
    private boolean unloaded(MergedStorage owner, IItemHandler part, ResourceKey<Level> dim) {
        BlockPos partPos = owner.getPosition(part);
        // Only parts with a known position in this access's level can be skipped; parts elsewhere
        // are still walked.
        return partPos != null && dim == level.m_46472_() && !level.m_46749_(partPos);
    }

    /**
     * Recursive slot walk through merged, delegating and labelled handlers,
     * skipping the info handler and parts in unloaded chunks.
     */
    private boolean walk(MergedStorage owner, IItemHandler part, ResourceKey<Level> dim,
                              IItemHandler h, SlotVisitor visitor) {
        if (h == null) return true;
        if (h instanceof MergedStorage merged) {
            // A refused enter() treats this storage as having no slots and does not stop the walk.
            if (!merged.enter()) return true;
            try {
                for (int i = 0; i < merged.parts.size(); i++) {
                    IItemHandler piece = merged.parts.get(i);
                    if (piece == InfoHandler.INSTANCE) continue;
                    if (unloaded(merged, piece, dim)) continue;
                    // Leaves are reported with the innermost merged storage as owner and its
                    // direct piece as part; exclusions are keyed by that pair.
                    if (!walk(merged, piece, dim, piece, visitor)) return false;
                }
                return true;
            } finally {
                // Runs on early stop too, so every successful enter() is paired with exit().
                merged.exit();
            }
        }
        if (h instanceof ItemHandlers.Delegating delegating) {
            // Only the dimension may change through a delegate; owner and part stay those of the
            // enclosing merged storage.
            return walk(owner, part, TargetExclusion.dimensionOf(h, dim), delegating.getDelegate(), visitor);
        }
        if (h instanceof LabelledStorage labelled) {
            return walk(owner, part, dim, labelled.getBacking(), visitor);
        }
        int n = h.getSlots();
        for (int i = 0; i < n; i++) {
            ItemStack s = h.getStackInSlot(i);
            // A false from the visitor unwinds every enclosing loop and ends the whole walk.
            if (!s.m_41619_() && !visitor.visit(owner, part, dim, h, i, s)) return false;
        }
        return true;
    }

    private void walk(SlotVisitor visitor) {
        // The top level has no owner or part; the walk starts in this access's dimension.
        walk(null, null, level.m_46472_(), storage, visitor);
    }

    /** Extracts one batch of a single item type matching {@code filter}, sized
     * by {@code amount}. Returns the batch, possibly empty. */
    public ItemStack extractBatch(GhostFilter filter, FilterAmount amount) {
        Batch batchVisitor = new Batch(filter, amount);
        walk(batchVisitor);
        // Strays go back only after the walk, so re-inserted items are not met again by it.
        batchVisitor.returnStrays();
        return batchVisitor.batch;
    }

    /** Shared gather bookkeeping for {@link #extractBatch} and {@link #moveTo}. */
    private abstract class Taking extends SlotVisitor {
        /** Remainders that could not be put back into their slot, returned to
         * the storage once the walk is done. */
        private List<ItemStack> strays;
        private int visits;

        /** Whether the walk may go on gathering after one more visit. */
        boolean gathers() {
            // visits counts only calls made after a batch or type is fixed;
            // FilterBlockLogic.gathersFrom sets the cut-off.
            return FilterBlockLogic.gathersFrom(++visits);
        }

        /** Puts a stack back into its slot, keeping any remainder as a stray. */
        void putBack(IItemHandler h, int slot, ItemStack stack) {
            ItemStack rest = h.insertItem(slot, stack, false);
            if (rest.m_41619_()) {
                return;
            }
            if (strays == null) {
                strays = new ArrayList<>();
            }
            strays.add(rest);
        }

        void returnStrays() {
            if (strays == null) {
                return;
            }
            for (ItemStack s : strays) {
                giveBack(s);
            }
        }
    }

    private final class Batch extends Taking {
        private final GhostFilter filter;
        private final FilterAmount amount;
        private ItemStack batch = ItemStack.f_41583_;
        private int max = 1;
        /** Built lazily on the first matching slot. */
        private TargetExclusion machines;

        Batch(GhostFilter filter, FilterAmount amount) {
            this.filter = filter;
            this.amount = amount;
        }

        @Override
        boolean visit(MergedStorage owner, IItemHandler part, ResourceKey<Level> dim, IItemHandler h, int slot, ItemStack cur) {
            if (!batch.m_41619_() && !gathers()) return false;
            int want;
            if (batch.m_41619_()) {
                if (!filter.test(cur)) return true;
                // The first matching slot fixes both the type and the target size of the batch.
                want = FilterBlockLogic.batchSize(amount, cur.m_41741_());
            } else {
                if (!sameType(batch, cur)) return true;
                // For example, with a target of 16 and 10 taken from the first slot, the next slot
                // of the same type is asked for 6.
                want = max - batch.m_41613_();
            }
            if (machines == null) {
                // Built with no target, so only what this storage itself rules out is excluded.
                machines = TargetExclusion.forFilterBlock(
                        FilterBlockAccess.this.storage, null, FilterBlockAccess.this.level, null);
            }
            if (machines.excludes(owner, part, dim)) {
                return true;
            }
            // The one-item copy is taken before extracting because the slot's stack may change
            // with the extraction.
            ItemStack ref = cur.m_255036_(1);
            ItemStack ex = h.extractItem(slot, want, false);
            if (ex.m_41619_()) return true;
            // The slot yielded a different type than it showed; the items go back rather than into
            // the batch.
            if (!sameType(ex, ref)) {
                putBack(h, slot, ex);
                return true;
            }
            if (batch.m_41619_()) {
                batch = ex;
                max = want;
            } else {
                batch.m_41769_(ex.m_41613_());
            }
            // The walk stops as soon as the batch reaches its fixed size.
            return batch.m_41613_() < max;
        }
    }

    /**
     * Gives items back to the storage; what it cannot take goes to the overflow.
     */
    public void giveBack(ItemStack stack) {
        if (stack.m_41619_()) {
            return;
        }
        ItemStack rest = ItemHandlers.insert(storage, stack, false);
        if (!rest.m_41619_()) {
            overflow.accept(rest);
        }
    }

    /**
     * Moves matching items of a single type from this storage to
     * {@code target}, sized by {@code amount} and at most {@code room},
     * skipping slots the exclusion towards {@code target} rules out.
     *
     * @return count moved, 0 when nothing matched or the target accepted nothing
     */
    public int moveTo(FilterBlockAccess target, GhostFilter filter, FilterAmount amount, int room) {
        // Reset on each call, so wasRefused reports only the latest move.
        this.refused = false;
        return transfer(new Move(target, filter, amount, room, false));
    }

    /**
     * Like {@link #moveTo} but without a room cap and without skipping slots of
     * this storage; the exclusion is applied to the insert into {@code target}
     * instead.
     */
    public int extractTo(FilterBlockAccess target, GhostFilter filter, FilterAmount amount) {
        this.refused = false;
        // With Integer.MAX_VALUE as room, only the batch size limits the first take.
        return transfer(new Move(target, filter, amount, Integer.MAX_VALUE, true));
    }

    private int transfer(Move move) {
        walk(move);
        move.returnStrays();
        return move.moved;
    }

    private final class Move extends Taking {
        private final FilterBlockAccess target;
        private final GhostFilter filter;
        private final FilterAmount amount;
        /** Built lazily on the first matching slot. */
        private TargetExclusion exclusion;
        private ItemStack type = ItemStack.f_41583_;
        /** Types the target was seen to refuse in full. */
        private List<ItemStack> full;
        private final int room;
        /** Whether this is an {@link #extractTo}: the exclusion then applies to
         * the insert into the target rather than to the slots walked. */
        private final boolean extracting;
        private int max = 1;
        private int moved;

        Move(FilterBlockAccess target, GhostFilter filter, FilterAmount amount, int room, boolean extracting) {
            this.target = target;
            this.filter = filter;
            this.amount = amount;
            this.room = room;
            this.extracting = extracting;
        }

        @Override
        boolean visit(MergedStorage owner, IItemHandler part, ResourceKey<Level> dim, IItemHandler h, int slot, ItemStack cur) {
            if (!type.m_41619_() && !gathers()) return false;
            if (!type.m_41619_()) {
                if (!sameType(type, cur)) return true;
            } else if (!filter.test(cur) || isFull(cur)) {
                return true;
            }
            if (exclusion == null) {
                exclusion = extracting
                        ? TargetExclusion.forFilterBlock(target.storage, FilterBlockAccess.this.storage, FilterBlockAccess.this.level, FilterBlockAccess.this.pos)
                        : FilterBlockAccess.this.exclusion(target);
                // The walk ends before any slot is taken.
                if (exclusion.isAll()) return false; // everything is excluded
            }
            // For extractTo every slot is taken from; the exclusion is passed to the insert in
            // move instead.
            if (!extracting && (exclusion.excludes(owner, part, dim) || exclusion.excludes(cur))) {
                return true;
            }
            // For example, with room 20 and a batch size of 64, a slot holding 12 moves up to 12.
            // max becomes 20 and the next slot is asked for 8.
            int want = !type.m_41619_() ? max - moved : Math.min(room, FilterBlockLogic.batchSize(amount, cur.m_41741_()));
            ItemStack ref = cur.m_255036_(1);
            int n = move(h, slot, ref, Math.min(want, cur.m_41613_()));
            if (n > 0) {
                if (type.m_41619_()) {
                    type = ref;
                    // max is the amount asked for, not the amount moved, so later slots top up to
                    // it.
                    max = want;
                }
                moved += n;
                return moved < max;
            }
            if (n == NO_ROOM) {
                // The target took none of this type.
                FilterBlockAccess.this.refused = true;
                // Once the type is fixed, a refusal means the target is full for it and the walk
                // ends.
                if (!type.m_41619_()) {
                    return false;
                }
                if (full == null) {
                    full = new ArrayList<>();
                }
                // Before a type is fixed, a refused type is skipped in later slots while other
                // types are still tried.
                full.add(ref);
            }
            return true;
        }

        private boolean isFull(ItemStack stack) {
            if (full == null) {
                return false;
            }
            for (int i = 0; i < full.size(); i++) {
                if (sameType(full.get(i), stack)) {
                    return true;
                }
            }
            return false;
        }

        /** {@link #NO_ROOM} when the target took nothing of a non-empty slot,
         * so the caller can refuse the whole type. */
        private int move(IItemHandler h, int slot, ItemStack ref, int want) {
            ItemStack simulated = h.extractItem(slot, want, true);
            // Nothing extractable is 0, not NO_ROOM, so the type is not marked full.
            if (simulated.m_41619_() || !sameType(simulated, ref)) {
                return 0;
            }
            TargetExclusion dest = extracting ? exclusion : null;
            // The room is learned by simulating the insert with the simulated extract, so the real
            // extract takes only what fits.
            int can = simulated.m_41613_() - target.insert(simulated, dest, true).m_41613_();
            if (can <= 0) {
                return NO_ROOM;
            }
            ItemStack ex = h.extractItem(slot, can, false);
            if (ex.m_41619_()) {
                return 0;
            }
            if (!sameType(ex, ref)) {
                putBack(h, slot, ex);
                return 0;
            }
            int n = ex.m_41613_();
            ItemStack rest = target.insert(ex, dest, false);
            if (!rest.m_41619_()) {
                // The real insert may take less than the simulated one. The remainder goes back to
                // its slot or, failing that, to the strays, and n counts only what the target
                // kept.
                n -= rest.m_41613_();
                putBack(h, slot, rest);
            }
            return n;
        }
    }

    /** Total count of items matching {@code filter} in this storage, stopping
     * once {@code limit} is reached or 256 matching slots were visited. */
    public long count(GhostFilter filter, long limit) {
        long[] total = {0};
        int[] visits = {0};
        walk(new SlotVisitor() {
            @Override boolean visit(MergedStorage owner, IItemHandler part, ResourceKey<Level> dim, IItemHandler h, int slot, ItemStack s) {
                if (!filter.test(s)) return true;
                total[0] += s.m_41613_();
                // The walk stops only after a slot is added, so the total can pass limit: with
                // limit 100, two slots of 64 give 128. Non-matching slots do not count toward 256.
                return total[0] < limit && ++visits[0] < 256;
            }
        });
        return total[0];
    }

    /**
     * Inserts into the storage; with an exclusion, a {@link MergedStorage} is
     * filled part by part, skipping the excluded parts.
     */
    private ItemStack insert(ItemStack stack, TargetExclusion dest, boolean simulate) {
        // Without an exclusion, or for a non-merged storage, the whole storage takes the stack.
        if (dest == null || !(storage instanceof MergedStorage merged)) {
            return ItemHandlers.insert(storage, stack, simulate);
        }
        if (!merged.enter()) {
            // A refused enter() inserts nothing, which move reports as NO_ROOM.
            return stack;
        }
        try {
            for (int i = 0; i < merged.parts.size() && !stack.m_41619_(); i++) {
                IItemHandler piece = merged.parts.get(i);
                // Only the direct parts are checked against the exclusion, in this access's
                // dimension.
                if (!dest.excludes(merged, piece, level.m_46472_())) {
                    stack = ItemHandlers.insert(piece, stack, simulate);
                }
            }
            return stack;
        } finally {
            merged.exit();
        }
    }

    /**
     * Whether the last {@link #moveTo}/{@link #extractTo} met a target that
     * took nothing.
     */
    public boolean wasRefused() {
        return refused;
    }

    /**
     * The exclusion for moving items from this storage into {@code target}.
     */
    public TargetExclusion exclusion(FilterBlockAccess target) {
        // This storage is the source; the target's level and position are used.
        return TargetExclusion.forFilterBlock(storage, target.storage, target.level, target.pos);
    }

    /**
     * Counts this storage's non-empty slots, split into
     * {@code [excluded, not excluded]} under {@code exclusion}.
     */
    public int[] countSlots(TargetExclusion exclusion) {
        int[] out = new int[2];
        // Without storage both counts are 0.
        if (storage == null) {
            return out;
        }
        walk(new SlotVisitor() {
            @Override boolean visit(MergedStorage owner, IItemHandler part, ResourceKey<Level> dim, IItemHandler h, int slot, ItemStack stack) {
                // Index 0 counts excluded slots and index 1 the rest; isAll puts every slot at 0.
                out[exclusion.isAll() || exclusion.excludes(owner, part, dim) || exclusion.excludes(stack) ? 0 : 1]++;
                return true;
            }
        });
        return out;
    }

}
