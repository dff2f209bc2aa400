package com.dalvovik.storage.gui.workshop;

import net.minecraft.world.inventory.SmithingMenu;

/** Smithing table: three inputs and the result, backed by a vanilla
 *  {@link SmithingMenu}. */
public class SmithingArea extends WorkArea {

    public SmithingArea(SmithingMenu menu) {
        // Three inputs, then positions for each input and the result.
        super(WorkshopMode.SMITHING, menu, 3, 8, 136, 26, 136, 44, 136, 98, 136);
    }
}
