package com.dalvovik.storage.gui.workshop;

import com.dalvovik.storage.util.DataSlots;

import java.util.function.Consumer;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.StonecutterMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * Stonecutter: one input and the result, backed by a vanilla
 * {@link StonecutterMenu} whose selected recipe is synced as a data slot.
 */
public class StonecutterArea extends WorkArea {

    private final StonecutterMenu menu;

    public StonecutterArea(StonecutterMenu menu) {
        // One input, then positions for the input and the result.
        super(WorkshopMode.STONECUTTER, menu, 1, 20, 130, 143, 130);
        this.menu = menu;
    }

    /** The underlying stonecutter menu. */
    public StonecutterMenu getMenu() { return menu; }

    @Override
    public void addDataSlots(Consumer<DataSlot> add) {
        // Keeps the menu's selected recipe the same on client and server.
        add.accept(DataSlots.create(v -> this.menu.m_7511_(0, v), this.menu::m_40338_));
    }

    /** Only stacks that some stonecutting recipe accepts. */
    @Override
    public boolean canFill(ItemStack stack, Level level) {
        // The stack is tested alone, in a fresh container, against stonecutting recipes; a stack
        // that no recipe takes is refused.
        return level.m_7465_().m_44015_(
                RecipeType.f_44112_, new SimpleContainer(stack), level).isPresent();
    }
}
