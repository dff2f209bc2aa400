// Stand-in for Minecraft's plain container with a fixed number of slots.
package net.minecraft.world;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final NonNullList<ItemStack> items;

    public SimpleContainer(int size) {
        this.items = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    @Override
    public int getContainerSize() { return items.size(); }

    @Override
    public ItemStack getItem(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY; }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        stack.limitSize(getMaxStackSize(stack));
        setChanged();
    }

    private final java.util.List<ContainerListener> listeners = new java.util.ArrayList<>();

    public void addListener(ContainerListener listener) { listeners.add(listener); }

    /** Tells the listeners. */
    @Override
    public void setChanged() {
        for (ContainerListener l : listeners) l.containerChanged(this);
    }

    public NonNullList<ItemStack> getItems() { return items; }

    /** The non-empty stacks in slot order, without their slots. */
    public ListTag createTag(HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) list.add(stack.save(registries));
        }
        return list;
    }

    /** Empties the container, then adds each stack as Minecraft's addItem does: like stacks are topped up first, then the first empty slot takes the rest. */
    public void fromTag(ListTag list, HolderLookup.Provider registries) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            ItemStack stack = ItemStack.parse(registries, list.get(i)).orElse(ItemStack.EMPTY);
            for (int s = 0; s < items.size() && !stack.isEmpty(); s++) {
                ItemStack in = items.get(s);
                int n = ItemStack.isSameItemSameComponents(in, stack) ? Math.min(stack.getCount(), getMaxStackSize(in) - in.getCount()) : 0;
                if (n > 0) {
                    in.grow(n);
                    stack.shrink(n);
                }
            }
            for (int s = 0; s < items.size() && !stack.isEmpty(); s++) {
                if (items.get(s).isEmpty()) {
                    items.set(s, stack);
                    stack = ItemStack.EMPTY;
                }
            }
        }
    }
}
