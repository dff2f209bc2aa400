/*
 * Pulls items out of the block in front of the extractor into its source, using a filter and an
 * amount mode. It shares its hook structure with the exporter. The front access is bound when
 * positions change, invalidated when the front block changes, and checked for
 * loaded-and-resolvable before each run. operate extracts and records whether the receiving side
 * refused, and idleRecheckTicks turns that refusal into a 100-tick wait. Redstone power stops it,
 * using the same exporterMayRun rule as the exporter.
 */
package com.dalvovik.storage.tile;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.doctor.NetworkStats;
import com.dalvovik.storage.gui.ExtractorMenu;
import com.dalvovik.storage.util.FilterAmount;
import com.dalvovik.storage.util.FilterBlockAccess;
import com.dalvovik.storage.util.FilterBlockLogic;
import com.dalvovik.storage.util.FilterBlockStatus;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;

public class ExtractorBlockEntity extends AbstractFilterBlockEntity {

    public static final String AMOUNT_TAG = "Amount";

    /** Ticks to wait before re-checking a network that refused items. */
    private static final int FULL_NETWORK_RECHECK_TICKS = 100;

    /**
     * The block the items come from. It is bound in onPositionsChanged and given dropAtBlock as
     * its callback.
     */
    private final FilterBlockAccess front = new FilterBlockAccess(this::dropAtBlock);
    private FilterAmount amount = FilterAmount.STACK;
    private boolean networkRefused;

    public ExtractorBlockEntity(BlockPos pos, BlockState state) {
        super(Content.extractorTile.get(), pos, state);
    }

    @Override
    public void m_183515_(CompoundTag compound) {
        super.m_183515_(compound);

        compound.m_128344_(AMOUNT_TAG, (byte) amount.ordinal());
    }

    @Override
    public void m_142466_(CompoundTag nbtIn) {
        super.m_142466_(nbtIn);

        // Unlike the exporter, the id is looked up without an explicit mode set; a missing tag or
        // the fallback gives STACK.
        amount = nbtIn.m_128441_(AMOUNT_TAG)
                ? FilterAmount.byId(nbtIn.m_128445_(AMOUNT_TAG), FilterAmount.STACK) : FilterAmount.STACK;
    }

    public FilterAmount getAmount() {
        return amount;
    }

    public void setAmount(FilterAmount amount) {
        this.amount = amount;
        resetSearch();
        m_6596_();
    }

    @Override
    protected void onPositionsChanged() {
        // The front access is rebound before the base handler runs, facing back on side
        // getFacing().m_122424_().
        front.bind(f_58857_, f_58858_, frontPos, getFacing().m_122424_());
        super.onPositionsChanged();
    }

    @Override
    public void onNeighborChanged(BlockPos pos) {
        super.onNeighborChanged(pos);

        if (pos.equals(frontPos)) {
            front.invalidate();
        }
    }

    @Override
    public boolean isOnNetwork(NetworkStats network) {
        if (super.isOnNetwork(network)) {
            return true;
        }

        // A front block whose stats are this same NetworkStats instance also places the extractor
        // on the network.
        return network != null && updatePositions() && hasTarget() && front.stats() == network;
    }

    @Override
    protected boolean claimRun() {
        return FilterBlockLogic.exporterMayRun(isPowered());
    }

    @Override
    protected boolean prepare() {
        return hasTarget();
    }

    @Override
    protected boolean targetChanged(int maxAge) {
        // Change detection here is limited to the current filter, unlike the exporter's plain
        // changed check.
        return front.changedFor(filter, maxAge);
    }

    @Override
    protected void markTarget() {
        front.markSeen();
    }

    @Override
    protected int idleRecheckTicks() {
        // A refusal by the receiving network sets a 100-tick wait; otherwise the value is 0.
        return networkRefused ? FULL_NETWORK_RECHECK_TICKS : 0;
    }

    @Override
    protected NetworkStats doctorStats() {
        NetworkStats s = source.stats();
        return s != null ? s : front.stats();
    }

    @Override
    protected boolean operate() {
        // The direction is reversed from the exporter: the front block gives items and the source
        // receives them. The refusal flag is read from the front access afterwards.
        int moved = front.extractTo(source, filter, amount);
        networkRefused = front.wasRefused();

        return moved > 0;
    }

    @Override
    protected FilterBlockStatus blockedStatus() {
        return isPowered() ? FilterBlockStatus.STOPPED_BY_REDSTONE : null;
    }

    @Override
    protected boolean hasTarget() {
        // The front chunk must be loaded before resolving is attempted.
        return f_58857_.m_46749_(frontPos) && front.resolve();
    }

    @Override
    protected String getMenuKey() {
        return "extractor";
    }

    public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) {
        return new ExtractorMenu(id, inv, this);
    }

}
