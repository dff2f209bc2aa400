package com.dalvovik.storage.block.entity;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.doctor.NetworkDoctor;
import com.dalvovik.storage.doctor.NetworkStats;
import com.dalvovik.storage.inventory.IInventoryAccess;
import com.dalvovik.storage.inventory.InventorySlot;
import com.dalvovik.storage.inventory.MultiInventoryAccess;
import com.dalvovik.storage.inventory.NetworkInventory;
import com.dalvovik.storage.inventory.StoredItemStack;
import com.dalvovik.storage.inventory.TargetExclusion;
import com.dalvovik.storage.menu.ExporterMenu;
import com.dalvovik.storage.util.FilterAmount;
import com.dalvovik.storage.util.FilterBlockLogic;
import com.dalvovik.storage.util.FilterBlockStatus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_7225;

/**
 * Exports items from the storage network into the inventory in front of it.
 */
public class ExporterBlockEntity extends AbstractFilterBlockEntity {

    public static final String AMOUNT_TAG = "Amount";
    public static final String KEEP_TAG = "Keep";

    /** Upper bound of destination slots tried per source slot. */
    private static final int MAX_DEST_SLOTS = 64;
    /** Returned by {@link #moveInto} when the target accepted nothing at all. */
    private static final int NO_ROOM = -1;

    /** Multiplier that folds the target's slot count into its change value. */
    private static final long SLOT_COUNT_STEP = -7046029254386353131L;

    /** Recheck period (ticks) while {@link #targetRefused} is set. */
    private static final int REFUSED_RECHECK_TICKS = 100;

    private IInventoryAccess target;
    /** Set when the target refused the filtered items, or was already at the KEEP amount. */
    private boolean targetRefused;

    private FilterAmount amount = FilterAmount.STACK;
    private int keep = FilterBlockLogic.KEEP_DEFAULT;

    /** Cached access to the inventory in front of the exporter. */
    private final NetworkInventory targetCache = new NetworkInventory();

    public ExporterBlockEntity(class_2338 pos, class_2680 state) {
        super(Content.exporterBE.get(), pos, state);
    }

    @Override
    public void method_11007(class_2487 compound, class_7225.class_7874 registries) {
        super.method_11007(compound, registries);
        // The amount is stored as its ordinal in one byte; loading maps it back within the
        // EXPORTER set, with STACK as the fallback.
        compound.method_10567(AMOUNT_TAG, (byte) this.amount.ordinal());
        compound.method_10575(KEEP_TAG, (short) this.keep);
    }

    @Override
    public void method_11014(class_2487 nbtIn, class_7225.class_7874 registries) {
        super.method_11014(nbtIn, registries);
        this.amount = nbtIn.method_10545(AMOUNT_TAG)
                ? FilterAmount.byId(FilterAmount.EXPORTER, nbtIn.method_10571(AMOUNT_TAG), FilterAmount.STACK)
                : FilterAmount.STACK;
        // A missing Keep tag means 64, and a stored value goes through clampKeep again.
        this.keep = nbtIn.method_10545(KEEP_TAG) ? FilterBlockLogic.clampKeep(nbtIn.method_10568(KEEP_TAG)) : FilterBlockLogic.KEEP_DEFAULT;
    }

    public FilterAmount getAmount() {
        return this.amount;
    }

    public void setAmount(FilterAmount amount) {
        this.amount = amount;
        // Reset the search so the next run uses the new setting from the start.
        resetSearch();
        this.method_5431();
    }

    /** Target stock the exporter keeps filling up to; only relevant when amount is {@link FilterAmount#KEEP}. */
    public int getKeep() {
        return this.keep;
    }

    public void setKeep(int keep) {
        this.keep = FilterBlockLogic.clampKeep(keep);
        resetSearch();
        this.method_5431();
    }

    @Override
    protected void onPositionsChanged() {
        // point the cache at the block in front, accessed from the side facing us
        targetCache.onLoad(field_11863, this.frontPos, getFacing().method_10153(), this);
        // Drop the old access; prepare fetches it again from the re-pointed cache.
        this.target = null;
        super.onPositionsChanged();
    }

