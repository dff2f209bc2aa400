// Stand-in for Minecraft's enchantment rules: the enchanting table's costs and offers, and the
// enchantments that a stack holds.
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class EnchantmentHelper {
    /** The table's level cost for offer slot 0 to 2, with the bookshelf power (at most 15). */
    public static int getEnchantmentCost(RandomSource random, int slot, int power, ItemStack stack) {
        if (stack.getItem().getEnchantmentValue() <= 0) return 0;
        power = Math.min(power, 15);
        int j = random.nextInt(8) + 1 + (power >> 1) + random.nextInt(power + 1);
        if (slot == 0) return Math.max(j / 3, 1);
        return slot == 1 ? j * 2 / 3 + 1 : Math.max(j, power * 2);
    }

    /** The enchantments an offer of the given level gives: one weighted pick, then more while luck holds. */
    public static List<EnchantmentInstance> selectEnchantment(RandomSource random, ItemStack stack, int level, Stream<Holder<Enchantment>> possible) {
        List<EnchantmentInstance> list = new ArrayList<>();
        int value = stack.getItem().getEnchantmentValue();
        if (value <= 0) return list;
        level += 1 + random.nextInt(value / 4 + 1) + random.nextInt(value / 4 + 1);
        float f = (random.nextFloat() + random.nextFloat() - 1.0F) * 0.15F;
        level = Mth.clamp(Math.round(level + level * f), 1, Integer.MAX_VALUE);
        List<EnchantmentInstance> available = getAvailableEnchantmentResults(level, stack, possible);
        if (!available.isEmpty()) {
            list.add(pick(random, available));
            while (random.nextInt(50) <= level) {
                EnchantmentInstance last = list.get(list.size() - 1);
                available.removeIf(e -> !Enchantment.areCompatible(last.enchantment, e.enchantment));
                if (available.isEmpty()) break;
                list.add(pick(random, available));
                level /= 2;
            }
        }
        return list;
    }

    /** For each enchantment for the item (any, for a book), its highest level whose cost range holds the level. */
    public static List<EnchantmentInstance> getAvailableEnchantmentResults(int level, ItemStack stack, Stream<Holder<Enchantment>> possible) {
        List<EnchantmentInstance> list = new ArrayList<>();
        boolean book = stack.is(Items.BOOK);
        possible.filter(h -> h.value().isPrimaryItem(stack) || book).forEach(h -> {
            Enchantment e = h.value();
            for (int l = e.getMaxLevel(); l >= e.getMinLevel(); l--) {
                if (level >= e.getMinCost(l) && level <= e.getMaxCost(l)) {
                    list.add(new EnchantmentInstance(h, l));
                    break;
                }
            }
        });
        return list;
    }

    private static EnchantmentInstance pick(RandomSource random, List<EnchantmentInstance> list) {
        int total = 0;
        for (EnchantmentInstance e : list) total += e.enchantment.value().getWeight();
        int r = random.nextInt(total);
        for (EnchantmentInstance e : list) {
            r -= e.enchantment.value().getWeight();
            if (r < 0) return e;
        }
        return list.get(list.size() - 1);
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

    public static boolean canStoreEnchantments(ItemStack stack) {
        return stack.has(DataComponents.ENCHANTMENTS) || stack.has(DataComponents.STORED_ENCHANTMENTS) || stack.getMaxStackSize() == 1 || stack.is(Items.BOOK);
    }
}
