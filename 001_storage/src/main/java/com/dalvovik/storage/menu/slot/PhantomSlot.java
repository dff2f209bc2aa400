package com.dalvovik.storage.menu.slot;

import net.minecraft.class_1263;
import net.minecraft.class_1735;

/**
 * A ghost slot: it shows a one-item copy of what was clicked into it; AbstractFilteredMenu handles
 * its clicks, so no real item goes in or out.
 */
public class PhantomSlot extends class_1735 {

    public PhantomSlot(class_1263 inventory, int index, int x, int y) {
        super(inventory, index, x, y);
    }

    @Override
    public int method_7675() {
        return 1;
    }
}
