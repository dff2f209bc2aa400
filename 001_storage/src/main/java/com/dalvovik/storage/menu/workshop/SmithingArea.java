/*
 * Places the given menu's first four slots for smithing mode; slot 3 is the result.
 */
package com.dalvovik.storage.menu.workshop;

import net.minecraft.class_4862;

public class SmithingArea extends WorkArea {
    public SmithingArea(class_4862 menu) {
        super(WorkshopMode.SMITHING, menu, 3, 8, 136, 26, 136, 44, 136, 98, 136);
    }
}
