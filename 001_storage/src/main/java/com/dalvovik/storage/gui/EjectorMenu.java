/*
 * Mirrors an ejector block entity's mode and amount to the client through two DataSlots and
 * applies client messages back to that block entity. With a null block entity the slot getters
 * report ordinal 0. Incoming "mode" and "amount" keys are validated as ordinals and applied
 * independently, so one message may change either value, both or neither.
 */
package com.dalvovik.storage.gui;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.tile.EjectorBlockEntity;
import com.dalvovik.storage.util.DataSlots;
import com.dalvovik.storage.util.EjectorMode;
import com.dalvovik.storage.util.FilterAmount;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Inventory;

/**
 * The ejector GUI container. Mode and amount ride on two DataSlots; changes from the client
 * arrive as "mode" and "amount" messages.
 */
public class EjectorMenu extends AbstractFilterBlockMenu<EjectorBlockEntity> {
    public static final String MSG_MODE = "mode";
    public static final String MSG_AMOUNT = "amount";

    public EjectorMode mode = EjectorMode.CONTINUOUS;
    public FilterAmount amount = FilterAmount.ITEM;

    public EjectorMenu(int wid, Inventory pinv) {
        this(wid, pinv, null);
    }

    public EjectorMenu(int wid, Inventory pinv, EjectorBlockEntity te) {
        super(Content.ejectorMenu.get(), wid, pinv, te, 62);
        // The getter reads the block entity's current mode ordinal; the setter turns a received
        // int back into an enum and stores it in the public field.
        m_38895_(DataSlots.create(value -> mode = EjectorMode.byId(value), () -> te != null ? te.getMode().ordinal() : 0));
        // Unlike mode, the amount lookup is given ITEM as its fallback for an id that does not
        // resolve.
        m_38895_(DataSlots.create(value -> amount = FilterAmount.byId(value, FilterAmount.ITEM), () -> te != null ? te.getAmount().ordinal() : 0));
    }

    @Override
    protected void handle(CompoundTag tag) {
        // readOrdinal is bounded by the array length; a negative result means the key is absent or
        // unusable, so the setting is left unchanged.
        int modeOrdinal = readOrdinal(tag, MSG_MODE, EjectorMode.VALUES.length);
        if (modeOrdinal >= 0)
            te.setMode(EjectorMode.VALUES[modeOrdinal]);
        int amountOrdinal = readOrdinal(tag, MSG_AMOUNT, FilterAmount.VALUES.length);
        if (amountOrdinal >= 0)
            te.setAmount(FilterAmount.VALUES[amountOrdinal]);
    }
}
