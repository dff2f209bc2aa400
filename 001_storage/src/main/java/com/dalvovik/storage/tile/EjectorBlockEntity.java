/*
 * Takes batches from its source and spawns them as item entities just outside the face it points
 * to, then plays the dispense sound and smoke. onPowerChanged queues a pulse on a rising edge in
 * PULSE mode, and claimRun consumes it once FilterBlockLogic approves the run from mode, power and
 * pending pulse. prepare requires the position in front to be loaded before operate extracts a
 * batch sized by amount; a batch that cannot be spawned goes back to the source. Mode and amount
 * are saved as byte ordinals.
 */
package com.dalvovik.storage.tile;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.gui.EjectorMenu;
import com.dalvovik.storage.util.EjectorMode;
import com.dalvovik.storage.util.FilterAmount;
import com.dalvovik.storage.util.FilterBlockLogic;
import com.dalvovik.storage.util.FilterBlockStatus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class EjectorBlockEntity extends AbstractFilterBlockEntity {
    public static final String MODE_TAG = "Mode";
    public static final String AMOUNT_TAG = "Amount";

    /** Distance from the block center at which ejected items spawn. */
    private static final double DROP_OFFSET = 0.7;

    private static final int DROP_SPEED = 6;

    /** Dispense sound/smoke events; data for the smoke event is the facing. */
    private static final int EVENT_DISPENSE_SOUND = 1000;
    private static final int EVENT_SMOKE = 2000;

    private EjectorMode mode = EjectorMode.CONTINUOUS;
    private FilterAmount amount = FilterAmount.ITEM;

    /** Set on a rising redstone edge in pulse mode; consumed by claimRun. */
    private boolean pulsePending;

    public EjectorBlockEntity(BlockPos pos, BlockState state) {
        super(Content.ejectorTile.get(), pos, state);
    }

    @Override
    public void m_183515_(CompoundTag compound) {
        super.m_183515_(compound);
        compound.m_128344_(MODE_TAG, (byte) mode.ordinal());
        compound.m_128344_(AMOUNT_TAG, (byte) amount.ordinal());
    }

    @Override
    public void m_142466_(CompoundTag nbtIn) {
        super.m_142466_(nbtIn);
        mode = EjectorMode.byId(nbtIn.m_128445_(MODE_TAG));
        // ITEM is passed to byId as the value to fall back on.
        amount = FilterAmount.byId(nbtIn.m_128445_(AMOUNT_TAG), FilterAmount.ITEM);
    }

    public EjectorMode getMode() {
        return mode;
    }

    public void setMode(EjectorMode mode) {
        this.mode = mode;
        // Drops any pulse queued under the previous mode so it cannot fire in the new one.
        pulsePending = false;
        resetSearch();
        m_6596_();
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
    protected void onPowerChanged(boolean rising) {
        // Edges in modes other than PULSE are ignored.
        if (rising && mode == EjectorMode.PULSE) {
            pulsePending = true;
        }
    }

    @Override
    protected boolean waitsForCooldown() {
        return FilterBlockLogic.ejectorWaitsForCooldown(mode);
    }

    @Override
    protected boolean claimRun() {
        if (!FilterBlockLogic.ejectorMayRun(mode, isPowered(), pulsePending)) {
            return false;
        }
        pulsePending = false;// claim the pulse no matter whether we find an item.
        return true;
    }

    @Override
    protected boolean prepare() {// the position in front must be loaded
        return f_58857_.m_46749_(frontPos);
    }

    @Override
    protected boolean operate() {
        // The batch size follows the configured amount, unlike the disposal block, which always
        // takes a full stack.
        ItemStack batch = source.extractBatch(filter, amount);
        if (batch.m_41619_()) {
            return false;
        }
        // Returns true even after giving the batch back, because an item was found.
        if (!drop(batch)) {// entity could not be spawned: put it back
            source.giveBack(batch);
        }
        return true;
    }

    private boolean drop(ItemStack stack) {
        Direction dir = getFacing();
        // Example: facing east gives x = pos + 1.2. y is pos + 0.5 lowered by 0.15625, while a
        // block facing up gives y = pos + 1.075.
        double x = f_58858_.m_123341_() + 0.5 + DROP_OFFSET * dir.m_122429_();
        double y = f_58858_.m_123342_() + 0.5 + DROP_OFFSET * dir.m_122430_();
        double z = f_58858_.m_123343_() + 0.5 + DROP_OFFSET * dir.m_122431_();
        y -= (dir.m_122434_() == Direction.Axis.Y ? 0.125 : 0.15625);
        ItemEntity e = new ItemEntity(f_58857_, x, y, z, stack);
        // d lies between 0.2 and 0.3. It sets the horizontal speed along the facing, the upward
        // speed centres on 0.2, and the level's random source varies each component by a spread of
        // 0.103365.
        double d = f_58857_.f_46441_.m_188500_() * 0.1 + 0.2;
        double spread = 0.103365;
        e.m_20334_(f_58857_.f_46441_.m_216328_(dir.m_122429_() * d, spread), f_58857_.f_46441_.m_216328_(0.2, spread), f_58857_.f_46441_.m_216328_(dir.m_122431_() * d, spread));
        // Failure is reported without sound or smoke, so operate returns the batch to the source.
        if (!f_58857_.m_7967_(e)) {
            return false;
        }
        f_58857_.m_46796_(EVENT_DISPENSE_SOUND, f_58858_, 0);
        f_58857_.m_46796_(EVENT_SMOKE, f_58858_, dir.m_122411_());
        return true;
    }

    @Override
    protected FilterBlockStatus blockedStatus() {
        // Only the power level is reported, so a powered block in PULSE mode waiting for an edge
        // still shows as not blocked.
        return isPowered() ? null : FilterBlockStatus.NEEDS_REDSTONE;
    }

    @Override
    protected String getMenuKey() {
        return "ejector";
    }

    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        return new EjectorMenu(containerId, playerInventory, this);
    }
}
