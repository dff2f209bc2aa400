/*
 * Base block entity for filter blocks that pull items from the inventory behind them. Each server
 * tick, updateServer derives the source and front positions from FACING, counts down the cooldown
 * and asks claimRun and prepare whether to run. Next, attempt compares the source change counter,
 * the target change counter and the filter version with those of the last search to decide whether
 * a pass is worth doing. Subclasses implement operate and may use extractBatch, which continues
 * scanning after the stored resume slot. The filter, the exact flag and the power state persist to
 * NBT, and the status is cached for five ticks.
 */
package com.dalvovik.storage.block.entity;

import com.dalvovik.storage.Config;
import com.dalvovik.storage.StorageMod;
import com.dalvovik.storage.block.AbstractFilterBlock;
import com.dalvovik.storage.doctor.INetworkMember;
import com.dalvovik.storage.doctor.NetworkDoctor;
import com.dalvovik.storage.doctor.NetworkStats;
import com.dalvovik.storage.inventory.IInventoryAccess;
import com.dalvovik.storage.inventory.InventorySlot;
import com.dalvovik.storage.inventory.NetworkInventory;
import com.dalvovik.storage.inventory.filter.GhostFilter;
import com.dalvovik.storage.inventory.filter.ItemPredicate;
import com.dalvovik.storage.item.IItemFilter;
import com.dalvovik.storage.platform.PlatformBlockEntity;
import com.dalvovik.storage.util.BlockFaceReference;
import com.dalvovik.storage.util.FilterAmount;
import com.dalvovik.storage.util.FilterBlockLogic;
import com.dalvovik.storage.util.FilterBlockStatus;
import com.dalvovik.storage.util.HopperLogic;
import com.dalvovik.storage.util.TickerUtil;

import net.minecraft.class_1264;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_3908;
import net.minecraft.class_7225;

/**
 * Shared machinery of the filter blocks: the configuration, the source
 * cache, the cooldown and the batch extraction from the source inventory.
 */
