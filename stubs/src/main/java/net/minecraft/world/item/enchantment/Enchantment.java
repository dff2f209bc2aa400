// Stand-in for Minecraft's enchantment: its name, the items it supports and its highest level.
package net.minecraft.world.item.enchantment;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Holds only a name, supported-item tag and highest level; the game's enchantment also has weight,
 * costs, slots, exclusive set and effects.
 */
public class Enchantment {
    private final Component description;
    private final TagKey<Item> supportedItems;
    private final int maxLevel;

    public Enchantment(Component description, TagKey<Item> supportedItems, int maxLevel) {
        this.description = description;
        this.supportedItems = supportedItems;
        this.maxLevel = maxLevel;
    }

    public int getMaxLevel() { return maxLevel; }

    public boolean canEnchant(ItemStack stack) { return stack.is(supportedItems); }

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
