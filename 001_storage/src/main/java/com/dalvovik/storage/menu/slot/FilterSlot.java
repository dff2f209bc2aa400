package com.dalvovik.storage.menu.slot;

import net.minecraft.class_1263;
import net.minecraft.class_1735;

/**
 * A filter slot: it holds a filter item, or a ghost copy of a plain item; AbstractFilteredMenu
 * handles its clicks.
 */
public class FilterSlot extends class_1735 {

    public FilterSlot(class_1263 inventory, int index, int x, int y) {
        super(inventory, index, x, y);
    }

    @Override
    public int method_7675() {
        return 1;
    }
}
