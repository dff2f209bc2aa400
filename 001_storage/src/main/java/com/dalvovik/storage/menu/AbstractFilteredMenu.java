package com.dalvovik.storage.menu;

import com.dalvovik.storage.item.IItemFilter;
import com.dalvovik.storage.menu.slot.FilterSlot;
import com.dalvovik.storage.menu.slot.PhantomSlot;
import com.dalvovik.storage.network.NetworkHandler;
import com.dalvovik.storage.util.IDataReceiver;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_3917;

/**
 * Base for menus containing ghost "phantom" and filter slots. Handles the
 * click semantics of those slots and the client->server phantom updates.
 */
public abstract class AbstractFilteredMenu extends class_1703 implements IDataReceiver {
    protected final class_1661 pinv;

    protected AbstractFilteredMenu(class_3917<?> type, int wid, class_1661 pinv) {
        super(type, wid);
        this.pinv = pinv;
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        // Shift-click moves nothing by default; subclasses override this.
        return class_1799.field_8037;
    }

    @Override
    public void method_7593(int slotId, int dragType, class_1713 click, class_1657 player) {
        // Ids outside the slot list give a null slot and fall through to the default click
        // handling.
        class_1735 slot = slotId > -1 && slotId < field_7761.size() ? field_7761.get(slotId) : null;
        if (slot instanceof PhantomSlot) {
            // Phantom slots: any click sets a single-item copy of the cursor
            // stack, or clears the slot when the cursor is empty.
            class_1799 s = method_34255().method_7972();
            // The cursor is copied so it stays untouched. An empty cursor stays empty and clears
            // the slot.
            if (!s.method_7960()) {
                s.method_7939(1);
            }
            slot.method_7673(s);
            return;
        } else if (slot instanceof FilterSlot) {
            // Filter slot: holds either a filter item or a ghost copy of a
            // regular item. A held filter can be swapped or picked up; a regular
            // cursor item ghost-filters only if no filter sits in the slot.
            class_1799 c = method_34255();
            class_1799 s = slot.method_7677();
            boolean cf = !c.method_7960() && c.method_7909() instanceof IItemFilter;
            boolean sf = !s.method_7960() && s.method_7909() instanceof IItemFilter;
            // && binds tighter than ||, so this reads (sf && cf) || (sf && cursor empty).
            if (sf && cf || sf && c.method_7960()) {
                super.method_7593(slotId, dragType, click, player); // swap or pick up the filter
                return;
            } else if (sf) {
                return; // cursor isn't a filter but a filter is in place: reject
            } else if (cf) {
                // Clearing first discards the ghost copy, so it doesn't land on the cursor when
                // the default click places the filter.
                slot.method_7673(class_1799.field_8037); // place the filter
                super.method_7593(slotId, dragType, click, player);
                return;
            } else {
                // cursor is a regular item - ghost-filter (insert a copy)
                c = c.method_7972();
                if (!c.method_7960()) {
                    c.method_7939(1);
                }
                slot.method_7673(c);
                return;
            }
        }
        super.method_7593(slotId, dragType, click, player);
    }

    /** Phantom and filter slots are never merged into by pick-all collecting. */
    @Override
    public boolean method_7613(class_1799 stack, class_1735 slot) {
        return !(slot instanceof PhantomSlot) && !(slot instanceof FilterSlot);
    }

    /**
     * Sends an ingredient dragged from JEI into a phantom/filter slot to the
     * server, which applies it in {@link #receive}.
     */
    public void setPhantom(class_1735 slot, class_1799 ingredient) {
        class_2487 tag = new class_2487();
        class_2487 t = new class_2487();
        tag.method_10566("setPhantom", t);
        // The receiver checks this id against the slot list and ignores it when out of range.
        t.method_10569("id", slot.field_7874);
        t.method_10566("item", ingredient.method_57358(pinv.field_7546.method_56673()));
        NetworkHandler.sendDataToServer(tag);
    }

    @Override
    public void receive(class_2487 tag) {
        // only accept changes from non-spectators
        if (pinv.field_7546.method_7325()) {
            return;
        }
        // Only the spectator check guards this path here; the block menu's override adds its
        // validity checks before calling it.
        if (tag.method_10545("setPhantom")) {
            class_2487 t = tag.method_10562("setPhantom");
            int slotId = t.method_10550("id");
            class_1799 item = class_1799.method_57359(pinv.field_7546.method_56673(), t.method_10562("item"));
            class_1735 slot = slotId > -1 && slotId < field_7761.size() ? field_7761.get(slotId) : null;
            if (slot instanceof PhantomSlot) {
                // phantom slots accept any non-empty stack as a single-item copy
                if (!item.method_7960()) {
                    // The count is clamped to one, so a larger count in the message has no effect.
                    // An empty item never clears a phantom slot through this path.
                    item.method_7939(1);
                    slot.method_7673(item);
                }
            } else if (slot instanceof FilterSlot) {
                // only non-filter items are ghosted, and only into a slot that
                // does not already hold a filter
                if (!(item.method_7909() instanceof IItemFilter)) {
                    class_1799 s = slot.method_7677();
                    boolean sf = !s.method_7960() && s.method_7909() instanceof IItemFilter;
                    // An empty stack never clears a filter slot this way; only a click can.
                    if (!sf && !item.method_7960()) {
                        item.method_7939(1);
                        slot.method_7673(item);
                    }
                }
            }
        }
    }
}
