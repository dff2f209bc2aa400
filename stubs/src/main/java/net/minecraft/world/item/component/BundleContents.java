// Stand-in for Minecraft's bundle contents component: the stacks in a bundle, saved as a list.
package net.minecraft.world.item.component;

import java.util.List;

import com.mojang.serialization.Codec;

import net.minecraft.world.item.ItemStack;

/**
 * Tracks no weight and gives no access to its stacks, unlike vanilla's component.
 */
public final class BundleContents {
    public static final BundleContents EMPTY = new BundleContents(List.of());
    public static final Codec<BundleContents> CODEC = ItemStack.CODEC.listOf().xmap(BundleContents::new, c -> c.items);

    private final List<ItemStack> items;

    public BundleContents(List<ItemStack> items) {
        this.items = List.copyOf(items);
    }

    public boolean isEmpty() { return items.isEmpty(); }

    @Override
    public boolean equals(Object o) { return o == this || o instanceof BundleContents other && ItemStack.listMatches(items, other.items); }

    @Override
    public int hashCode() { return ItemStack.hashStackList(items); }
}
