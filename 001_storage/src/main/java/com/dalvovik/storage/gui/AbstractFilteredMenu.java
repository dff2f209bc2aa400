/*
 * Base menu that adds phantom-slot and filter-slot behaviour plus a client-to-server message for
 * setting phantom items. Clicks on PhantomSlot and FilterSlot skip the normal click handling, so
 * those slots take single-item copies of the carried stack. IItemFilter items in filter slots are
 * the exception and are moved as real items. m_5882_ returns false for both slot kinds. On the
 * client, setPhantom packs a slot id and an item into a setPhantom tag, and receive on the server
 * checks the slot type before applying it. Shift-click returns ItemStack.f_41583_ unless a
 * subclass overrides it.
 */
package com.dalvovik.storage.gui;

import com.dalvovik.storage.item.IItemFilter;
import com.dalvovik.storage.network.NetworkHandler;
import com.dalvovik.storage.util.IDataReceiver;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractFilteredMenu extends AbstractContainerMenu implements IDataReceiver {

    protected final Inventory pinv;

    protected AbstractFilteredMenu(MenuType<?> type, int wid, Inventory pinv) {
        super(type, wid);
        this.pinv = pinv;
    }

    @Override
    public ItemStack m_7648_(Player player, int slot) {
        return ItemStack.f_41583_;
    }

    /**
     * Phantom slots take a single-item copy of the carried stack; filter slots
     * hold either a real filter item or a single-item copy of a normal item.
     */
    @Override
    public void m_150399_(int slotId, int dragType, ClickType click, Player player) {
        // Negative or too-large ids give null and fall through to the parent's click handling.
        Slot slot = slotId > -1 && slotId < f_38839_.size() ? f_38839_.get(slotId) : null;
        if (slot instanceof PhantomSlot) {
            ItemStack s = m_142621_().m_41777_();
            if (!s.m_41619_())
                s.m_41764_(1);
            slot.m_5852_(s);
            return;
        }
        if (slot instanceof FilterSlot) {
            ItemStack c = m_142621_();
            ItemStack s = slot.m_7993_();
            boolean cf = !c.m_41619_() && c.m_41720_() instanceof IItemFilter;
            boolean sf = !s.m_41619_() && s.m_41720_() instanceof IItemFilter;

            // When the slot holds an IItemFilter and the carried stack is either another
            // IItemFilter or m_41619_, the normal click logic moves them as real items.
            if (sf && cf || sf && c.m_41619_()) {
                super.m_150399_(slotId, dragType, click, player);
                return;
            }
            // A slot holding a filter item ignores clicks made with a non-filter carried stack, so
            // a copy cannot overwrite the filter.
            if (sf) return;
            if (cf) {
                // Any copy in the slot is cleared first, so the parent logic places the carried
                // filter item as a real item and the copy is not handed to the player.
                slot.m_5852_(ItemStack.f_41583_);
                super.m_150399_(slotId, dragType, click, player);
                return;
            }

            // The copy leaves the carried stack untouched; for example, carrying 32 of an item
            // keeps all 32 on the cursor and puts one in the slot.
            c = c.m_41777_();
            if (!c.m_41619_())
                c.m_41764_(1);

            slot.m_5852_(c);
            return;
        }
        super.m_150399_(slotId, dragType, click, player);
    }

    @Override
    public boolean m_5882_(ItemStack stack, Slot slot) {
        return !(slot instanceof PhantomSlot) && !(slot instanceof FilterSlot);
    }

    public void setPhantom(Slot slot, ItemStack ingredient) {
        CompoundTag tag = new CompoundTag();
        CompoundTag t = new CompoundTag();
        tag.m_128365_("setPhantom", t);

        t.m_128405_("id", slot.f_40219_);
        t.m_128365_("item", ingredient.m_41739_(new CompoundTag()));

        NetworkHandler.sendDataToServer(tag);
    }

    @Override
    public void receive(CompoundTag tag) {
        if (pinv.f_35978_.m_5833_())
            return;

        if (tag.m_128441_("setPhantom")) {
            CompoundTag t = tag.m_128469_("setPhantom");
            int slotId = t.m_128451_("id");
            ItemStack item = ItemStack.m_41712_(t.m_128469_("item"));

            // The same bounds check as in the click handler, since here the id comes from the
            // message.
            Slot slot = slotId > -1 && slotId < f_38839_.size() ? f_38839_.get(slotId) : null;
            if (slot instanceof PhantomSlot) {
                if (!item.m_41619_()) {
                    item.m_41764_(1);
                    slot.m_5852_(item);
                }
            } else if (slot instanceof FilterSlot && !(item.m_41720_() instanceof IItemFilter)) {
                ItemStack s = slot.m_7993_();
                boolean sf = !s.m_41619_() && s.m_41720_() instanceof IItemFilter;

                // Only fills a filter slot that does not already hold a filter item.
                if (!sf && !item.m_41619_()) {
                    item.m_41764_(1);
                    slot.m_5852_(item);
                }
            }
        }
    }

}
