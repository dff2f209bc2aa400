/*
 * Pulls items that pass the filter out of the inventory at frontPos and pushes them into the
 * network, up to a batch size set by the saved amount. The parent calls claimRun, prepare,
 * targetChange, operate and idleRecheckTicks as hooks. prepare sets front, and operate and
 * targetChange read it, so they need a prior prepare that returned true. A pass that runs out of
 * budget before moving anything keeps its slot as a resume point. networkRefused tracks whether
 * the network rejected items, and it selects a slower idle re-check.
 */
package com.dalvovik.storage.block.entity;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.doctor.NetworkDoctor;
import com.dalvovik.storage.doctor.NetworkStats;
import com.dalvovik.storage.inventory.IInventoryAccess;
import com.dalvovik.storage.inventory.InventorySlot;
import com.dalvovik.storage.inventory.NetworkInventory;
import com.dalvovik.storage.inventory.StoredItemStack;
import com.dalvovik.storage.inventory.TargetExclusion;
import com.dalvovik.storage.menu.ExtractorMenu;
import com.dalvovik.storage.util.FilterAmount;
import com.dalvovik.storage.util.FilterBlockLogic;
import com.dalvovik.storage.util.FilterBlockStatus;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_7225;

public class ExtractorBlockEntity extends AbstractFilterBlockEntity {
    public static final String AMOUNT_TAG = "Amount";

    // returned by moveInto when no usable destination slot was found
    private static final int NO_ROOM = -1;
    // idle re-check interval after the network refused the items
    private static final int FULL_NETWORK_RECHECK_TICKS = 100;

    private final NetworkInventory frontCache = new NetworkInventory();
    private FilterAmount amount = FilterAmount.STACK;
    private IInventoryAccess front;
    private boolean networkRefused;

    public ExtractorBlockEntity(class_2338 pos, class_2680 state) {
        super(Content.extractorBE.get(), pos, state);
    }

    @Override
    public void method_11007(class_2487 compound, class_7225.class_7874 provider) {
        super.method_11007(compound, provider);
        // The amount is stored as its ordinal in one byte, so reordering FilterAmount constants
        // changes what existing saved data means.
        compound.method_10567(AMOUNT_TAG, (byte) amount.ordinal());
    }

    @Override
    public void method_11014(class_2487 nbtIn, class_7225.class_7874 provider) {
        super.method_11014(nbtIn, provider);
        // A missing tag gives STACK, and byId is also handed STACK as its fallback.
        amount = nbtIn.method_10545(AMOUNT_TAG) ? FilterAmount.byId(nbtIn.method_10571(AMOUNT_TAG), FilterAmount.STACK) : FilterAmount.STACK;
    }

    public FilterAmount getAmount() {
        return amount;
    }

    public void setAmount(FilterAmount amount) {
        this.amount = amount;
        // Restarts the slot search so the new batch size applies from the first slot rather than
        // from a stale resume point.
        resetSearch();
        method_5431();
    }

    @Override
    protected void onPositionsChanged() {
        // Rebinds the cache to the current front position before the parent reacts, and clears
        // front so the old access cannot be used until prepare resolves it again.
        frontCache.onLoad(field_11863, frontPos, getFacing().method_10153(), this);
        front = null;
        super.onPositionsChanged();
    }

    @Override
    protected boolean claimRun() {
        return FilterBlockLogic.exporterMayRun(isPowered());
    }

    @Override
    protected boolean prepare() {
        // Cleared first so that any false return leaves no access from an earlier tick behind.
        front = null;
        if (!field_11863.method_8477(frontPos)) {
            return false;
        }
        IInventoryAccess f = frontCache.getAccess(field_11863, frontPos);
        // Validity is read from the cache after getAccess, and f is kept only when it passes.
        if (!frontCache.isValid()) {
            return false;
        }
        front = f;
        return true;
    }

    @Override
    protected long targetChange() {
        return front.tracker().getChangeTracker(field_11863);
    }

    @Override
    protected int idleRecheckTicks() {
        // Zero while the network has not refused anything; after a refusal the block waits 100
        // ticks before re-checking.
        return networkRefused ? FULL_NETWORK_RECHECK_TICKS : 0;
    }

    @Override
    protected NetworkStats doctorStatsOf(IInventoryAccess source) {
        // fall back to the front inventory's stats
        NetworkStats s = NetworkDoctor.statsOf(source);
        return s != null ? s : NetworkDoctor.statsOf(front);
    }

