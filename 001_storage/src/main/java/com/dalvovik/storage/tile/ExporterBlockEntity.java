/*
 * Moves items from the filter block's source into the block in front of it, with an amount mode
 * and, in KEEP mode, a target count. It plugs into AbstractFilterBlockEntity through the hooks it
 * overrides. prepare and hasTarget require the front chunk to be loaded and the target to resolve.
 * operate performs the move and records whether the target refused. idleRecheckTicks turns that
 * refusal into a 100-tick wait. The target access is rebound whenever positions change and
 * invalidated when the front block changes. Redstone power stops the exporter and is reported as
 * its blocked status.
 */
package com.dalvovik.storage.tile;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.doctor.NetworkStats;
import com.dalvovik.storage.gui.ExporterMenu;
import com.dalvovik.storage.util.FilterAmount;
import com.dalvovik.storage.util.FilterBlockAccess;
import com.dalvovik.storage.util.FilterBlockLogic;
import com.dalvovik.storage.util.FilterBlockStatus;
import com.dalvovik.storage.util.TargetExclusion;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

public class ExporterBlockEntity extends AbstractFilterBlockEntity {

    public static final String AMOUNT_TAG = "Amount";
    public static final String KEEP_TAG = "Keep";

    /** Ticks to wait before re-checking a target that refused items. */
    private static final int FULL_TARGET_RECHECK_TICKS = 100;

    /**
     * Bound to frontPos in onPositionsChanged; dropAtBlock is passed in as its callback.
     */
    private final FilterBlockAccess target = new FilterBlockAccess(this::dropAtBlock);
    private FilterAmount amount = FilterAmount.STACK;
    /**
     * Defaults to 64 and is passed through FilterBlockLogic.clampKeep on every load and set.
     */
    private int keep = 64;
    /**
     * Written by each operate call and read by idleRecheckTicks to pick the wait before the next
     * check.
     */
    private boolean targetRefused;

    public ExporterBlockEntity(BlockPos pos, BlockState state) {
        super(Content.exporterTile.get(), pos, state);
    }

    @Override
    public void m_183515_(CompoundTag compound) {
        super.m_183515_(compound);

        // Saved as the enum ordinal, so reordering FilterAmount changes what stored values mean on
        // load.
        compound.m_128344_(AMOUNT_TAG, (byte) amount.ordinal());
        compound.m_128376_(KEEP_TAG, (short) keep);
    }

    @Override
    public void m_142466_(CompoundTag nbtIn) {
        super.m_142466_(nbtIn);

        // A missing tag gives STACK; otherwise the byte is looked up among FilterAmount.EXPORTER,
        // with STACK given as the fallback.
        amount = nbtIn.m_128441_(AMOUNT_TAG)
                ? FilterAmount.byId(FilterAmount.EXPORTER, nbtIn.m_128445_(AMOUNT_TAG), FilterAmount.STACK) : FilterAmount.STACK;
        keep = nbtIn.m_128441_(KEEP_TAG) ? FilterBlockLogic.clampKeep(nbtIn.m_128448_(KEEP_TAG)) : 64;
    }

    public FilterAmount getAmount() {
        return amount;
    }

    public void setAmount(FilterAmount amount) {
        this.amount = amount;
        // Each setting change is followed by resetSearch and m_6596_, in the same way as setKeep.
        resetSearch();
        m_6596_();
    }

    public int getKeep() {
        return keep;
    }

    public void setKeep(int keep) {
        this.keep = FilterBlockLogic.clampKeep(keep);
        resetSearch();
        m_6596_();
    }

    @Override
    protected void onPositionsChanged() {
        // The target is rebound to frontPos, on side getFacing().m_122424_(), before the base
        // handler runs.
        target.bind(f_58857_, f_58858_, frontPos, getFacing().m_122424_());
        super.onPositionsChanged();
    }

    @Override
    public void onNeighborChanged(BlockPos pos) {
        super.onNeighborChanged(pos);

        // Only a change at the front position drops the target's cached state; other neighbours go
        // to the base logic alone.
        if (pos.equals(frontPos)) {
            target.invalidate();
        }
    }

