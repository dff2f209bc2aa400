// Stand-in for the Fabric Transfer API's item variant: an item with its data components, without a count.
package net.fabricmc.fabric.api.transfer.v1.item;

import net.fabricmc.fabric.api.transfer.v1.storage.TransferVariant;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemVariant implements TransferVariant<Item> {
    private static final ItemVariant BLANK = new ItemVariant(ItemStack.EMPTY);

    // A one-count copy, never handed out or changed.
    private final ItemStack stack;

    private ItemVariant(ItemStack stack) {
        this.stack = stack;
    }

    public static ItemVariant blank() {
        return BLANK;
    }

    /** The variant of the stack's item and components; blank for an empty stack. */
    public static ItemVariant of(ItemStack stack) {
        return stack.isEmpty() ? BLANK : new ItemVariant(stack.copyWithCount(1));
    }

    public Item getItem() {
        return stack.getItem();
    }

    @Override
    public Item getObject() {
        return getItem();
    }

    @Override
    public boolean isBlank() {
        return stack.isEmpty();
    }

    /** True if the stack holds this item with the same components (an empty stack matches blank). */
    public boolean matches(ItemStack other) {
        if (isBlank() || other.isEmpty()) {
            return isBlank() && other.isEmpty();
        }
        return ItemStack.isSameItemSameComponents(stack, other);
    }

    public ItemStack toStack() {
        return toStack(1);
    }

    public ItemStack toStack(int count) {
        return isBlank() || count <= 0 ? ItemStack.EMPTY : stack.copyWithCount(count);
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof ItemVariant other && matches(other.stack);
    }

    @Override
    public int hashCode() {
        return isBlank() ? 0 : getItem().hashCode();
    }

    @Override
    public String toString() {
        return isBlank() ? "ItemVariant{blank}" : "ItemVariant{" + stack + "}";
    }
}
