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
 * Moves one filtered batch of items per run from the network into the inventory in front of it.
 */
public class ExporterBlockEntity extends AbstractFilterBlockEntity {

    /** NBT key for the persisted {@link FilterAmount}. */
    public static final String AMOUNT_TAG = "Amount";

    /** Upper bound on the destination slots tried for a single move. */
    private static final int MAX_DEST_SLOTS = 64;

    /** Sentinel from {@link #moveInto}: the target offered no destination slot. */
    private static final int NO_ROOM = -1;

    /**
     * Multiplier for the target's slot count, so a change in slot count also changes the tracked
     * value.
     */
    private static final long SLOT_COUNT_STEP = -7046029254386353131L;

    /** Ticks to wait before rechecking a target that refused items. */
    private static final int FULL_TARGET_RECHECK_TICKS = 100;

    private final NetworkInventory targetCache = new NetworkInventory();

    private FilterAmount amount = FilterAmount.STACK;

    /** Target resolved by {@link #prepare()}. */
    private IInventoryAccess target;

    /** Set when the target refused items; slows rechecks via {@link #idleRecheckTicks()}. */
    private boolean targetRefused;

    public ExporterBlockEntity(class_2338 pos, class_2680 blockState) {
        super(Content.exporterBE.get(), pos, blockState);
    }

    @Override
    public void method_11007(class_2487 ct, class_7225.class_7874 reg) {
        super.method_11007(ct, reg);
        // Stored as the ordinal byte, so reordering FilterAmount constants changes what saved
        // worlds load.
        ct.method_10567(AMOUNT_TAG, (byte) amount.ordinal());
    }

    @Override
    public void method_11014(class_2487 ct, class_7225.class_7874 reg) {
        super.method_11014(ct, reg);
        // A missing tag or unknown id falls back to STACK.
        amount = ct.method_10545(AMOUNT_TAG)
            ? FilterAmount.byId(ct.method_10571(AMOUNT_TAG), FilterAmount.STACK)
            : FilterAmount.STACK;
    }

    /** The batch behavior currently selected in the menu. */
    public FilterAmount getAmount() {
        return amount;
    }

    /** Set the batch behavior from the menu and persist it. */
    public void setAmount(FilterAmount amount) {
        this.amount = amount;
        resetSearch();
        method_5431();
    }

    @Override
    protected void onPositionsChanged() {
        targetCache.onLoad(field_11863, frontPos, getFacing().method_10153(), this);
        // Cleared so the next prepare() resolves the new front position.
        target = null;
        super.onPositionsChanged();
    }

    @Override
    public boolean isOnNetwork(NetworkStats network) {
        if (super.isOnNetwork(network)) {
            return true;
        }
        // Also counts as on the network when the target in front belongs to it.
        if (network == null || !updatePositions()) {
            return false;
        }
        return NetworkDoctor.statsOf(targetCache.getAccess(field_11863, frontPos)) == network;
    }

    @Override
    protected boolean claimRun() {
        return FilterBlockLogic.exporterMayRun(isPowered());
    }

    @Override
    protected boolean prepare() {
        // Cleared first, so a failed prepare leaves target null.
        target = null;
        if (!field_11863.method_8477(frontPos)) {
            return false;
        }
        var access = targetCache.getAccess(field_11863, frontPos);
        if (!targetCache.isValid()) {
            return false;
        }
        target = access;
        return true;
    }

    @Override
    protected long targetChange() {
        var tt = target.tracker();
        long change = tt.getChangeTracker(field_11863);
        // Adds the slot count times a large odd constant in wrapping long arithmetic, so a resize
        // alone changes the value: 27 slots adds 27 × step, and going to 54 shifts it by another
        // 27 × step. Merged multi-inventory views skip this term.
        return (target instanceof MultiInventoryAccess)
            ? change
            : change + SLOT_COUNT_STEP * target.getSlotCount();
    }

    @Override
    protected int idleRecheckTicks() {
        return targetRefused ? FULL_TARGET_RECHECK_TICKS : 0;
    }

    @Override
    protected NetworkStats doctorStatsOf(IInventoryAccess source) {
        var stats = NetworkDoctor.statsOf(source);
        // Falls back to the target's stats when the source has none.
        return stats != null ? stats : NetworkDoctor.statsOf(target);
    }

