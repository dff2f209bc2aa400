/*
 * A slot in the upgrade container, at the index the mode's upgradeSlot gives, that takes only that
 * mode's upgrade items and holds one item at most.
 */
package com.dalvovik.storage.gui.workshop;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class UpgradeSlot extends Slot {
    public final WorkshopMode mode;

    public UpgradeSlot(Container upgrades, WorkshopMode mode, int x, int y) {
        super(upgrades, mode.upgradeSlot(), x, y);
        this.mode = mode;
    }

    @Override
    public boolean m_5857_(ItemStack stack) {
        return mode.isUpgrade(stack);
    }

    @Override
    public int m_6641_() {
        return 1;
    }
}