    @Override
    protected boolean operate(IInventoryAccess network, IInventoryAccess.IInventoryChangeTracker nt) {
        IInventoryAccess.IInventoryChangeTracker ft = front.tracker();
        // takeResume yields the slot where an earlier pass ran out of budget, or null, which
        // starts a fresh pass from the first slot.
        InventorySlot slot = takeResume();
        if (slot == null) {
            networkRefused = false; // a fresh pass re-checks the destination
        }
        class_1799 type = class_1799.field_8037;
        int max = 1;
        int moved = 0;
        TargetExclusion exclusion = null; // resolved lazily — only once work exists
        // bounded number of slots visited per tick
        int visits;
        // At most 256 front slots are visited per call, which bounds the work done in one tick.
        for (visits = 0; visits < 256; visits++) {
            slot = ft.findSlotAfter(slot, filter, false, false);
            if (slot == null) {
                break;
            }
            if (exclusion == null) {
                // Resolved only once a candidate slot exists, so an empty front never pays for it;
                // when every target is excluded the call returns at once without saving a resume
                // point.
                exclusion = TargetExclusion.forFilterBlock(network, front, this.field_11863);
                if (exclusion.isAll()) {
                    // nothing reachable to move to
                    return false;
                }
            }
            class_1799 cur = slot.getStack();
            if (cur.method_7960() || !filter.test(cur)) {
                continue;
            }
            if (!type.method_7960() && !class_1799.method_31577(type, cur)) {
                continue; // batch is committed to one type only
            }

            // single-item reference of the batch type
            class_1799 ref = cur.method_46651(1);
            if (type.method_7960()) {
                // Computed once, from the first matching stack, because every later slot must be
                // of this same type.
                max = FilterBlockLogic.batchSize(amount, ref.method_7914());
            }

            // Asks for the smaller of what the batch still needs and what the slot holds, e.g. max
            // 16, moved 10, slot of 20 gives min(6, 20) = 6.
            int n = moveInto(slot, ref, Math.min(max - moved, cur.method_7947()), nt, exclusion);
            if (n > 0) {
                type = ref;
                moved += n;
                if (moved >= max) {
                    break;
                }
            } else if (n == NO_ROOM) {
                networkRefused = true;
                // With no type committed yet the loop goes on, since a different item type may
                // still fit in the network.
                if (!type.method_7960()) {
                    // committed to this type and no room for it: nothing else can move
                    break;
                }
            }
        }

        // out of budget with nothing moved: continue from this slot next time
        if (visits >= 256 && moved == 0) {
            setResume(slot);
        }
        return moved > 0;
    }

    /**
     * Move up to {@code want} items matching {@code type} into the network's
     * inventories. Returns the number moved, or {@link #NO_ROOM} if no usable
     * destination slot was found.
     */
    private int moveInto(InventorySlot from, class_1799 type, int want, IInventoryAccess.IInventoryChangeTracker nt, TargetExclusion exclusion) {
        int moved = 0;
        int used = 0;
        InventorySlot dest = null;
        // Capped at 256 searches and 64 usable destinations, and stops once want items have moved.
        for (int i = 0; i < 256 && used < 64 && moved < want; i++) {
            // search key for the remaining amount
            StoredItemStack rest = new StoredItemStack(type, want - moved);
            // The first lookup searches from the start and later ones continue after the last
            // destination, so each pass goes forward through the network's slots.
            dest = dest == null ? nt.findSlotDest(rest) : nt.findSlotDestAfter(dest, rest, false);
            if (dest == null) {
                break;
            }
            if (exclusion.excludes(dest)) {
                // Excluded slots do not count as used, so a network whose only fitting slots are
                // excluded yields NO_ROOM.
                continue;
            }
            used++;
            // dropAtBlock is passed to transferCount as a callback for the transfer.
            moved += from.transferCount(want - moved, dest, this::dropAtBlock);
        }
        // NO_ROOM only when no slot was used at all; slots used with nothing moved return 0, which
        // operate treats neither as success nor as a refusal.
        return used == 0 ? NO_ROOM : moved;
    }

    @Override
    protected FilterBlockStatus blockedStatus() {
        // Null means redstone is not blocking the block.
        return isPowered() ? FilterBlockStatus.STOPPED_BY_REDSTONE : null;
    }

    @Override
    protected boolean hasTarget() {
        if (!field_11863.method_8477(frontPos)) {
            return false;
        }
        // Same checks as prepare, but front is left untouched.
        frontCache.getAccess(field_11863, frontPos);
        return frontCache.isValid();
    }

    @Override
    protected String getMenuKey() {
        return "extractor";
    }

    public class_1703 createMenu(int id, class_1661 inv, class_1657 player) {
        return new ExtractorMenu(id, inv, this);
    }
}
