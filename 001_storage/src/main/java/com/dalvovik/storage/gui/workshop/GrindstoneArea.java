package com.dalvovik.storage.gui.workshop;

import net.minecraft.world.inventory.GrindstoneMenu;

/**
 * Grindstone: two inputs and the result, backed by a vanilla
 * {@link GrindstoneMenu}.
 */
public class GrindstoneArea extends WorkArea {

    public GrindstoneArea(GrindstoneMenu menu) {
        // Two inputs, then positions for each input and the result.
        super(WorkshopMode.GRINDSTONE, menu, 2, 49, 121, 49, 142, 129, 131);
    }
}
