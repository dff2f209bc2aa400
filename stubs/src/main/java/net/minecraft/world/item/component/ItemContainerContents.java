// Stand-in for Minecraft's container contents component: the stacks of a container item (a
// shulker box), up to its last non-empty slot, saved as a list of {slot, item}.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(NonNullList.create());
    public static final Codec<ItemContainerContents> CODEC = Slot.CODEC.listOf().flatXmap(slots -> {
        int size = slots.stream().mapToInt(Slot::index).max().orElse(-1) + 1;
        if (slots.size() > 256) return DataResult.error(() -> "Too many slots: " + slots.size());
        NonNullList<ItemStack> items = NonNullList.withSize(size, ItemStack.EMPTY);
        for (Slot slot : slots) items.set(slot.index(), slot.item());
        return DataResult.success(size == 0 ? EMPTY : new ItemContainerContents(items));
    }, contents -> {
        List<Slot> slots = new ArrayList<>();
        for (int i = 0; i < contents.items.size(); i++) {
            if (!contents.items.get(i).isEmpty()) slots.add(new Slot(i, contents.items.get(i)));
        }
        return DataResult.success(slots);
    });

    private final NonNullList<ItemStack> items;

    private ItemContainerContents(NonNullList<ItemStack> items) {
        this.items = items;
    }

    /** Copies of the stacks up to the last non-empty one; none at all gives EMPTY. */
    public static ItemContainerContents fromItems(List<ItemStack> items) {
        int last = items.size() - 1;
        while (last >= 0 && items.get(last).isEmpty()) last--;
        if (last < 0) return EMPTY;
        NonNullList<ItemStack> copy = NonNullList.withSize(last + 1, ItemStack.EMPTY);
        for (int i = 0; i <= last; i++) copy.set(i, items.get(i).copy());
        return new ItemContainerContents(copy);
    }

    /** Fills the list with copies of the stacks, and empty stacks past them. */
    public void copyInto(NonNullList<ItemStack> list) {
        for (int i = 0; i < list.size(); i++) list.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
    }

    /** Copies of every slot up to the last non-empty one, empty ones included. */
    public Stream<ItemStack> stream() { return items.stream().map(ItemStack::copy); }

    public Stream<ItemStack> nonEmptyStream() { return items.stream().filter(s -> !s.isEmpty()).map(ItemStack::copy); }

    @Override
    public boolean equals(Object o) { return o == this || o instanceof ItemContainerContents other && ItemStack.listMatches(items, other.items); }

    @Override
    public int hashCode() { return ItemStack.hashStackList(items); }

    record Slot(int index, ItemStack item) {
        static final Codec<Slot> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.flatXmap(Slot::checkIndex, Slot::checkIndex).fieldOf("slot").forGetter(Slot::index),
                ItemStack.CODEC.fieldOf("item").forGetter(Slot::item)
        ).apply(i, Slot::new));

        private static DataResult<Integer> checkIndex(int index) {
            return index >= 0 && index <= 255 ? DataResult.success(index)
                    : DataResult.error(() -> "Slot out of range [0:255]: " + index);
        }
    }
}