    @Override
    public boolean isOnNetwork(NetworkStats network) {
        if (super.isOnNetwork(network)) {
            return true;
        }
        if (network != null && updatePositions()) {
            // also on the network when the target inventory belongs to it
            return NetworkDoctor.statsOf(targetCache.getAccess(field_11863, this.frontPos)) == network;
        }
        return false;
    }

    @Override
    protected boolean claimRun() {
        return FilterBlockLogic.exporterMayRun(isPowered());
    }

    @Override
    protected boolean prepare() {
        // Cleared first, so a failed prepare leaves no stale target behind.
        this.target = null;
        // only act when the chunk in front is loaded
        if (!field_11863.method_8477(this.frontPos)) return false;
        var targetAccess = targetCache.getAccess(this.field_11863, this.frontPos);
        if (!targetCache.isValid()) return false;

        this.target = targetAccess;
        return true;
    }

    @Override
    protected long targetChange() {
        long targetChange = target.tracker().getChangeTracker(this.field_11863);
        // multi-inventory targets report their change value as is; others also fold in the slot count
        return target instanceof MultiInventoryAccess ? targetChange : targetChange + SLOT_COUNT_STEP * target.getSlotCount();
    }

    @Override
    protected int idleRecheckTicks() {
        return this.targetRefused ? REFUSED_RECHECK_TICKS : 0;
    }

    @Override
    protected NetworkStats doctorStatsOf(IInventoryAccess source) {
        var byNetwork = NetworkDoctor.statsOf(source);
        // Fall back to the target's network stats when the source has none.
        return byNetwork != null ? byNetwork : NetworkDoctor.statsOf(this.target);
    }

    @Override
    protected boolean operate(IInventoryAccess source, IInventoryAccess.IInventoryChangeTracker sourceTracker) {
        var targetTracker = target.tracker();

        // continue a walk that was cut short last time; a fresh walk clears the refusal flag
        InventorySlot resume = takeResume();
        // A fresh walk starts with the refusal flag cleared, but a resumed walk keeps it, so a
        // refusal seen before the cut still counts.
        if (resume == null) this.targetRefused = false;

        int remaining = Integer.MAX_VALUE;
        if (amount == FilterAmount.KEEP) {
            // In KEEP mode the batch is capped by the room left below keep. A value of 0 marks the
            // target as refused, so the 100-tick recheck applies.
            remaining = FilterBlockLogic.keepRoom(keep, countInTarget(targetTracker));
            if (remaining == 0) {
                this.targetRefused = true; // target already holds the KEEP amount
                return false;
            }
        }

        TargetExclusion exclusion = null;
        // the type being exported; fixed once the first items were moved
        var exportType = class_1799.field_8037;
        List<class_1799> refusedTypes = null; // types the target refused before any type was fixed
        int max = 1;
        int exportedTotal = 0;

        // bounded by visited slots, not by exports
        for (int visits = 0; ; visits++) {
            // The budget counts visited source slots, skipped ones included. The resume point is
            // saved only when nothing moved; after any export the next run starts a fresh walk.
            if (visits >= 256) {
                // out of budget: remember where to continue if nothing moved
                if (exportedTotal == 0) setResume(resume);
                break;
            }
            resume = sourceTracker.findSlotAfter(resume, filter, false, false);
            if (resume == null) break;

            // The exclusion is built only once a matching slot is found. If it excludes
            // everything, the run ends without exporting.
            if (exclusion == null) {
                exclusion = TargetExclusion.forFilterBlock(source, this.target, this.field_11863);
                if (exclusion.isAll()) return false;
            }
            if (exclusion.excludes(resume)) continue;

            var stackInSlot = resume.getStack();
            if (stackInSlot.method_7960() || !filter.test(stackInSlot)) continue;

            // Stacks are compared by item and components, not by count.
            if (!exportType.method_7960()) {
                // once a type is fixed, only that type is exported
                if (!class_1799.method_31577(exportType, stackInSlot)) continue;
            } else if (refusedTypes != null) {
                // skip types the target already refused during this run
                boolean refusedBefore = false;
                for (int i = 0; i < refusedTypes.size(); i++)
                    if (class_1799.method_31577(refusedTypes.get(i), stackInSlot)) {
                        refusedBefore = true;
                        break;
                    }
                if (refusedBefore) continue;
            }

            var candidateType = stackInSlot.method_46651(1);
            if (exportType.method_7960()) {
                // The batch limit is set only while no type is fixed, so the first successful type
                // decides it for the rest of the run. Without KEEP, remaining is Integer.MAX_VALUE
                // and only the batch size limits it.
                max = Math.min(remaining, FilterBlockLogic.batchSize(amount, candidateType.method_7914()));
            }

            // Take only what is still missing from the batch. For example, with max 16, 10 already
            // exported and 20 in the slot, take is 6.
            int take = Math.min(max - exportedTotal, stackInSlot.method_7947());
            int exported = moveInto(resume, candidateType, take, targetTracker);
            if (exported > 0) {
                exportType = candidateType;
                exportedTotal += exported;
                if (exportedTotal >= max) {
                    break;
                }
            } else if (exported == NO_ROOM) {
                this.targetRefused = true;
                if (!exportType.method_7960()) break;
                if (refusedTypes == null) refusedTypes = new ArrayList<>();
                refusedTypes.add(candidateType);
            }
        }

        return exportedTotal > 0;
    }