    @Override
    protected boolean operate(IInventoryAccess source, IInventoryAccess.IInventoryChangeTracker st) {
        var tt = target.tracker();

        // Continue after the slot saved by an earlier run; a fresh walk clears the refusal flag.
        var after = takeResume();
        if (after == null) {
            targetRefused = false;
        }

        TargetExclusion exclusion = null;
        var type = class_1799.field_8037;
        List<class_1799> moveRefused = null;
        // Placeholder; set before any move is tried.
        int want = 1;
        int total = 0;
        // Source slots visited this run, bounded to cap the work per run.
        int touched = 0;

        while (touched < 256) {
            after = st.findSlotAfter(after, filter, false, false);
            if (after == null) {
                break;
            }
            // Skip slots excluded for this source and target; give up if all are.
            if (exclusion == null) {
                exclusion = TargetExclusion.of(source, target);
                if (exclusion.isAll()) {
                    return false;
                }
            }
            if (exclusion.excludes(after)) {
                // Skipped slots still use up the 256-slot budget.
                touched++;
                continue;
            }
            var maybe = after.getStack();
            if (maybe.method_7960() || !filter.test(maybe)) {
                touched++;
                continue;
            }
            // Once a type has moved, only that type is taken; before that, skip types the target refused.
            if (!type.method_7960() ? class_1799.method_31577(type, maybe)
                : !isRefused(moveRefused, maybe)) {
                var nts = maybe.method_46651(1);
                if (type.method_7960()) {
                    // The batch size comes from the first moved type's max stack size and stays
                    // fixed for the rest of the run.
                    want = FilterBlockLogic.batchSize(amount, nts.method_7914());
                }
                // Capped by both the remaining batch and what this slot holds.
                int moved = moveInto(after, nts, Math.min(want - total, maybe.method_7947()), tt);
                if (moved > 0) {
                    type = nts;
                    total += moved;
                    if (total >= want) {
                        break;
                    }
                } else if (moved == NO_ROOM) {
                    targetRefused = true; // Target has no room for this type.
                    // With a type already chosen, a refusal ends the run, since no other type may
                    // be taken.
                    if (!type.method_7960()) {
                        break;
                    }
                    if (moveRefused == null) {
                        moveRefused = new ArrayList<>();
                    }
                    moveRefused.add(nts);
                }
            }
            touched++;
        }

        // The cursor is kept only when the budget ran out with nothing moved. Any other exit
        // leaves it unset, so the next run walks from the start and clears targetRefused.
        if (touched >= 256 && total == 0) {
            // Slot budget spent without a move: park the cursor so a later run continues from here.
            setResume(after);
        }
        return total > 0;
    }

    /** True if {@code stack} is one of the item types the target has already refused this pass. */
    private static boolean isRefused(List<class_1799> refused, class_1799 stack) {
        // A null list means nothing has been refused yet.
        for (int i = 0; refused != null && i < refused.size(); i++) {
            if (class_1799.method_31577(refused.get(i), stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves up to {@code want} of {@code type}, walking the target's destination slots from
     * {@code bt}. Amounts larger than a slot's room spill to the next slot. Returns moved items, or
     * {@link #NO_ROOM} when the target offered no destination slot at all.
     */
    private int moveInto(InventorySlot from, class_1799 type, int want,
        IInventoryAccess.IInventoryChangeTracker bt) {
        int moved = 0;
        InventorySlot after = null;
        int visited = 0;
        // Each move tries at most MAX_DEST_SLOTS destination slots.
        while (moved < want && visited < MAX_DEST_SLOTS) {
            // Ask for the remaining amount.
            var nts = new StoredItemStack(type, want - moved);
            after = (after == null)
                ? bt.findSlotDest(nts)
                : bt.findSlotDestAfter(after, nts, false);
            if (after == null) {
                // NO_ROOM only when the very first lookup finds nothing. Once any destination slot
                // was tried, the partial count is returned instead, even if it is zero.
                return visited == 0 ? NO_ROOM : moved;
            }
            moved += from.transferCount(want - moved, after, this::dropAtBlock);
            visited++;
        }
        return moved;
    }

    /** A powered exporter is stopped by redstone; show that stop reason. */
    @Override
    protected FilterBlockStatus blockedStatus() {
        // Null means no blocked status.
        return isPowered() ? FilterBlockStatus.STOPPED_BY_REDSTONE : null;
    }

    @Override
    protected boolean hasTarget() {
        if (!field_11863.method_8477(frontPos)) {
            return false;
        }
        // Called only to refresh the cache; validity is read from the cache afterwards.
        targetCache.getAccess(field_11863, frontPos);
        return targetCache.isValid();
    }

    @Override
    protected String getMenuKey() {
        return "exporter";
    }

    public class_1703 createMenu(int containerId, class_1661 inventory, class_1657 player) {
        return new ExporterMenu(containerId, inventory, this);
    }
}
