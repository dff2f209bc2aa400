package com.dalvovik.storage.tile;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.gui.FilingCabinetMenu;
import com.dalvovik.storage.util.ComparatorOutput;
import com.dalvovik.storage.util.FilingCabinetContainer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.Nameable;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.InvWrapper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FilingCabinetBlockEntity extends BlockEntity implements MenuProvider, Nameable, ComparatorOutput.Source {
    /**
     * Holds 512 slots. Every change goes through the overridden m_6596_, which also clears the
     * cached comparator value.
     */
    private final FilingCabinetContainer inv = new FilingCabinetContainer(512, this::m_6596_, this::canInteractWith);
    private LazyOptional<IItemHandler> capability;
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
        // Without a custom name, the translation key is used.
        return name != null ? name : Component.m_237115_("menu.simple_storage_remastered.filing_cabinet");
    }

    @Override
    public Component m_7770_() {
        // Null when no custom name was set.
        return name;
    }

    public Container getInv() {
        return inv;
    }

    @Override
    public int getComparatorSignal() {
        // Computed lazily, and only after a change has reset the cache to -1.
        if (comparator < 0) {
            comparator = AbstractContainerMenu.m_38938_(inv);
        }

        return comparator;
    }

    @Override
    public void m_6596_() {
        // The cache is cleared before super runs, so the next read recomputes the value.
        comparator = -1;
        super.m_6596_();
    }

    private boolean canInteractWith(Player player) {
        // Refused once the level is gone or this position holds a different block entity.
        if (f_58857_ == null || f_58857_.m_7702_(f_58858_) != this) {
            return false;
        }

        // Measured from the block's centre, +0.5 on each axis, against 64.
        return player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5) < 64;
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);

        CompoundTag invTag = tag.m_128469_("inventory");
        inv.loadFromTag(invTag);

        // Read only when CustomName is a string tag (type 8). Otherwise the current name is kept.
        if (tag.m_128425_("CustomName", 8)) {
            name = Component.Serializer.m_130701_(tag.m_128461_("CustomName"));
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);

        CompoundTag invTag = new CompoundTag();
        inv.saveToTag(invTag);
        tag.m_128365_("inventory", invTag);

        // An unnamed cabinet writes no CustomName.
        if (name != null) {
            tag.m_128359_("CustomName", Component.Serializer.m_130703_(name));
        }
    }

    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // No item handler is offered once f_58859_ is set.
        if (!f_58859_ && cap == ForgeCapabilities.ITEM_HANDLER) {
            if (capability == null) {
                // Created on first request and reused until invalidateCaps.
                capability = LazyOptional.of(() -> new InvWrapper(inv));
            }
            return capability.cast();
        }

        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        if (capability != null) {
            capability.invalidate();
            // Cleared so that a later request builds a fresh handler.
            capability = null;
        }
    }
}
