package com.dalvovik.storage.gui.workshop;

import com.dalvovik.storage.util.DataSlots;

import java.util.function.Consumer;

import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.DataSlot;

/**
 * Anvil: left input, right input and result, backed by a vanilla
 * {@link AnvilMenu} whose repair cost is synced as a data slot.
 */
public class AnvilArea extends WorkArea {

    private final AnvilMenu menu;

    public AnvilArea(AnvilMenu menu) {
        // Two inputs, then an x,y pair for each input and one for the result.
        super(WorkshopMode.ANVIL, menu, 2, 27, 135, 76, 135, 134, 135);
        this.menu = menu;
    }

    /** The underlying anvil menu, for {@link AnvilPanel}. */
    public AnvilMenu getMenu() {
        return menu;
    }

    @Override
    public void addDataSlots(Consumer<DataSlot> add) {
        // The cost is read from the menu and written back at index 0, so the client's copy follows
        // the server's.
        add.accept(DataSlots.create(v -> menu.m_7511_(0, v), menu::m_39028_));
    }
}