    @Override
    public boolean isOnNetwork(NetworkStats network) {
        if (super.isOnNetwork(network)) {
            return true;
        }

        // When the base check fails, the exporter still counts as on the network if its target
        // resolves to that same NetworkStats instance; the test is by identity, and a null network
        // is never matched.
        return network != null && updatePositions() && hasTarget() && target.stats() == network;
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
        return target.changed(maxAge);
    }

    @Override
    protected void markTarget() {
        target.markSeen();
    }

    @Override
    protected int idleRecheckTicks() {
        // Returns 0 after a move that was not refused, and 100 ticks after a refusal or a full
        // keep count.
        return targetRefused ? FULL_TARGET_RECHECK_TICKS : 0;
    }

    @Override
    protected NetworkStats doctorStats() {
        // The source's stats take precedence; the target's are used only when the source has none.
        NetworkStats s = source.stats();
        return s != null ? s : target.stats();
    }

    @Override
    protected boolean operate() {
        // Integer.MAX_VALUE means no limit; only KEEP mode narrows it.
        int room = Integer.MAX_VALUE;

        if (amount == FilterAmount.KEEP) {
            // The target is counted for filter items up to keep, and FilterBlockLogic.keepRoom
            // turns that count into how many more may be sent.
            room = FilterBlockLogic.keepRoom(keep, target.count(filter, keep));

            if (room == 0) {
                targetRefused = true; // target already holds the keep count
                return false;
            }
        }

        // Passes the room limit through to the source, then takes the refusal flag from the source
        // so a rejected push triggers the 100-tick wait.
        int moved = source.moveTo(target, filter, amount, room);
        targetRefused = source.wasRefused();

        return moved > 0;
    }

    /** Exclusion of the target from the source, or null when source or target can't be resolved. */
    public TargetExclusion exclusion() {
        // Positions are updated first, then the source is resolved, then the target; any failure
        // short-circuits to null.
        if (updatePositions() && source.resolve() && hasTarget()) {
            return source.exclusion(target);
        }

        return null;
    }

    /** Per-slot counts of the source, or null when no exclusion could be built. */
    public int[] countSourceSlots() {
        TargetExclusion ex = exclusion();
        return ex == null ? null : source.countSlots(ex);
    }

    /**
     * The block positions covered by the block at pos: the block itself, plus the other half
     * of a double chest when it is loaded and connected.
     */
    public static List<BlockPos> blocksOf(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);

        // Only chest blocks whose type is not SINGLE can span two positions.
        if (state.m_60734_() instanceof ChestBlock && state.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE) {
            // The other half is looked for at the neighbour in the direction ChestBlock.m_51584_
            // gives for this state.
            BlockPos other = pos.m_121945_(ChestBlock.m_51584_(state));

            // An unloaded partner is not read; only this position is reported.
            if (!level.m_46749_(other)) {
                return List.of(pos.m_7949_());
            }

            BlockState otherState = level.m_8055_(other);

            if (state.m_60734_() == otherState.m_60734_()) {
                ChestType otherType = otherState.m_61143_(ChestBlock.f_51479_);

                // A real pair needs the same block, the partner not SINGLE, a different chest type
                // from this one, and an equal f_51478_ value on both.
                if (otherType != ChestType.SINGLE && state.m_61143_(ChestBlock.f_51479_) != otherType
                        && state.m_61143_(ChestBlock.f_51478_) == otherState.m_61143_(ChestBlock.f_51478_)) {
                    return List.of(pos.m_7949_(), other);
                }
            }
        }

        return List.of(pos.m_7949_());
    }

    @Override
    protected FilterBlockStatus blockedStatus() {
        // A null result means there is no blocked status to report.
        return isPowered() ? FilterBlockStatus.STOPPED_BY_REDSTONE : null;
    }

    @Override
    protected boolean hasTarget() {
        // The chunk check comes first, so resolving never touches an unloaded front block.
        return f_58857_.m_46749_(frontPos) && target.resolve();
    }

    @Override
    protected String getMenuKey() {
        return "exporter";
    }

    public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) {
        return new ExporterMenu(id, inv, this);
    }

}
