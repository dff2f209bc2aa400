// Stand-in for Minecraft's recipe ingredient: the items it accepts.
package net.minecraft.world.item.crafting;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient {
    private final ItemStack[] items;

    private Ingredient(ItemStack[] items) {
        this.items = items;
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(ItemStack::new).toArray(ItemStack[]::new));
    }

    /** Whether the stack is one of the accepted items. */
    public boolean test(ItemStack stack) {
        for (ItemStack item : items) if (stack.is(item.getItem())) return true;
        return false;
    }

    /** One stack of each accepted item. */
    public ItemStack[] getItems() { return items; }
}
