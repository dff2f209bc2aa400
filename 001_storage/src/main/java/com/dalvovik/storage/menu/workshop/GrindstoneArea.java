/*
 * Places the given menu's first three slots for grindstone mode; slot 2 is the result.
 */
package com.dalvovik.storage.menu.workshop;

import net.minecraft.class_3803;

public class GrindstoneArea extends WorkArea {
    public GrindstoneArea(class_3803 menu) {
        super(WorkshopMode.GRINDSTONE, menu, 2, 49, 121, 49, 142, 129, 131);
    }
}