    /** Items already stored in target that match the export filter; counting stops once {@link #keep} is reached. */
    private long countInTarget(IInventoryAccess.IInventoryChangeTracker targetTracker) {
        long count = 0;
        InventorySlot slot = null;
        // Counting stops once keep is reached, so the result can exceed keep by part of the last
        // stack. It is also limited to 256 visited slots.
        for (int visits = 0; visits < 256 && count < this.keep; visits++) { // visit bound, not match bound
            slot = targetTracker.findSlotAfter(slot, filter, false, false);
            if (slot == null) break;

            var stackInSlot = slot.getStack();
            if (!stackInSlot.method_7960() && filter.test(stackInSlot)) count += stackInSlot.method_7947();
        }
        return count;
    }

    private int moveInto(InventorySlot from, class_1799 type, int maxCount, IInventoryAccess.IInventoryChangeTracker targetTracker) {
        int exportedTotal = 0;
        InventorySlot dest = null;

        // bounded number of destination slots per source slot
        for (int visits = 0; visits < MAX_DEST_SLOTS && exportedTotal < maxCount; visits++) {
            // Size the request to what is still left to move, so destination search sees the
            // remaining amount.
            var stack = new StoredItemStack(type, maxCount - exportedTotal);
            dest = dest == null ? targetTracker.findSlotDest(stack) : targetTracker.findSlotDestAfter(dest, stack, false);
            // NO_ROOM means that not even the first destination lookup found a slot. If the search
            // runs out later, the partial total is returned, and that total may be 0, which the
            // caller treats as neither success nor refusal.
            if (dest == null) return visits == 0 ? NO_ROOM : exportedTotal; // no destination at all = refused

            exportedTotal += from.transferCount(maxCount - exportedTotal, dest, this::dropAtBlock);
        }

        return exportedTotal;
    }

    @Override
    protected FilterBlockStatus blockedStatus() {
        return isPowered() ? FilterBlockStatus.STOPPED_BY_REDSTONE : null;
    }

    @Override
    protected boolean hasTarget() {
        // only when the chunk in front is loaded
        if (!field_11863.method_8477(this.frontPos)) return false;
        this.targetCache.getAccess(this.field_11863, this.frontPos);
        return this.targetCache.isValid();
    }

    @Override
    protected String getMenuKey() {
        return "exporter";
    }

    public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
        return new ExporterMenu(syncId, playerInventory, this);
    }
}
