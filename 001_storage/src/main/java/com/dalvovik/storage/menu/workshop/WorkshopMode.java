package com.dalvovik.storage.menu.workshop;

import java.util.Locale;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3489;

/**
 * The workshop modes: crafting is the base, and each other mode has an upgrade slot
 * (upgrade slot index = ordinal - 1).
 */
public enum WorkshopMode {
    /**
     * Order matters: upgradeSlot is ordinal - 1, so inserting or reordering modes shifts every
     * stored upgrade index.
     */
    CRAFTING(class_1802.field_8465),
    ANVIL(class_1802.field_8782),
    SMITHING(class_1802.field_16308),
    STONECUTTER(class_1802.field_16305),
    GRINDSTONE(class_1802.field_16311),
    ENCHANTING(class_1802.field_8657),
    ENDER_CHEST(class_1802.field_8466);

    public static final WorkshopMode[] VALUES = values();
    /**
     * One socket per mode except CRAFTING, six here.
     */
    public static final int UPGRADES = VALUES.length - 1;

    public final class_1792 icon;

    WorkshopMode(class_1792 icon) {
        this.icon = icon;
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public int upgradeSlot() {
        return ordinal() - 1;
    }

    public static WorkshopMode ofUpgradeSlot(int slot) {
        // Inverse of upgradeSlot; slot must be 0 to UPGRADES - 1, or the array lookup throws.
        return VALUES[slot + 1];
    }

    /** Whether the stack may be installed as this mode's upgrade (anvil accepts any anvil). */
    public boolean isUpgrade(class_1799 stack) {
        if (this == CRAFTING) return false;
        // ANVIL matches the item tag field_15547 rather than its icon.
        return this == ANVIL ? stack.method_31573(class_3489.field_15547) : stack.method_31574(icon);
    }
}
