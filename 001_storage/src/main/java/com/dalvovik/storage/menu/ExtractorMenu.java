/*
 * Adds one amount choice to the shared filter block GUI. The amount reaches the client as an enum
 * ordinal through a data slot, and the client's pick returns in handle, where it is bounds-checked
 * and stored on the extractor.
 */
package com.dalvovik.storage.menu;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.block.entity.ExtractorBlockEntity;
import com.dalvovik.storage.util.DataSlots;
import com.dalvovik.storage.util.FilterAmount;

import net.minecraft.class_1661;
import net.minecraft.class_2487;

// Extractor GUI: a single "amount" setting plus the ghost filter from AbstractFilterBlockMenu.
public class ExtractorMenu extends AbstractFilterBlockMenu<ExtractorBlockEntity> {
    public static final String MSG_AMOUNT = "amount";

    /**
     * Stays STACK on the client until the first sync arrives.
     */
    public FilterAmount amount = FilterAmount.STACK;

    // Client-side constructor.
    public ExtractorMenu(final int wid, final class_1661 pinv) {
        this(wid, pinv, null);
    }

    // Server-side constructor.
    public ExtractorMenu(final int wid, final class_1661 pinv, final ExtractorBlockEntity te) {
        super(Content.extractorMenu.get(), wid, pinv, te, 62);

        method_17362(
                DataSlots.create(v -> amount = FilterAmount.byId(v, FilterAmount.STACK),
                        () -> te != null ? te.getAmount().ordinal() : 0));
    }

    @Override
    protected void handle(final class_2487 tag) {
        // A missing or out-of-range amount yields a negative index, and the extractor's current
        // amount is kept.
        int a = readOrdinal(tag, MSG_AMOUNT, FilterAmount.VALUES.length);
        if (a >= 0) {
            te.setAmount(FilterAmount.VALUES[a]);
        }
    }
}
