/*
 * Holds a single upgrade item for one workshop mode, at that mode's index in the upgrades
 * inventory.
 */
package com.dalvovik.storage.menu.workshop;

import net.minecraft.class_1263;
import net.minecraft.class_1735;
import net.minecraft.class_1799;

/** One workshop upgrade socket: accepts only its mode's upgrade item. */
public class UpgradeSlot extends class_1735 {
    public final WorkshopMode mode;

    public UpgradeSlot(class_1263 upgrades, WorkshopMode mode, int x, int y) {
        // The inventory index is ordinal - 1, so ANVIL uses 0 and ENDER_CHEST uses 5.
        super(upgrades, mode.upgradeSlot(), x, y);
        this.mode = mode;
    }

    @Override
    public boolean method_7680(class_1799 stack) {
        return mode.isUpgrade(stack);
    }

    @Override
    public int method_7675() {
        return 1;
    }
}
