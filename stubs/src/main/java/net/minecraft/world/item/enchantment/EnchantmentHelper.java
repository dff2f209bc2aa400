// Stand-in for Minecraft's enchantment rules, with plain ones of the host's own: the enchanting
// table's three offers cost more with more bookshelves, and each gives one enchantment that fits the
// item; and the enchantments that a stack holds.
package net.minecraft.world.item.enchantment;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class EnchantmentHelper {
    /** Offer slot 0 to 2 costs slot + 1 levels, times one more for every 3 bookshelves (at most 15); 0 for an item that takes none. */
    public static int getEnchantmentCost(RandomSource random, int slot, int power, ItemStack stack) {
        if (stack.getItem().getEnchantmentValue() <= 0) return 0;
        return (slot + 1) * (1 + Math.min(power, 15) / 3);
    }

    /** One enchantment that fits the item (any, for a book), picked at random; a level for every 10 of the cost, past the first. */
    public static List<EnchantmentInstance> selectEnchantment(RandomSource random, ItemStack stack, int level, Stream<Holder<Enchantment>> possible) {
        List<Holder<Enchantment>> fitting = possible.filter(h -> stack.is(Items.BOOK) || h.value().canEnchant(stack)).toList();
        if (fitting.isEmpty() || stack.getItem().getEnchantmentValue() <= 0) return List.of();
        Holder<Enchantment> picked = fitting.get(random.nextInt(fitting.size()));
        return List.of(new EnchantmentInstance(picked, Math.min(picked.value().getMaxLevel(), 1 + level / 10)));
    }

    /** The component a stack keeps its enchantments in: stored ones for an enchanted book. */
    public static DataComponentType<ItemEnchantments> getComponentType(ItemStack stack) {
        return stack.is(Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS;
    }

    public static ItemEnchantments getEnchantmentsForCrafting(ItemStack stack) {
        return stack.getOrDefault(getComponentType(stack), ItemEnchantments.EMPTY);
    }

    public static void setEnchantments(ItemStack stack, ItemEnchantments enchantments) {
        stack.set(getComponentType(stack), enchantments.isEmpty() ? null : enchantments);
    }
}
