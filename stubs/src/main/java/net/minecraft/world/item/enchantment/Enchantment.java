// Stand-in for Minecraft's enchantment: its name, the items it supports, weight, level range, the
// costs that the enchanting table and the anvil reckon with, and the set it excludes.
package net.minecraft.world.item.enchantment;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Enchantment {
    private final Component description;
    private final TagKey<Item> supportedItems;
    private final TagKey<Item> primaryItems;
    private final int weight;
    private final int maxLevel;
    /** Cost at level 1 and per further level, for the lowest and highest table cost. */
    private final int minBase, minPerLevel, maxBase, maxPerLevel;
    private final int anvilCost;
    /** Enchantments that cannot stand with this one (null: none). */
    private final TagKey<Enchantment> exclusiveSet;

    public Enchantment(Component description, TagKey<Item> supportedItems, TagKey<Item> primaryItems, int weight, int maxLevel,
                       int minBase, int minPerLevel, int maxBase, int maxPerLevel, int anvilCost, TagKey<Enchantment> exclusiveSet) {
        this.description = description;
        this.supportedItems = supportedItems;
        this.primaryItems = primaryItems;
        this.weight = weight;
        this.maxLevel = maxLevel;
        this.minBase = minBase;
        this.minPerLevel = minPerLevel;
        this.maxBase = maxBase;
        this.maxPerLevel = maxPerLevel;
        this.anvilCost = anvilCost;
        this.exclusiveSet = exclusiveSet;
    }

    public Component description() { return description; }

    public int getWeight() { return weight; }

    public int getMinLevel() { return 1; }

    public int getMaxLevel() { return maxLevel; }

    public int getMinCost(int level) { return minBase + minPerLevel * (level - 1); }

    public int getMaxCost(int level) { return maxBase + maxPerLevel * (level - 1); }

    public int getAnvilCost() { return anvilCost; }

    public boolean canEnchant(ItemStack stack) { return stack.is(supportedItems); }

    public boolean isSupportedItem(ItemStack stack) { return stack.is(supportedItems); }

    public boolean isPrimaryItem(ItemStack stack) { return isSupportedItem(stack) && (primaryItems == null || stack.is(primaryItems)); }

    /** Two different enchantments, neither in the other's exclusive set. */
    public static boolean areCompatible(Holder<Enchantment> a, Holder<Enchantment> b) {
        return !a.equals(b) && !a.value().excludes(b) && !b.value().excludes(a);
    }

    private boolean excludes(Holder<Enchantment> other) {
        return exclusiveSet != null && Enchantments.REGISTRY.isInTag(exclusiveSet, other.value());
    }

    /** "Sharpness II": the name and the level (none for a one-level enchantment), red for a curse. */
    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        MutableComponent name = enchantment.value().description.copy();
        name.withStyle(enchantment.value().isCurse() ? ChatFormatting.RED : ChatFormatting.GRAY);
        if (level != 1 || enchantment.value().getMaxLevel() != 1) {
            name.append(" ").append(Component.translatable("enchantment.level." + level));
        }
        return name;
    }

    private boolean isCurse() { return Enchantments.REGISTRY.isInTag(EnchantmentTags.CURSE, this); }

    @Override
    public String toString() { return "Enchantment " + description.getString(); }
}
