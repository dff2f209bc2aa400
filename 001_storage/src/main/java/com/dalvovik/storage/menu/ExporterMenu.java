/*
 * Adds an amount choice and a keep count to the shared filter block GUI. The amount is limited to
 * the FilterAmount.EXPORTER choices, and the keep count is synced as a plain int. Changes sent by
 * the client arrive in handle and are written to the exporter block entity.
 */
package com.dalvovik.storage.menu;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.block.entity.ExporterBlockEntity;
import com.dalvovik.storage.util.DataSlots;
import com.dalvovik.storage.util.FilterAmount;
import com.dalvovik.storage.util.FilterBlockLogic;

import net.minecraft.class_1661;
import net.minecraft.class_2487;

// Exporter GUI: an amount setting and a "keep" field next to the ghost filter (AbstractFilterBlockMenu).
public class ExporterMenu extends AbstractFilterBlockMenu<ExporterBlockEntity> {
    public static final String MSG_AMOUNT = "amount";
    public static final String MSG_KEEP = "keep";

    public FilterAmount amount = FilterAmount.STACK;
    /**
     * Starts at KEEP_DEFAULT, the same value the server slot reports when there is no block
     * entity.
     */
    public int keep = FilterBlockLogic.KEEP_DEFAULT;

    // Client-side constructor.
    public ExporterMenu(final int wid, final class_1661 pinv) {
        this(wid, pinv, null);
    }

    // Server-side constructor.
    public ExporterMenu(final int wid, final class_1661 pinv, final ExporterBlockEntity te) {
        super(Content.exporterMenu.get(), wid, pinv, te, 62);

        method_17362(
                DataSlots.create(v -> amount = FilterAmount.byId(FilterAmount.EXPORTER, v, FilterAmount.STACK),
                        () -> te != null ? te.getAmount().ordinal() : 0));
        method_17362(DataSlots.create(v -> keep = v, () -> te != null ? te.getKeep() : FilterBlockLogic.KEEP_DEFAULT));
    }

    @Override
    protected void handle(final class_2487 tag) {
        // The bound is the length of EXPORTER, so the index picks from that subset, not from every
        // FilterAmount value.
        int a = readOrdinal(tag, MSG_AMOUNT, FilterAmount.EXPORTER.length);
        if (a >= 0) {
            te.setAmount(FilterAmount.EXPORTER[a]);
        }
        // 99 matches any numeric tag type.
        if (tag.method_10573(MSG_KEEP, 99)) {
            // The keep value is read as an int from whatever numeric type was sent and is passed
            // on without a range check here.
            te.setKeep(tag.method_10550(MSG_KEEP));
        }
    }
}
