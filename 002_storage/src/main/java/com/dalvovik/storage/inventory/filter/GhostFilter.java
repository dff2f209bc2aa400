/*
 * Item predicate built from nine configured slots. A test passes when the item of a plain slot
 * matches, when an exact slot's stack compares equal under method_31577 (only in exact mode), or
 * when a nested filter made by filterFactory accepts it. Edits only set a dirty flag; updateState
 * then recompiles the slots into an immutable Compiled record and forwards updateState to the
 * nested filters. Tests read the current record without locking. save and load write and read the
 * filled slots as list entries tagged with their slot index.
 */
package com.dalvovik.storage.inventory.filter;

import com.dalvovik.storage.inventory.StoredItemStack;
import com.dalvovik.storage.item.IItemFilter;
import com.dalvovik.storage.migration.LegacyData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_7225;

public class GhostFilter implements ItemPredicate {

    public static final int SLOTS = 9;
    private static final String SLOT_TAG = "Slot";

    /**
     * Immutable snapshot of the slots that test reads; NOTHING matches no stack.
     */
    private record Compiled(Set<class_1792> items, List<class_1799> exact, List<ItemPredicate> filters) {

        static final Compiled NOTHING = new Compiled(Set.of(), List.of(), List.of());
    }

    private final class_2371<class_1799> stacks = class_2371.method_10213(SLOTS, class_1799.field_8037);
    private final Function<class_1799, ItemPredicate> filterFactory;
    private boolean exact;

    private volatile Compiled compiled = Compiled.NOTHING;
    private volatile boolean dirty;
    private volatile long stateVersion = ItemPredicate.nextStateVersion();

    public GhostFilter(Function<class_1799, ItemPredicate> filterFactory) {
        this.filterFactory = filterFactory;
    }

    /**
     * Out-of-range slots read as class_1799.field_8037 instead of throwing.
     */
    public class_1799 getStack(int slot) {
        return slot >= 0 && slot < SLOTS ? stacks.get(slot) : class_1799.field_8037;
    }

    /**
     * Out-of-range writes are ignored. A change reaches tests only after the next updateState.
     */
    public void setStack(int slot, class_1799 stack) {
        if (slot < 0 || slot >= SLOTS) {
            return;
        }
        stacks.set(slot, stack.method_7960() ? class_1799.field_8037 : stack.method_46651(1));
        markDirty();
    }

    public boolean isExact() {
        return exact;
    }

    /**
     * Flipping the mode changes how plain slots compile, so it marks the filter dirty. Setting the
     * same value does nothing.
     */
    public void setExact(boolean exact) {
        if (this.exact == exact) {
            return;
        }
        this.exact = exact;
        markDirty();
    }

    public boolean isEmpty() {
        for (class_1799 stack : stacks) {
            if (!stack.method_7960()) {
                return false;
            }
        }
        return true;
    }

    /**
     * A slot is plain when it is filled and its item is not an IItemFilter; filter items are
     * compiled into nested predicates instead.
     */
    public boolean isPlainEntry(int slot) {
        class_1799 stack = getStack(slot);
        return !stack.method_7960() && !(stack.method_7909() instanceof IItemFilter);
    }

    public void markDirty() {
        dirty = true;
    }

    // Splits the slots into plain item matches, exact stack matches and nested filters.
    private void compile() {
        Set<class_1792> items = new HashSet<>();
        List<class_1799> exactStacks = new ArrayList<>();
        List<ItemPredicate> filters = new ArrayList<>();

        for (class_1799 stack : stacks) {
            if (stack.method_7960()) {
                continue;
            }
            if (stack.method_7909() instanceof IItemFilter) {
                // A filter item the factory maps to null, or any filter item when there is no
                // factory, is dropped and matches nothing.
                ItemPredicate predicate = filterFactory != null ? filterFactory.apply(stack) : null;
                if (predicate != null) {
                    filters.add(predicate);
                }
            } else if (exact) {
                exactStacks.add(stack);
            } else {
                items.add(stack.method_7909());
            }
        }

        compiled = new Compiled(Set.copyOf(items), List.copyOf(exactStacks), List.copyOf(filters));
        stateVersion = ItemPredicate.nextStateVersion();
    }

    @Override
    public void updateState() {
        if (dirty) {
            // Clears dirty before compiling, so an edit that arrives during compile sets it again
            // and is picked up on the next call.
            dirty = false;
            compile();
        }
        List<ItemPredicate> filters = compiled.filters();
        for (int i = 0; i < filters.size(); i++) {
            filters.get(i).updateState();
        }
    }

    @Override
    public long stateVersion() {
        // Adds each nested filter's version to this filter's own, so a change below changes the
        // total. A Long.MIN_VALUE from any nested filter is returned as is.
        long version = stateVersion;
        for (ItemPredicate predicate : compiled.filters()) {
            long s = predicate.stateVersion();
            if (s == Long.MIN_VALUE) {
                return Long.MIN_VALUE;
            }
            version += s;
        }
        return version;
    }

    @Override
    public boolean test(StoredItemStack stack) {
        // Reads the volatile field once, so the plain check and the nested loop use the same
        // compiled record.
        Compiled current = compiled;
        if (testPlain(current, stack.getStack())) {
            return true;
        }
        List<ItemPredicate> filters = current.filters();
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).test(stack)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean test(class_1799 stack) {
        Compiled current = compiled;
        if (testPlain(current, stack)) {
            return true;
        }
        List<ItemPredicate> filters = current.filters();
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).test(stack)) {
                return true;
            }
        }
        return false;
    }

    private static boolean testPlain(Compiled compiled, class_1799 stack) {
        // An empty stack never matches plain or exact entries, but test still offers it to the
        // nested filters.
        if (stack.method_7960()) {
            return false;
        }
        if (compiled.items().contains(stack.method_7909())) {
            return true;
        }
        List<class_1799> exact = compiled.exact();
        for (int i = 0; i < exact.size(); i++) {
            if (class_1799.method_31577(stack, exact.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each filled slot is written with its index stored as a byte under SLOT_TAG; empty slots are
     * skipped.
     */
    public class_2499 save(class_7225.class_7874 provider) {
        class_2499 list = new class_2499();
        for (int i = 0; i < SLOTS; i++) {
            class_1799 stack = stacks.get(i);
            if (stack.method_7960()) {
                continue;
            }
            class_2487 entry = new class_2487();
            entry.method_10567(SLOT_TAG, (byte) i);
            list.add(stack.method_57376(provider, entry));
        }
        return list;
    }

    public void load(class_2499 list, class_7225.class_7874 provider) {
        // Clears every slot first, so any slot missing from the list ends up empty.
        for (int i = 0; i < SLOTS; i++) {
            stacks.set(i, class_1799.field_8037);
        }
        // 10 is the compound tag type id
        for (int i = 0; i < list.size() && list.method_10601() == 10; i++) {
            class_2487 entry = list.method_10602(i);
            // Masks to 0..255, so a negative byte reads as a high slot and is skipped by the check
            // below.
            int slot = entry.method_10571(SLOT_TAG) & 0xFF;
            if (slot >= SLOTS) {
                continue;
            }
            class_1799 stack = LegacyData.parseItemStack(provider, entry);
            if (!stack.method_7960()) {
                stacks.set(slot, stack.method_46651(1));
            }
        }
        // Marks the filter dirty rather than compiling, so tests keep using the old record until
        // updateState runs.
        markDirty();
    }
}
