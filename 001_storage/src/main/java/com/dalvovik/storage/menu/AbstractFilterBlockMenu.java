/*
 * Builds the menu for a filter block: a 3x3 grid of phantom slots over the block entity's filter,
 * then the player's 27 inventory slots and 9 hotbar slots. The filter inventory writes straight
 * through to the block entity, or is a plain container when there is none. Shift-clicking copies
 * one item into the filter grid without moving the stack. The exact flag reaches the client
 * through a data slot, and client messages pass through receive, which checks the player before
 * applying the exact key and handing the tag to handle.
 */
package com.dalvovik.storage.menu;

import com.dalvovik.storage.block.entity.AbstractFilterBlockEntity;
import com.dalvovik.storage.inventory.filter.GhostFilter;
import com.dalvovik.storage.menu.slot.PhantomSlot;
import com.dalvovik.storage.util.DataSlots;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_3917;

public abstract class AbstractFilterBlockMenu<T extends AbstractFilterBlockEntity> extends AbstractFilteredMenu {
    public static final String MSG_EXACT = "exact";

    private final class_1263 inv;
    protected final T te;

    /**
     * Client-side copy of the filter's exact setting, set true when the synced value is above
     * zero.
     */
    public boolean exact;

    protected AbstractFilterBlockMenu(class_3917<?> type, int wid, class_1661 pinv, T te, int slotX) {
        super(type, wid, pinv);
        this.te = te;

        // 3x3 filter inventory that proxies to the filter block entity; writes
        // from the phantom slots go to the block entity's filter.
        inv = te == null ? new class_1277(GhostFilter.SLOTS) : new class_1263() {
            @Override
            public void method_5448() {
            }

            @Override
            public void method_5447(int index, class_1799 stack) {
                te.setFilterStack(index, stack);
            }

            @Override
            public class_1799 method_5441(int index) {
                // Removing yields an empty stack and leaves the filter as is, so nothing can be
                // taken out of these slots.
                return class_1799.field_8037;
            }

            @Override
            public void method_5431() {
            }

            @Override
            public boolean method_5443(class_1657 player) {
                return te.stillValid(player);
            }

            @Override
            public boolean method_5442() {
                return te.getFilter().isEmpty();
            }

            @Override
            public class_1799 method_5438(int index) {
                return te.getFilter().getStack(index);
            }

            @Override
            public int method_5439() {
                return GhostFilter.SLOTS;
            }

            @Override
            public class_1799 method_5434(int index, int count) {
                return class_1799.field_8037;
            }
        };
        // Paired with the close call in method_7595, which notifies this inventory when the player
        // leaves.
        inv.method_5435(pinv.field_7546);

        // add slots: filter (3x3), inventory (3x9), hotbar (9x1)
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                // Slot index j + i * 3 runs 0 to 8 row by row; columns step 18 pixels from slotX
                // and rows sit at y 17, 35 and 53.
                method_7621(new PhantomSlot(inv, j + (i * 3), slotX + j * 18, 17 + i * 18));
            }
        }
        for (int k = 0; k < 3; k++) {
            for (int i1 = 0; i1 < 9; ++i1) {
                // The offset of 9 skips the hotbar indices 0 to 8; row k 1, column 2 maps to
                // inventory index 20.
                method_7621(new class_1735(pinv, i1 + k * 9 + 9, 8 + i1 * 18, 84 + k * 18));
            }
        }
        for (int l = 0; l < 9; ++l) {
            method_7621(new class_1735(pinv, l, 8 + l * 18, 142));
        }

        // Sync the filter "exact" property server->client via a data slot.
        method_17362(DataSlots.create(v -> exact = v > 0, () -> te != null && te.getFilter().isExact() ? 1 : 0));
    }

    @Override
    public boolean method_7597(class_1657 playerIn) {
        // Without a block entity there is nothing to walk away from, so the menu stays valid.
        return te != null ? te.stillValid(playerIn) : true;
    }

    // shift-click handling
    public class_1799 method_7601(class_1657 playerIn, int index) {
        class_1735 slot = field_7761.get(index);
        // Only player slots qualify; this relies on the filter slots being added first so they
        // occupy indices below GhostFilter.SLOTS.
        if (slot != null && slot.method_7681() && index >= GhostFilter.SLOTS) {
            // copy the item into the upper filter slots
            class_1799 is = slot.method_7677().method_7972();
            is.method_7939(1);
            for (int i = 0; i < GhostFilter.SLOTS; i++) {
                class_1735 sl = field_7761.get(i);
                // Scans filter slots in order: a match ends the scan unchanged, otherwise the copy
                // goes into the first empty slot.
                if (class_1799.method_31577(sl.method_7677(), is)) {
                    break;
                } else if (sl.method_7677().method_7960()) {
                    sl.method_7673(is);
                    break;
                }
            }
        }
        // Returning empty ends the shift-click loop; the source stack is untouched because only a
        // copy was placed.
        return class_1799.field_8037;
    }

    @Override
    public void method_7595(class_1657 playerIn) {
        super.method_7595(playerIn);
        inv.method_5432(playerIn);
    }

    @Override
    public final void receive(class_2487 tag) {
        // only accept changes from non-spectators that are using the GUI
        if (pinv.field_7546.method_7325() || te == null || !method_7597(pinv.field_7546)) {
            return;
        }
        // The parent applies any setPhantom entry before the exact key and the subclass keys are
        // read.
        super.receive(tag);
        // Type 1 is the NBT byte type, so exact is applied only when sent as a boolean byte.
        if (tag.method_10573(MSG_EXACT, 1)) {
            te.setExact(tag.method_10577(MSG_EXACT));
        }
        handle(tag);
    }

    /** Override to handle extra message keys from the GUI buttons. */
    protected void handle(class_2487 tag) {
    }

    protected static int readOrdinal(class_2487 tag, String key, int count) {
        // Type 99 matches any numeric NBT tag; a missing key, a non-numeric value or one outside 0
        // to count-1 gives -1, so with count 3 a value of 3 returns -1.
        if (!tag.method_10573(key, 99)) {
            return -1;
        }
        int v = tag.method_10550(key);
        return (v >= 0 && v < count) ? v : -1;
    }
}
