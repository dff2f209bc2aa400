// Stand-in for the Fabric API Lookup's item lookup: finds an API object (such as a fluid storage) for an item stack.
package net.fabricmc.fabric.api.lookup.v1.item;

import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface ItemApiLookup<A, C> {
    /** The API of the stack, or null. */
    A find(ItemStack stack, C context);
}
