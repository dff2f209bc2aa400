/*
 * Runs as a filter block that takes full-stack batches from its source and destroys those matching
 * the filter, counting them per item registry key. claimRun lets it work only when unpaused and
 * when FilterBlockLogic.disposalMayRun allows it under the current redstone power. The paused flag
 * and destroyed counter are saved and loaded, and blockedStatus reports why the block is idle.
 */
package com.dalvovik.storage.tile;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.gui.DisposalMenu;
import com.dalvovik.storage.util.DestroyedCounter;
import com.dalvovik.storage.util.FilterAmount;
import com.dalvovik.storage.util.FilterBlockLogic;
import com.dalvovik.storage.util.FilterBlockStatus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class DisposalBlockEntity extends AbstractFilterBlockEntity {
    public static final String PAUSED_TAG = "Paused";

    /** Disposal blocks start paused. */
    private boolean paused = true;

    /**
     * Running totals of destroyed items; resetDestroyed clears it and marks the entity changed.
     */
    private final DestroyedCounter destroyed = new DestroyedCounter();

    public DisposalBlockEntity(BlockPos pos, BlockState state) {
        super(Content.disposalTile.get(), pos, state);
    }

    @Override
    public void m_183515_(CompoundTag compound) {
        super.m_183515_(compound);
        compound.m_128379_(PAUSED_TAG, paused);
        destroyed.save(compound);
    }

    @Override
    public void m_142466_(CompoundTag nbtIn) {
        super.m_142466_(nbtIn);
        // A compound without the tag loads as paused, matching the field default; only an explicit
        // false unpauses.
        paused = !nbtIn.m_128441_(PAUSED_TAG) || nbtIn.m_128471_(PAUSED_TAG);
        destroyed.load(nbtIn);
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        // The search is restarted so the change of state takes effect in the base class.
        resetSearch();
        m_6596_();
    }

    public DestroyedCounter getDestroyed() {
        return destroyed;
    }

    public void resetDestroyed() {
        destroyed.reset();
        m_6596_();
    }

    @Override
    protected boolean claimRun() {
        return FilterBlockLogic.disposalMayRun(paused, isPowered());
    }

    @Override
    protected boolean operate() {
        // Batches are always stack-sized here, whatever amount the filter might suggest.
        ItemStack batch = source.extractBatch(filter, FilterAmount.STACK);
        if (batch.m_41619_()) {
            // Returning false means there was nothing to extract. A batch that was returned still
            // counts as work done.
            return false;
        }
        if (!filter.test(batch)) {// batch does not match the filter: return it
            source.giveBack(batch);
            return true;
        }
        // The batch is not kept anywhere after this point: only its registry key and count are
        // recorded.
        destroyed.add(BuiltInRegistries.f_257033_.m_7981_(batch.m_41720_()), batch.m_41613_());
        m_6596_();
        return true;
    }

    @Override
    protected FilterBlockStatus blockedStatus() {
        // Paused takes precedence over redstone; null means nothing is blocking the block.
        if (paused) {
            return FilterBlockStatus.PAUSED;
        }
        return isPowered() ? FilterBlockStatus.STOPPED_BY_REDSTONE : null;
    }

    @Override
    protected String getMenuKey() {
        return "disposal";
    }

    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        return new DisposalMenu(containerId, playerInventory, this);
    }
}
