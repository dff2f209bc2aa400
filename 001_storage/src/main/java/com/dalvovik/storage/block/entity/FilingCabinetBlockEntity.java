/*
 * Holds a 512-slot item container for a block and delegates every Container method to it, so that
 * code treating the cabinet itself as a container reaches the same slots. It also hands out that
 * container to FilingCabinetMenu and supplies the cabinet's display name. The container is given
 * two callbacks: m_6596_, which clears the cached comparator signal, and canInteractWith.
 * getComparatorSignal recomputes the signal lazily after such a clear. The inventory and optional
 * custom name are written as one list tag and read back either from that list or from an older
 * compound form.
 */
package com.dalvovik.storage.block.entity;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.menu.FilingCabinetMenu;
import com.dalvovik.storage.util.ComparatorOutput;
import com.dalvovik.storage.util.FilingCabinetContainer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.Nameable;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class FilingCabinetBlockEntity extends BlockEntity implements MenuProvider, Nameable, ComparatorOutput.Source, Container {
    /**
     * The container is handed m_6596_ and canInteractWith as callbacks; when it calls m_6596_, the
     * cached comparator value below is discarded.
     */
    private final FilingCabinetContainer inv = new FilingCabinetContainer(512, this::m_6596_, this::canInteractWith);
    private Component name;

    /** Cached redstone signal; -1 until it is computed again after a change. */
    private int comparator = -1;

    public FilingCabinetBlockEntity(BlockPos pos, BlockState state) {
        super(Content.filingCabinetTile.get(), pos, state);
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory playerInv, Player player) {
        return new FilingCabinetMenu(id, playerInv, inv);
    }

    @Override
    public Component m_5446_() {
        return m_7755_();
    }

    @Override
    public Component m_7755_() {
        // With no custom name, a fixed translation key supplies the title, so this never returns
        // null.
        return name != null ? name : Component.m_237115_("menu.simple_storage_remastered.filing_cabinet");
    }

    @Override
    public Component m_7770_() {
        // Unlike m_7755_, this returns null when no custom name was loaded.
        return name;
    }

    public Container getInv() {
        return inv;
    }

    // The cabinet is its own container, so the item lookup's fallback reaches inv.
    @Override public int m_6643_() { return inv.m_6643_(); }
    @Override public ItemStack m_8020_(int slot) { return inv.m_8020_(slot); }
    @Override public void m_6836_(int slot, ItemStack stack) { inv.m_6836_(slot, stack); }
    @Override public ItemStack m_7407_(int slot, int amount) { return inv.m_7407_(slot, amount); }
    @Override public boolean canPlaceItem(int slot, ItemStack stack) { return inv.canPlaceItem(slot, stack); }
    @Override public int m_6893_() { return inv.m_6893_(); }
    @Override public boolean m_6542_(Player player) { return inv.m_6542_(player); }
    @Override public boolean m_7983_() { return inv.m_7983_(); }
    @Override public ItemStack m_8016_(int slot) { return inv.m_8016_(slot); }
    @Override public void m_6211_() { inv.m_6211_(); }

    @Override
    public int getComparatorSignal() {
        // A negative value marks the cache as stale. The signal is then computed once from inv via
        // AbstractContainerMenu.m_38938_ and reused until m_6596_ resets it.
        if (comparator < 0) {
            comparator = AbstractContainerMenu.m_38938_(inv);
        }

        return comparator;
    }

    @Override
    public void m_6596_() {
        // The cache is cleared before the super call, so the next getComparatorSignal read sees
        // the changed contents.
        comparator = -1;
        super.m_6596_();
    }

    private boolean canInteractWith(Player player) {
        // Access is refused when there is no level, or when the block entity at this position is
        // no longer this instance.
        if (f_58857_ == null || f_58857_.m_7702_(f_58858_) != this) {
            return false;
        }

        // The distance is measured from the block centre (+0.5 on each axis) and must be below 64.
        return player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5) < 64;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);

        // 1.20.1 saved a compound (Items or Items2); 1.21 saves the list itself.
        if (tag.m_128425_("inventory", 10)) inv.fromLegacyTag(tag.m_128469_("inventory"), registries);
        else inv.fromTag(tag.m_128437_("inventory", 10), registries);

        // The name is only replaced when a string tag (type 8) is present; otherwise it keeps its
        // current value.
        if (tag.m_128425_("CustomName", 8)) {
            name = Component.Serializer.m_130701_(tag.m_128461_("CustomName"), registries);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag, HolderLookup.Provider registries) {
        super.m_183515_(tag, registries);

        // Saving always writes the list form, so any data read from the legacy compound is saved
        // in the new shape.
        tag.m_128365_("inventory", inv.createTag(registries));

        if (name != null) {
            tag.m_128359_("CustomName", Component.Serializer.m_130703_(name, registries));
        }
    }
}
