package com.dalvovik.storage.util;

import com.dalvovik.storage.item.IItemFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A frame's selection: plain items plus compiled filter predicates, kept with
 * the filter stacks they were compiled from.
 */
public final class FrameLabel {

    private final Set<Item> items;
    private final List<ItemStack> filterStacks;
    /**
     * Predicates compiled from the filter stacks; selection tests use these.
     */
    private final List<ItemPredicate> filters;

    /**
     * Builds the label, copying the items and the filter stacks.
     *
     * @param filterFactory compiles one filter stack, {@code null} when it
     *        cannot be compiled
     */
    public FrameLabel(Set<Item> items, List<ItemStack> filterStacks,
                      Function<ItemStack, ItemPredicate> filterFactory) {
        // Set.copyOf gives an unmodifiable set and throws on null elements.
        this.items = Set.copyOf(items);
        List<ItemStack> stacks = new ArrayList<>(filterStacks.size());
        List<ItemPredicate> predicates = new ArrayList<>(filterStacks.size());
        for (ItemStack stack : filterStacks) {
            // Every stack is kept, including those that did not compile, so filterStacks can be
            // longer than filters.
            stacks.add(stack.m_41777_());
            // The factory gets the caller's stack, not the copy.
            ItemPredicate predicate = filterFactory.apply(stack);
            if (predicate != null) {
                predicates.add(predicate);
            }
        }
        this.filterStacks = List.copyOf(stacks);
        this.filters = List.copyOf(predicates);
    }

    /** Whether a stack counts as a filter for frame contents. */
    public static boolean isFilterItem(ItemStack stack) {
        return stack.m_41720_() instanceof IItemFilter;
    }

    /**
     * Whether the given items and filter stacks equal this label's, comparing
     * the filter stacks without regard to order.
     */
    public boolean sameContent(Set<Item> items, List<ItemStack> stacks) {
        // The counts only have to be equal in total, so [A, A, B] and [A, B, B] count as the same
        // content.
        return this.items.equals(items)
                && this.filterStacks.size() == stacks.size()
                && containsAll(this.filterStacks, stacks)
                && containsAll(stacks, this.filterStacks);
    }

    /** Whether every stack in {@code needles} has an equal stack in {@code haystack}. */
    private static boolean containsAll(Collection<ItemStack> haystack, Collection<ItemStack> needles) {
        next:
        for (ItemStack wanted : needles) {
            for (ItemStack candidate : haystack) {
                // Equality is whatever ItemStack.m_41728_ decides.
                if (ItemStack.m_41728_(candidate, wanted)) {
                    continue next;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * The plain items this label selects.
     */
    public Set<Item> items() {
        return items;
    }

    /** Copies of the filter stacks. */
    public List<ItemStack> filterStacks() {
        // The list cannot be modified. The stacks in it are the label's own copies and are not
        // copied again here.
        return filterStacks;
    }

    /** Whether any filter stack compiled to a predicate. */
    public boolean hasFilters() {
        return !filters.isEmpty();
    }

    /**
     * Whether the label has neither plain items nor compiled filters.
     */
    public boolean isEmpty() {
        // A label whose filter stacks all failed to compile counts as empty.
        return items.isEmpty() && filters.isEmpty();
    }

    /**
     * Whether a stack falls inside this label's selection: plain item
     * membership, or a compiled filter that matches it.
     */
    public boolean test(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        // Plain membership is checked first, so no predicate runs for listed items.
        if (items.contains(stack.m_41720_())) {
            return true;
        }
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).testStack(stack)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "FrameLabel" + items + (filterStacks.isEmpty() ? "" : " + " + filterStacks);
    }

    /**
     * Implemented by storage views that carry a frame label.
     */
    public interface Labelled {

        /**
         * The storage this view wraps.
         */
        Object getLabelledStorage();

        /**
         * The label of this view.
         */
        FrameLabel getLabel();
    }

    public static final Priority PRIORITY = Priority.HIGHEST;
}
