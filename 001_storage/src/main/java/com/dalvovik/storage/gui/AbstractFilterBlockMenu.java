/*
 * Base menu for blocks with a nine-entry filter. A 3×3 grid of PhantomSlots is backed by a
 * Container that writes into the block entity's filter through setFilterStack and reads back
 * through getFilter; the 27 main-inventory slots and 9 hotbar slots follow it. The exact flag
 * reaches the client through a data slot and comes back through receive. receive checks the
 * player, applies the exact byte tag and then calls handle for subclass messages. When te is null
 * a SimpleContainer of 9 is used instead, and m_6875_ then always passes.
 */
package com.dalvovik.storage.gui;

import com.dalvovik.storage.tile.AbstractFilterBlockEntity;
import com.dalvovik.storage.util.DataSlots;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractFilterBlockMenu<T extends AbstractFilterBlockEntity> extends AbstractFilteredMenu {

    public static final String MSG_EXACT = "exact";

    private final Container inv;
    protected final T te;
    public boolean exact;

    protected AbstractFilterBlockMenu(MenuType<?> type, int wid, Inventory pinv, T te, int slotX) {
        super(type, wid, pinv);
        this.te = te;

        // The removal methods of this Container return ItemStack.f_41583_, so the filter is
        // changed only through m_6836_.
        inv = te == null ? new SimpleContainer(9)
                : new Container() {
            @Override
            public void m_6211_() {
            }

            @Override
            public void m_6836_(int index, ItemStack stack) {
                te.setFilterStack(index, stack);
            }

            @Override
            public ItemStack m_8016_(int index) {
                return ItemStack.f_41583_;
            }

            @Override
            public void m_6596_() {
            }

            @Override
            public boolean m_6542_(Player player) {
                return te.stillValid(player);
            }

            @Override
            public boolean m_7983_() {
                return te.getFilter().isEmpty();
            }

            @Override
            public ItemStack m_8020_(int index) {
                return te.getFilter().getStack(index);
            }

            @Override
            public int m_6643_() {
                return 9;
            }

            @Override
            public ItemStack m_7407_(int index, int count) {
                return ItemStack.f_41583_;
            }
        };
        inv.m_5856_(pinv.f_35978_);
        // Slot indices 0–8 are the filter grid, 9–35 the main inventory and 36–44 the hotbar;
        // m_7648_ relies on indices below 9 being filter slots.
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
                m_38897_(new PhantomSlot(inv, j + i * 3, slotX + j * 18, 17 + i * 18));

        for (int k = 0; k < 3; k++)
            for (int i1 = 0; i1 < 9; i1++)
                m_38897_(new Slot(pinv, i1 + k * 9 + 9, 8 + i1 * 18, 84 + k * 18));

        for (int l = 0; l < 9; l++)
            m_38897_(new Slot(pinv, l, 8 + l * 18, 142));

        // Sends 1 or 0; when te is null the client always receives 0, so exact stays false.
        m_38895_(DataSlots.create(v -> exact = v > 0, () -> te != null && te.getFilter().isExact() ? 1 : 0));
    }

    @Override
    public boolean m_6875_(Player playerIn) {
        // Without a block entity, this check never fails.
        return te != null ? te.stillValid(playerIn) : true;
    }

    @Override
    public ItemStack m_7648_(Player playerIn, int index) {
        Slot slot = f_38839_.get(index);
        // Only slots from index 9 up act as sources. A single-item copy goes into the first filter
        // slot whose stack is ItemStack.f_41583_-like per m_41619_, and the scan stops early if
        // m_150942_ holds for an earlier slot. For example, if slot 0 fails m_150942_ and slot 1
        // is empty, the copy lands in slot 1.
        if (slot != null && slot.m_6657_() && index >= 9) {
            ItemStack is = slot.m_7993_().m_41777_();
            is.m_41764_(1);
            for (int i = 0; i < 9; ++i) {
                Slot sl = f_38839_.get(i);
                if (ItemStack.m_150942_(sl.m_7993_(), is))
                    break;
                if (sl.m_7993_().m_41619_()) {
                    sl.m_5852_(is);
                    break;
                }
            }
        }
        // Always returns ItemStack.f_41583_; the source slot itself is never changed here.
        return ItemStack.f_41583_;
    }

    @Override
    public void m_6877_(Player playerIn) {
        super.m_6877_(playerIn);
        inv.m_5785_(playerIn);
    }

    @Override
    public final void receive(CompoundTag tag) {
        // Messages are dropped before anything is applied when m_5833_ is true for the player, te
        // is null or m_6875_ fails. This also skips the setPhantom handling in the parent.
        if (pinv.f_35978_.m_5833_() || te == null || !m_6875_(pinv.f_35978_)) return;
        super.receive(tag);

        // 1 = byte tag
        if (tag.m_128425_(AbstractFilterBlockMenu.MSG_EXACT, 1))
            te.setExact(tag.m_128471_(AbstractFilterBlockMenu.MSG_EXACT));

        // handle runs for every message that passes the checks, after the exact flag, including
        // messages that have no exact key.
        handle(tag);
    }

    /**
     * Receive messages from the client
     */
    protected void handle(CompoundTag tag) {
    }

    /**
     * Reads an enum index from a tag defensively: the numeric tag must be in
     * {@code [0, count)}, otherwise {@code -1} is returned.
     */
    protected static int readOrdinal(CompoundTag tag, String key, int count) {
        // 99 = any numeric tag
        if (!tag.m_128425_(key, 99)) return -1;
        int v = tag.m_128451_(key);
        // For example, with count 3, values 0 to 2 are returned as they are, while 3 or -1 give
        // -1.
        return v >= 0 && v < count ? v : -1;
    }
}
