package com.dalvovik.storage.block.entity;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.inventory.IInventoryAccess;
import com.dalvovik.storage.menu.DisposalMenu;
import com.dalvovik.storage.util.DestroyedCounter;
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
import net.minecraft.class_7923;

/**
 * The Disposal Filter. Pulls stacks from the inventory it faces and destroys those that match the filter.
 *
 * <p>Each extracted stack is checked against the filter again before it is voided; a stack that no longer
 * matches is given back to the source.
 *
 * <p>It tallies what it has disposed so the GUI can show the player how much they have destroyed, and it can be
 * paused, which makes it stop working until it is started again.
 */
public class DisposalBlockEntity extends AbstractFilterBlockEntity {

    public static final String PAUSED_TAG = "Paused";

    /**
     * New and unsaved blocks start paused, so a block does nothing until a player starts it.
     */
    private boolean paused = true;
    private final DestroyedCounter destroyed = new DestroyedCounter();

    public DisposalBlockEntity(class_2338 pos, class_2680 state) {
        super(Content.disposalBE.get(), pos, state);
    }

    @Override
    public void method_11007(class_2487 compound, class_7225.class_7874 registries) {
        super.method_11007(compound, registries);
        compound.method_10556(PAUSED_TAG, paused);
        destroyed.save(compound);
    }

    @Override
    public void method_11014(class_2487 nbtIn, class_7225.class_7874 registries) {
        super.method_11014(nbtIn, registries);
        // Paused when the tag is missing.
        paused = !nbtIn.method_10545(PAUSED_TAG) || nbtIn.method_10577(PAUSED_TAG);
        destroyed.load(nbtIn);
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        // Re-scans after a pause change so a stale search result is not reused.
        resetSearch();
        method_5431();
    }

    public DestroyedCounter getDestroyed() {
        return destroyed;
    }

    public void resetDestroyed() {
        destroyed.reset();
        method_5431();
    }

    @Override
    protected boolean claimRun() {
        return FilterBlockLogic.disposalMayRun(paused, isPowered());
    }

    @Override
    protected boolean operate(IInventoryAccess source, IInventoryAccess.IInventoryChangeTracker tracker) {
        // Always pulls up to a whole stack per run, with no amount setting.
        class_1799 batch = extractBatch(source, tracker, FilterAmount.STACK);
        if (batch.method_7960()) return false;

        // Re-check the filter right before destroying; a mismatch goes back to the source.
        if (!filter.test(batch)) {
            // The mismatched batch is not tallied, and the run still counts as done work.
            giveBack(source, batch);
            return true;
        }

        // Tallied by the item's registry id only after the re-check passes. For example, 64
        // matching cobblestone adds 64 under that id.
        destroyed.add(class_7923.field_41178.method_10221(batch.method_7909()), batch.method_7947());
        method_5431();
        return true;
    }

    @Override
    protected FilterBlockStatus blockedStatus() {
        // Pause is checked before redstone, so a paused block shows PAUSED even while powered.
        if (paused)
            return FilterBlockStatus.PAUSED;
        return isPowered() ? FilterBlockStatus.STOPPED_BY_REDSTONE : null;
    }

    @Override
    protected String getMenuKey() {
        return "disposal";
    }

    public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
        return new DisposalMenu(syncId, playerInventory, this);
    }
}
