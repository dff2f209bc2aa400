/*
 * Moves items from the top handler to the bottom handler, either one item per cooldown period or a
 * burst of up to amount items when a rising redstone edge queues a pulse in PULSE mode. update()
 * rebuilds the filter predicate if it is missing, then takes the pulse path through runPulse or
 * the paced path through moveOne, wrapping either in NetworkDoctor begin/end timing.
 * onRedstoneUpdate tracks the previous power level to find rising edges and sets pulsePending,
 * which needsLookup reports and onIdle clears. Filter stack, mode, amount and power level are
 * saved and loaded, but the predicate is not, so it is rebuilt from the stored stack on the next
 * update.
 */
package com.dalvovik.storage.tile;

import com.dalvovik.storage.Config;
import com.dalvovik.storage.Content;
import com.dalvovik.storage.block.BasicInventoryHopperBlock;
import com.dalvovik.storage.block.InventoryCableConnectorBlock;
import com.dalvovik.storage.doctor.NetworkDoctor;
import com.dalvovik.storage.doctor.NetworkStats;
import com.dalvovik.storage.item.IItemFilter;
import com.dalvovik.storage.util.BlockFace;
import com.dalvovik.storage.util.HopperLogic;
import com.dalvovik.storage.util.HopperMode;
import com.dalvovik.storage.util.ItemHandlers;
import com.dalvovik.storage.util.ItemPredicate;
import com.dalvovik.storage.util.MergedStorage;
import com.dalvovik.storage.util.StorageSnapshot;

