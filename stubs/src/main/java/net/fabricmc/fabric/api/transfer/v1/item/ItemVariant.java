// Stand-in for the Fabric Transfer API's item variant: an item with its data components, without a count.
package net.fabricmc.fabric.api.transfer.v1.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemVariant {
    private static final ItemVariant BLANK = new ItemVariant(ItemStack.EMPTY);

    // A one-count copy, never handed out or changed.
    private final ItemStack stack;

    private ItemVariant(ItemStack stack) {
        this.stack = stack;
    }

    /** The variant of the stack's item and components; blank for an empty stack. */
    public static ItemVariant of(ItemStack stack) {
        return stack.isEmpty() ? BLANK : new ItemVariant(stack.copyWithCount(1));
    }

    public Item getItem() {
        return stack.getItem();
    }

    public boolean isBlank() {
        return stack.isEmpty();
    }

    /** True if the stack holds this item with the same components (an empty stack matches blank). */
    public boolean matches(ItemStack other) {
        return isBlank() || other.isEmpty() ? isBlank() && other.isEmpty() : ItemStack.isSameItemSameComponents(stack, other);
    }

    public ItemStack toStack() {
        return toStack(1);
    }

    public ItemStack toStack(int count) {
        return stack.copyWithCount(count);
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof ItemVariant other && matches(other.stack);
    }

    @Override
    public int hashCode() {
        return getItem().hashCode();
    }
}
