// Stand-in for Minecraft's tool tiers: durability, enchantability and the repair item.
package net.minecraft.world.item;

import java.util.function.Supplier;

/**
 * Holds only three of vanilla's tiers, and none of them has mining speed or attack damage.
 */
public enum Tiers {
    IRON(250, 14, () -> Items.IRON_INGOT),
    DIAMOND(1561, 10, () -> Items.DIAMOND),
    NETHERITE(2031, 15, () -> Items.NETHERITE_INGOT);

    private final int uses;
    private final int enchantmentValue;
    private final Supplier<Item> repairItem;

    Tiers(int uses, int enchantmentValue, Supplier<Item> repairItem) {
        this.uses = uses;
        this.enchantmentValue = enchantmentValue;
        this.repairItem = repairItem;
    }

    public int getUses() { return uses; }

    public int getEnchantmentValue() { return enchantmentValue; }

    public boolean isRepairItem(ItemStack stack) { return stack.is(repairItem.get()); }
}