import it.unimi.dsi.fastutil.objects.Object2LongMaps;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class BasicInventoryHopperBlockEntity extends AbstractInventoryHopperBlockEntity {
    /**
     * The configured filter stack; when it is empty the hopper runs unfiltered, where the mode
     * allows that.
     */
    private ItemStack filter = ItemStack.f_41583_;
    /**
     * Null while the filter is empty, and also right after loading until update() rebuilds it from
     * the filter stack.
     */
    private ItemPredicate filterPred;

    /**
     * Remaining updates to skip on the paced path; only that path counts it down, one per update.
     */
    private int cooldown;
    private HopperMode mode = HopperMode.NORMAL;
    /**
     * In PULSE mode the most items moved per pulse; in KEEP_STOCK the stock level passed to
     * HopperLogic.needsStock.
     */
    private int amount = 1;
    /**
     * Last seen redstone level; it is persisted so that a signal still held after reloading is not
     * taken for a new rising edge.
     */
    private boolean wasPowered;
    private boolean pulsePending;

    /** Maximum age in ticks of the storage snapshot before its counts are refreshed. */
    private static final int COUNT_MAX_AGE = 4;

    public BasicInventoryHopperBlockEntity(BlockPos pos, BlockState state) {
        super(Content.invHopperBasicTile.get(), pos, state);
    }

    @Override
    protected void update() {

        // setFilter needs the level and block state to build the predicate, so a stack loaded
        // without one gets its predicate here.
        if (!filter.m_41619_() && this.filterPred == null) {
            setFilter(filter);
        }
        boolean hasFilter = filterPred != null;

        // Pulse mode: only runs when a rising edge queued a pulse.
        if (mode == HopperMode.PULSE) {
            if (pulsePending) {
                pulsePending = false;
                // Read once so begin and end receive the same stats object.
                NetworkStats stats = doctorStats;
                long t0 = NetworkDoctor.begin(stats);
                try {
                    runPulse();
                } finally {
                    NetworkDoctor.end(stats, f_58857_.m_46467_(), t0);
                }
            }
            return;
        }
        if (topNet && !hasFilter) {
            return;
        }
        if (mode.needsFilter() && !hasFilter) {
            return;
        }

        // Example: a cooldown of 7 is counted down over 7 updates, and the 8th update moves an
        // item.
        if (cooldown > 0) {
            cooldown--;
            return;
        }
        // No cooldown is set here, so the block state is checked again on the very next update.
        if (!m_58900_().m_61143_(BasicInventoryHopperBlock.ENABLED)) {
            return; // disabled: retry next tick
        }
        NetworkStats stats = doctorStats;
        long t0 = NetworkDoctor.begin(stats);
        try {
            moveOne(hasFilter);
        } finally {
            NetworkDoctor.end(stats, f_58857_.m_46467_(), t0);
        }
    }

    /**
     * A successful move sets cooldown to the configured value minus one, because the update that
     * moved counts as the first tick. A config of 8 gives 7 skipped updates and one move every 8;
     * Math.max keeps a config of 0 from going negative.
     */
    private void moveOne(boolean hasFilter) {
        if (mode == HopperMode.KEEP_STOCK && !HopperLogic.needsStock(countInTarget(), amount)) {
            cooldown = 5; // target already holds enough of this item
            return;

        }

        // Asks for exactly one item; any result other than 1 counts as a failure and backs off for
        // 5 updates.
        if (ItemHandlers.move(top, bottom,
                hasFilter ? filterPred : s -> true, 1,
                this::dropOverflow) == 1) {
            cooldown = Math.max(0, Config.get().basicHopperCooldown - 1);
            // Invalidating the snapshot makes the next KEEP_STOCK count include the item just
            // moved, rather than waiting up to COUNT_MAX_AGE ticks for a refresh.
            if (mode == HopperMode.KEEP_STOCK && bottom instanceof MergedStorage m) {
                m.getSnapshot().invalidate();
            }
        } else {
            cooldown = 5;
        }
    }

    /**
     * Spawns the stack at the centre of this block, offset by 0.5 on each axis.
     */
    private void dropOverflow(ItemStack stack) {
        Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5,
                f_58858_.m_123343_() + 0.5, stack);
    }

    /** How many items matching the filter the target already holds. */
    private long countInTarget() {
        // Merged storage is counted from a cached snapshot that is refreshed once it is older than
        // COUNT_MAX_AGE ticks. Each key is turned back into a stack so that the filter can test
        // it.
        if (bottom instanceof MergedStorage m) {
            StorageSnapshot snapshot = m.getSnapshot();
            snapshot.refresh(m, f_58857_.m_46467_(), COUNT_MAX_AGE);
            long total = 0;
            for (var e : Object2LongMaps.fastIterable(snapshot.counts())) {
                if (filterPred.test(e.getKey().toStack())) {
                    total += e.getLongValue();
                }
            }
            return total;
        }
        // One-element array, because the lambda cannot assign to a local variable.
        long[] count = {0};
        ItemHandlers.forEach(bottom, (stack, c) -> {
            if (c > 0 && filterPred.test(stack)) {
                count[0] += c;
            }
            return true;
        });
        return count[0];
    }

    /**
     * Stops at the first failed move. For example, amount 4 with only 2 matching items moves 2 and
     * then ends the pulse.
     */
    private void runPulse() {
        if (filterPred == null) {
            return;
        }
        for (int i = 0; i < amount; i++) {
            if (ItemHandlers.move(top, bottom, filterPred, 1, this::dropOverflow) != 1) {
                break;
            }
        }
    }

    @Override
    protected boolean needsLookup() {
        // A queued pulse is reported to the base class as work that needs doing.
        return pulsePending;
    }

    @Override
    protected void onIdle() {
        pulsePending = false;
    }

    /** @return true when we should do work on this redstone event */
    @Override
    public boolean onRedstoneUpdate(boolean powered) {
        // The power level is saved and marked changed only when it differs, so repeated events at
        // the same level cost nothing. A pulse is queued on any rising edge, but only PULSE mode
        // consumes it.
        boolean rising = HopperLogic.isRisingEdge(wasPowered, powered);
        if (wasPowered != powered) {
            wasPowered = powered;
            this.m_6596_();
        }
        if (!mode.isDisabledByRedstone()) {
            if (rising) {
                pulsePending = true;
            }
            return true;
        }

        // Modes that redstone disables take part only while unpowered.
        return !powered;
    }

    @Override
    public void m_183515_(CompoundTag compound) {
        super.m_183515_(compound);
        compound.m_128365_("Filter", this.getFilter().m_41739_(new CompoundTag()));

        // Mode is stored as its ordinal, so reordering HopperMode constants changes which mode an
        // existing save loads.
        compound.m_128344_("Mode", (byte) mode.ordinal());
        compound.m_128344_("Amount", (byte) amount);
        compound.m_128379_("Powered", wasPowered);
    }

    @Override
    public void m_142466_(CompoundTag nbtIn) {
        super.m_142466_(nbtIn);
        this.filter = ItemStack.m_41712_(nbtIn.m_128469_("Filter"));// predicate is rebuilt lazily in update()
        this.filterPred = null;
        this.mode = HopperMode.byId(nbtIn.m_128445_("Mode"));
        // Clamped here as well as in setAmount, so a stored byte outside the allowed range cannot
        // get in.
        this.amount = HopperLogic.clampAmount(nbtIn.m_128445_("Amount"));
        this.wasPowered = nbtIn.m_128471_("Powered");
    }

    public HopperMode getMode() {
        return mode;
    }

    public void setMode(HopperMode mode) {
        this.mode = mode;
        // A pulse or cooldown left over from the previous mode is discarded, so the new mode
        // starts fresh.
        pulsePending = false;
        cooldown = 0;
        if (f_58857_ != null && !f_58857_.f_46443_) {
            // resync wasPowered so a held signal isn't a fake edge
            wasPowered = f_58857_.m_276867_(f_58858_);
            BlockState state = m_58900_();
            // Lets the block recompute its state from the new mode.
            if (state.m_60734_() instanceof BasicInventoryHopperBlock b) {
                b.updateState(f_58857_, f_58858_, state);
            }
        }
        this.m_6596_();
    }

    public HopperMode cycleMode() {
        setMode(this.mode.next());
        return mode;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = HopperLogic.clampAmount(amount);
        this.m_6596_();
    }

    public int cycleAmount() {
        setAmount(HopperLogic.nextAmount(this.amount));
        return amount;
    }

    public void setFilter(ItemStack filter) {
        this.filter = filter;
        // Three cases: an empty stack clears the predicate, an IItemFilter item builds its own
        // predicate for the face given by the block's FACING property, and any other item matches
        // stacks of the same item with the same tags.
        if (this.filter.m_41619_()) {
            this.filterPred = null;
        } else if (this.filter.m_41720_() instanceof IItemFilter i) {
            filterPred = i.createFilter(BlockFace.touching(f_58857_, f_58858_, m_58900_().m_61143_(InventoryCableConnectorBlock.FACING)), filter);
        } else {
            filterPred = ItemPredicate.sameItemSameTags(filter.m_41777_());
        }
        this.m_6596_();
    }

    public ItemStack getFilter() {
        return filter;
    }
}
