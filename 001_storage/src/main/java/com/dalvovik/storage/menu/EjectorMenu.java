/*
 * Adds an eject mode and an amount setting to the shared filter block GUI. Each setting reaches
 * the client as an enum ordinal through a data slot and is decoded back into the enum. Client
 * changes arrive as a tag in handle and are stored on the ejector block entity.
 */
package com.dalvovik.storage.menu;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.block.entity.EjectorBlockEntity;
import com.dalvovik.storage.util.DataSlots;
import com.dalvovik.storage.util.EjectorMode;
import com.dalvovik.storage.util.FilterAmount;

import net.minecraft.class_1661;
import net.minecraft.class_2487;

// Ejector GUI: an eject mode and an amount setting next to the ghost filter.
public class EjectorMenu extends AbstractFilterBlockMenu<EjectorBlockEntity> {
    public static final String MSG_MODE = "mode";
    public static final String MSG_AMOUNT = "amount";

    /**
     * Client defaults until the first data-slot sync arrives.
     */
    public EjectorMode mode = EjectorMode.CONTINUOUS;
    public FilterAmount amount = FilterAmount.ITEM;

    // Client-side constructor.
    public EjectorMenu(final int wid, final class_1661 pinv) {
        this(wid, pinv, null);
    }

    // Server-side constructor.
    public EjectorMenu(final int wid, final class_1661 pinv, final EjectorBlockEntity te) {
        super(Content.ejectorMenu.get(), wid, pinv, te, 62);

        // Without a block entity the slot reports 0, so the client gets the first mode.
        method_17362(DataSlots.create(v -> mode = EjectorMode.byId(v), () -> te != null ? te.getMode().ordinal() : 0));
        method_17362(
                DataSlots.create(
                        v -> amount = FilterAmount.byId(v, FilterAmount.ITEM), () -> te != null ? te.getAmount().ordinal() : 0));
    }

    @Override
    protected void handle(final class_2487 tag) {
        // Each value is bounded by its own enum's length; a negative result is skipped, so that
        // setting keeps its current value.
        int m = readOrdinal(tag, MSG_MODE, EjectorMode.VALUES.length);
        if (m >= 0) {
            te.setMode(EjectorMode.VALUES[m]);
        }
        int a = readOrdinal(tag, MSG_AMOUNT, FilterAmount.VALUES.length);
        if (a >= 0) {
            te.setAmount(FilterAmount.VALUES[a]);
        }
    }
}
