/*
 * Ejects items from the inventory this block faces by dropping them as item entities just past its
 * front face, overriding hooks of AbstractFilterBlockEntity. claimRun gates each run on the mode,
 * the powered state and a pending pulse, prepare requires the front position to be loaded, and
 * operate extracts a batch sized by amount and drops it. The pulse flag is set by onPowerChanged
 * and consumed by claimRun, so in pulse mode each queued edge yields one run. Mode and amount
 * persist as enum ordinals.
 */
package com.dalvovik.storage.block.entity;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.inventory.IInventoryAccess;
import com.dalvovik.storage.menu.EjectorMenu;
import com.dalvovik.storage.util.EjectorMode;
import com.dalvovik.storage.util.FilterAmount;
import com.dalvovik.storage.util.FilterBlockLogic;
import com.dalvovik.storage.util.FilterBlockStatus;

import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_7225;

/**
 * The filtered ejector. Pulls matching items from the inventory it faces and drops them into the world in
 * front of it.
 *
 * <ul>
 *  <li>{@link EjectorMode#CONTINUOUS} keeps going as long as the run logic allows it.
 *  <li>{@link EjectorMode#PULSE} goes once per rising redstone edge.
 * </ul>
 *
 * <p>What it dispatches per run is set by its {@link FilterAmount}.
 */
public class EjectorBlockEntity extends AbstractFilterBlockEntity {

    /**
     * Both values are written as byte ordinals, so reordering EjectorMode or FilterAmount
     * constants changes what saved blocks load as.
     */
    public static final String MODE_TAG = "Mode";
    public static final String AMOUNT_TAG = "Amount";

    /**
     * The block centre is 0.5 from each face, so 0.7 along the facing places the drop 0.2 outside
     * the block.
     */
    private static final double DROP_OFFSET = 0.7;
    private static final int DROP_SPEED = 6;
    /**
     * Event ids passed to the world's event call, only after the item entity has been spawned.
     */
    private static final int EVENT_DISPENSE_SOUND = 1000;
    private static final int EVENT_SMOKE = 2000;

    private EjectorMode mode = EjectorMode.CONTINUOUS;
    private FilterAmount amount = FilterAmount.ITEM;

    /** A redstone pulse was heard but no cycle has run for it yet. */
    private boolean pulsePending;

    public EjectorBlockEntity(class_2338 pos, class_2680 state) {
        super(Content.ejectorBE.get(), pos, state);
    }

    @Override
    public void method_11007(class_2487 compound, class_7225.class_7874 registries) {
        super.method_11007(compound, registries);
        compound.method_10567(MODE_TAG, (byte) mode.ordinal());
        compound.method_10567(AMOUNT_TAG, (byte) amount.ordinal());
    }

    @Override
    public void method_11014(class_2487 nbtIn, class_7225.class_7874 registries) {
        super.method_11014(nbtIn, registries);
        mode = EjectorMode.byId(nbtIn.method_10571(MODE_TAG));
        // An id that byId cannot map falls back to ITEM here.
        amount = FilterAmount.byId(nbtIn.method_10571(AMOUNT_TAG), FilterAmount.ITEM);
    }

    public EjectorMode getMode() {
        return mode;
    }

    public void setMode(EjectorMode mode) {
        this.mode = mode;
        // Changing the mode drops any pending pulse.
        pulsePending = false;
        resetSearch();
        method_5431();
    }

    public FilterAmount getAmount() {
        return amount;
    }

    public void setAmount(FilterAmount amount) {
        this.amount = amount;
        resetSearch();
        method_5431();
    }

    @Override
    protected void onPowerChanged(boolean rising) {
        // Falling edges and CONTINUOUS mode queue nothing; several rising edges before a run
        // collapse into one, since the flag is a boolean.
        if (rising && mode == EjectorMode.PULSE)
            pulsePending = true;
    }

    @Override
    protected boolean waitsForCooldown() {
        return FilterBlockLogic.ejectorWaitsForCooldown(mode);
    }

    @Override
    protected boolean claimRun() {
        if (!FilterBlockLogic.ejectorMayRun(mode, isPowered(), pulsePending))
            return false;

        // Cleared only once a run is allowed, so a queued pulse survives until it is used.
        pulsePending = false;
        return true;
    }

    /**
     * Only runs while the position in front of the ejector is loaded.
     */
    @Override
    protected boolean prepare() {
        return field_11863.method_8477(frontPos);
    }

    @Override
    protected boolean operate(IInventoryAccess source, IInventoryAccess.IInventoryChangeTracker tracker) {
        class_1799 batch = extractBatch(source, tracker, amount);
        if (batch.method_7960()) return false;

        // If spawning fails the batch goes back to the source; true is still returned because a
        // batch was extracted.
        if (!drop(batch))
            giveBack(source, batch);
        return true;
    }

    private boolean drop(class_1799 stack) {
        class_2350 dir = getFacing();

        // Facing east (x step 1) from 10,64,5 gives x 11.2, y 64.5 then 64.34375 after the
        // horizontal-axis drop below, z 5.5.
        double x = field_11867.method_10263() + 0.5 + DROP_OFFSET * dir.method_10148();
        double y = field_11867.method_10264() + 0.5 + DROP_OFFSET * dir.method_10164();
        double z = field_11867.method_10260() + 0.5 + DROP_OFFSET * dir.method_10165();
        // Vertical facings lower the spawn by 0.125, horizontal ones by 0.15625.
        y -= dir.method_10166() == class_2350.class_2351.field_11052 ? 0.125 : 0.15625;

        class_1542 itemEntity = new class_1542(field_11863, x, y, z, stack);

        // Base speed lies in [0.2, 0.3); each component is jittered by up to 0.103365 around its
        // target, and vertical speed is 0.2 whatever the facing.
        double speed = field_11863.field_9229.method_43058() * 0.1 + 0.2;
        double spread = 0.103365;
        itemEntity.method_18800(
                field_11863.field_9229.method_43385(dir.method_10148() * speed, spread),
                field_11863.field_9229.method_43385(0.2, spread),
                field_11863.field_9229.method_43385(dir.method_10165() * speed, spread));

        // Neither event fires when the world rejects the entity, and false makes operate return
        // the batch.
        if (!field_11863.method_8649(itemEntity))
            return false;

        field_11863.method_20290(EVENT_DISPENSE_SOUND, field_11867, 0);
        // The smoke event carries the facing's id as its data.
        field_11863.method_20290(EVENT_SMOKE, field_11867, dir.method_10146());
        return true;
    }

    @Override
    protected FilterBlockStatus blockedStatus() {
        // Unpowered reports NEEDS_REDSTONE in both modes; powered reports no blocked status.
        return isPowered() ? null : FilterBlockStatus.NEEDS_REDSTONE;
    }

    @Override
    protected String getMenuKey() {
        return "ejector";
    }

    public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
        return new EjectorMenu(syncId, playerInventory, this);
    }
}
