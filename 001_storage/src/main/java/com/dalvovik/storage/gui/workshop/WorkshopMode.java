package com.dalvovik.storage.gui.workshop;

import java.util.Locale;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The areas of the workshop terminal: the crafting grid and the areas unlocked by an upgrade item, each with its icon.
 */
public enum WorkshopMode {
    CRAFTING(Items.f_41960_),
    ANVIL(Items.f_42146_),
    SMITHING(Items.f_42775_),
    STONECUTTER(Items.f_42776_),
    GRINDSTONE(Items.f_42773_),
    ENCHANTING(Items.f_42100_),
    ENDER_CHEST(Items.f_42108_);

    public static final WorkshopMode[] VALUES = values();
    /**
     * Every mode but CRAFTING has an upgrade, so 6; assumes CRAFTING stays first.
     */
    public static final int UPGRADES = VALUES.length - 1;
    public final Item icon;

    WorkshopMode(Item icon) {
        this.icon = icon;
    }

    public String id() {
        // Locale.ROOT keeps the id the same whatever the default locale.
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * The upgrade slot that takes this area's upgrade, -1 for the crafting grid itself.
     */
    public int upgradeSlot() {
        // ANVIL is 0 up to ENDER_CHEST at 5; reordering the constants changes which slot each
        // upgrade uses.
        return ordinal() - 1;
    }

    public static WorkshopMode ofUpgradeSlot(int slot) {
        // Inverse of upgradeSlot; -1 gives CRAFTING, anything outside -1..5 throws.
        return VALUES[slot + 1];
    }

    public boolean isUpgrade(ItemStack stack) {
        if (this == CRAFTING) return false;
        // The anvil takes any item in that tag; the others only their icon item.
        return this == ANVIL ? stack.m_204117_(ItemTags.f_13141_) : stack.m_150930_(icon);
    }
}
