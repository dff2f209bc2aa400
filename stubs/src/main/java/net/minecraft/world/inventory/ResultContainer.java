// Stand-in for Minecraft's result container: one stack, whatever slot index a menu gives it.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * Holds one stack at any index; removeItem splits off amount, where Minecraft's takes all.
 */
public class ResultContainer implements Container {
    private ItemStack item = ItemStack.EMPTY;

    @Override
    public int getContainerSize() { return 1; }

    @Override
    public ItemStack getItem(int slot) { return item; }

    @Override
    public void setItem(int slot, ItemStack stack) { item = stack; }

    @Override
    public ItemStack removeItem(int slot, int amount) { return item.split(amount); }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = item;
        item = ItemStack.EMPTY;
        return stack;
    }

    @Override
    public void setChanged() {}
}