public abstract class AbstractFilterBlockEntity extends PlatformBlockEntity implements TickerUtil.TickableServer, class_3908,
        INetworkMember {
    public static final String FILTER_TAG = "Filter";
    public static final String EXACT_TAG = "Exact";
    public static final String POWERED_TAG = "Powered";
    /**
     * This caps the slots examined per extractBatch call, so each pass over a large inventory
     * costs bounded work; later calls continue from the resume slot.
     */
    protected static final int MAX_SLOT_VISITS = 256;
    /**
     * Ticks between recomputes of the cached status.
     */
    private static final int STATUS_TICKS = 5;

    /**
     * Caches access to the inventory at sourcePos, and updatePositions re-points it whenever the
     * facing changes.
     */
    protected final NetworkInventory sourceCache = new NetworkInventory();
    /**
     * Each ghost entry becomes a predicate through createEntryFilter, which yields null unless the
     * entry's item is an IItemFilter.
     */
    protected final GhostFilter filter = new GhostFilter(this::createEntryFilter);

    /**
     * sourcePos lies behind the block, opposite the facing, and frontPos lies in front of it; both
     * stay null until updatePositions runs on the server.
     */
    protected class_2338 sourcePos;
    protected class_2338 frontPos;
    private class_2350 facing;

    private boolean wasPowered;
    /**
     * Decremented once per tick in updateServer; while it is positive and the subclass waits for
     * cooldown, no pass runs.
     */
    private int cooldown;

    /**
     * Set after a pass that moved nothing while source, target and filter
     * stayed unchanged; passes are skipped until one of them changes or the
     * idle recheck is due.
     */
    private boolean idle;
    /**
     * These hold the source counter, target counter and filter version recorded when a fresh
     * search began; attempt compares against them to decide idleness.
     */
    private long passSource;
    private long passTarget;
    private long passFilter;
    private long idleSince;
    /**
     * Source slot after which the next search continues.
     */
    private InventorySlot resume;

    private FilterBlockStatus status = FilterBlockStatus.RUNNING;
    private long statusTime = Long.MIN_VALUE;

    protected AbstractFilterBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }

    @Override
    public void method_11007(class_2487 compound, class_7225.class_7874 provider) {
        super.method_11007(compound, provider);
        compound.method_10566(FILTER_TAG, filter.save(provider));
        compound.method_10556(EXACT_TAG, filter.isExact());
        compound.method_10556(POWERED_TAG, wasPowered);
    }

    @Override
    public void method_11014(class_2487 nbtIn, class_7225.class_7874 provider) {
        super.method_11014(nbtIn, provider);
        // Type 10 selects compound entries in the list. resetSearch then drops the idle state and
        // the resume slot, so the next tick starts a fresh search.
        filter.load(nbtIn.method_10554(FILTER_TAG, 10), provider);
        filter.setExact(nbtIn.method_10577(EXACT_TAG));
        // Restoring wasPowered stops onRedstoneUpdate from reporting a change after a reload when
        // the power level is unchanged.
        wasPowered = nbtIn.method_10577(POWERED_TAG);
        resetSearch();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (updatePositions()) {
            NetworkDoctor.track(this);
        }
    }

    @Override
    public boolean isOnNetwork(NetworkStats network) {
        // Resolves the source through the cache and compares its stats object by identity with the
        // given network.
        if (network == null || !updatePositions()) {
            return false;
        }
        return NetworkDoctor.statsOf(sourceCache.getAccess(field_11863, sourcePos)) == network;
    }

    /**
     * After a block move or rotation the cached source is stale; both sides are
     * re-derived and it is re-resolved from the face inventory.
     *
     * @return whether the block is on the server and has a facing, so the
     * positions are usable.
     */
    protected boolean updatePositions() {
        if (field_11863 == null || field_11863.field_9236) {
            return false;
        }
        class_2680 state = method_11010();
        if (!state.method_28498(AbstractFilterBlock.FACING)) {
            return false;
        }
        class_2350 facing = state.method_11654(AbstractFilterBlock.FACING);
        // Work is done only when the facing changed or the positions were never set. Example: a
        // block facing north gets frontPos one block north and sourcePos one block south.
        if (facing != this.facing || sourcePos == null || frontPos == null) {
            this.facing = facing;
            frontPos = field_11867.method_10093(facing);
            sourcePos = field_11867.method_10093(facing.method_10153());
            sourceCache.onLoad(field_11863, sourcePos, facing, this);
            // Moving the source marks the filter dirty and restarts the search, because entry
            // predicates were built against the old facing and the resume slot points into the old
            // inventory.
            onPositionsChanged();
        }
        return true;
    }

    protected void onPositionsChanged() {
        filter.markDirty();
        resetSearch();
    }

    protected class_2350 getFacing() {
        return facing;
    }

    private ItemPredicate createEntryFilter(class_1799 stack) {
        if (field_11863 == null || facing == null) {
            return null;
        }
        return stack.method_7909() instanceof IItemFilter filterItem
                ? filterItem.createFilter(BlockFaceReference.touching(field_11863, field_11867, facing), stack)
                : null;
    }

    protected void resetSearch() {
        idle = false;
        // A stored resume slot would point into the previous search, so clearing it makes the next
        // pass begin without one.
        resume = null;
        // forces the status to be recomputed
        statusTime = Long.MIN_VALUE;
    }

    public boolean isIdle() {
        return idle;
    }

    public GhostFilter getFilter() {
        return filter;
    }

    public void setFilterStack(int slot, class_1799 stack) {
        filter.setStack(slot, stack);
        resetSearch();
        method_5431();
    }

    public void setExact(boolean exact) {
        filter.setExact(exact);
        resetSearch();
        method_5431();
    }

    public void onRedstoneUpdate(boolean powered) {
        // The edge is computed from the old value before wasPowered is overwritten; an unchanged
        // state leaves everything untouched.
        boolean rising = HopperLogic.isRisingEdge(wasPowered, powered);
        if (wasPowered != powered) {
            wasPowered = powered;
            statusTime = Long.MIN_VALUE;
            method_5431();
            onPowerChanged(rising);
        }
    }

    /**
     * Called when the redstone power state changes.
     *
     * @param rising whether the change is a rising edge.
     */
    protected void onPowerChanged(boolean rising) {
    }

    public boolean isPowered() {
        return wasPowered;
    }

    private static int cooldownTicks() {
        return FilterBlockLogic.clampCooldown(Config.get().filterBlockCooldown);
    }

    @Override
    public void updateServer() {
        if (!updatePositions()) {
            return;
        }
        // When the subclass does not wait for cooldown, the counter still decrements but never
        // blocks the pass.
        boolean throttled = waitsForCooldown();
        if (cooldown > 0) {
            cooldown--;
            if (throttled) {
                return;
            }
        }
        // Both checks come before the cooldown is rearmed, so a refused run or an empty filter
        // spends no cooldown.
        if (!claimRun() || filter.isEmpty()) {
            return;
        }
        if (throttled) {
            // The cooldown is rearmed before the source is checked, so a pass that finds no valid
            // source or fails prepare still waits out the cooldown.
            cooldown = FilterBlockLogic.cooldownAfterOperation(cooldownTicks());
        }
        IInventoryAccess source = sourceCache.getAccess(field_11863, sourcePos);
        if (!sourceCache.isValid() || !prepare()) {
            return;
        }
        NetworkStats stats = doctorStatsOf(source);
        long start = NetworkDoctor.begin(stats);
        try {
            attempt(source);
        } finally {
            NetworkDoctor.end(stats, field_11863.method_8510(), start);
        }
    }

    /**
     * Skips the pass while idle and nothing changed, otherwise operates and
     * updates the idle state.
     */
    private void attempt(IInventoryAccess source) {
        IInventoryAccess.IInventoryChangeTracker tracker = source.tracker();
        long sourceChange = tracker.getChangeTracker(field_11863);
        long targetChange = targetChange();
        filter.updateState();
        long filterVersion = filter.stateVersion();
        long now = field_11863.method_8510();

        // While idle, a pass runs only if a counter or the filter version moved, or the recheck
        // interval elapsed. Example: recheck 20 and idleSince 100, so nothing runs at tick 119 and
        // the pass runs at tick 120. The check now < idleSince covers a clock that went backwards,
        // and a recheck of 0 never wakes the block on time alone.
        if (idle) {
            int recheck = idleRecheckTicks();
            boolean due = recheck > 0 && (now - idleSince >= recheck || now < idleSince);
            if (due
                    || sourceChange != passSource
                    || targetChange != passTarget
                    || filterVersion != passFilter
                    // an unknown filter state never stays idle
                    || filterVersion == Long.MIN_VALUE) {
                idle = false;
            } else {
                return;
            }
        }
        // a changed filter invalidates the resume slot
        if (filterVersion != passFilter) {
            resume = null;
        }
        // Baselines are taken only at the start of a fresh search; a continuing search keeps its
        // starting values, so changes during it prevent idling.
        if (resume == null) {
            passSource = sourceChange;
            passTarget = targetChange;
            passFilter = filterVersion;
        }
        boolean worked = operate(source, tracker);
        // The block becomes idle only if nothing moved, no search remains to continue, and nothing
        // has changed since the search began.
        idle = !worked && resume == null
                && sourceChange == passSource
                && targetChange == passTarget
                && filterVersion == passFilter;
        if (idle) {
            idleSince = now;
        }
    }

    protected int idleRecheckTicks() {
        return 0;
    }

    protected boolean waitsForCooldown() {
        return true;
    }

    /**
     * Whether this block may run this tick.
     */
    protected abstract boolean claimRun();

    /**
     * Checked before every operation attempt.
     */
    protected boolean prepare() {
        return true;
    }

    /**
     * A constant 0 means target changes never wake an idle block unless a subclass overrides this.
     */
    protected long targetChange() {
        return 0;
    }

    protected NetworkStats doctorStatsOf(IInventoryAccess source) {
        return NetworkDoctor.statsOf(source);
    }

    protected abstract boolean operate(IInventoryAccess source, IInventoryAccess.IInventoryChangeTracker tracker);

    /**
     * Returns the resume slot and clears it.
     */
    protected InventorySlot takeResume() {
        InventorySlot slot = resume;
        resume = null;
        return slot;
    }

    /**
     * Remembers the slot after which the next search continues.
     */
    protected void setResume(InventorySlot slot) {
        resume = slot;
    }

    /**
     * Extracts one batch of matching, stackable items from the source,
     * visiting at most {@link #MAX_SLOT_VISITS} slots.
     */
    protected class_1799 extractBatch(IInventoryAccess source, IInventoryAccess.IInventoryChangeTracker tt,
                                    FilterAmount amount) {
        // Consumes the stored resume slot; it is set again only when this call exhausts the visit
        // limit with an empty batch.
        InventorySlot slot = takeResume();
        class_1799 batch = class_1799.field_8037;
        // The first matching stack fixes max, which FilterBlockLogic.batchSize derives from the
        // amount and that stack's maximum count.
        int max = 1;
        for (int visits = 0; visits < MAX_SLOT_VISITS; visits++) {
            slot = tt.findSlotAfter(slot, filter, false, false);
            if (slot == null) {
                return batch;
            }
            class_1799 cur = slot.getStack();
            if (cur.method_7960() || !filter.test(cur)) {
                continue;
            }
            if (batch.method_7960()) {
                max = FilterBlockLogic.batchSize(amount, cur.method_7914());
            } else if (!class_1799.method_31577(batch, cur)) {
                continue;
            }
            // reference copy to verify what was actually extracted
            class_1799 ref = cur.method_46651(1);
            // Only the missing amount is requested. Example: with max 16 and a batch holding 10,
            // at most 6 are taken from this slot.
            class_1799 ex = slot.extract(max - batch.method_7947());
            if (ex.method_7960()) {
                continue;
            }
            // If the slot yielded something other than what it showed, that stack goes back to the
            // source and is not counted.
            if (!class_1799.method_31577(ex, ref)) {
                giveBack(source, ex);
                continue;
            }
            if (batch.method_7960()) {
                batch = ex;
            } else {
                batch.method_7933(ex.method_7947());
            }
            if (batch.method_7947() >= max) {
                return batch;
            }
        }
        // Only a fruitless scan cut off by the visit limit stores its last slot, so the next call
        // continues after it instead of revisiting the same slots.
        if (batch.method_7960()) {
            setResume(slot);
        }
        return batch;
    }

    /**
     * Whatever nobody accepts any more is cast back into the inventory,
     * at worst dropped.
     */
    protected void giveBack(IInventoryAccess source, class_1799 stack) {
        class_1799 rest = source.pushStack(stack);
        if (!rest.method_7960()) {
            dropAtBlock(rest);
        }
    }

    /**
     * The last resort when an item finds no accepting inventory in hand
     * any more.
     */
    protected void dropAtBlock(class_1799 stack) {
        if (stack.method_7960() || field_11863 == null) {
            return;
        }
        StorageMod.LOGGER.warn("{} at {}: could not put {} back, dropping it",
                getMenuKey(), field_11867, stack);
        class_1264.method_5449(field_11863, field_11867.method_10263() + 0.5,
                field_11867.method_10264() + 0.5, field_11867.method_10260() + 0.5, stack);
    }

    public FilterBlockStatus getStatus() {
        if (field_11863 == null || !updatePositions()) {
            return FilterBlockStatus.RUNNING;
        }
        long now = field_11863.method_8510();
        // The cached status is reused for STATUS_TICKS. Example: if it was computed at tick 100,
        // calls at ticks 101 to 104 reuse it and tick 105 recomputes; a clock that went backwards
        // also forces a recompute.
        if (statusTime == Long.MIN_VALUE || now - statusTime >= STATUS_TICKS || now < statusTime) {
            statusTime = now;
            status = computeStatus();
        }
        return status;
    }

    private FilterBlockStatus computeStatus() {
        // The checks run in a fixed order, so a blocking subclass state hides a missing source,
        // target or filter.
        FilterBlockStatus blocked = blockedStatus();
        if (blocked != null) {
            return blocked;
        }
        sourceCache.getAccess(field_11863, sourcePos);
        if (!sourceCache.isValid()) {
            return FilterBlockStatus.NO_SOURCE;
        }
        if (!hasTarget()) {
            return FilterBlockStatus.NO_TARGET;
        }
        if (filter.isEmpty()) {
            return FilterBlockStatus.NO_FILTER;
        }
        return FilterBlockStatus.RUNNING;
    }

    /**
     * The blocking status, or null when nothing blocks the run.
     */
    protected abstract FilterBlockStatus blockedStatus();

    protected boolean hasTarget() {
        return true;
    }

    protected abstract String getMenuKey();

    @Override
    public class_2561 method_5476() {
        return class_2561.method_43471("menu.simple_storage_remastered." + getMenuKey());
    }

    public boolean stillValid(class_1657 player) {
        if (field_11863.method_8321(field_11867) != this) {
            return false;
        }
        // 64.0 is a squared distance, so the player must stay within 8 blocks of the block centre.
        return !(player.method_5649(field_11867.method_10263() + 0.5, field_11867.method_10264() + 0.5,
                field_11867.method_10260() + 0.5) > 64.0);
    }
}
