/*
 * Wraps an inventory so that stacks go in only when the filter's item predicate accepts them, both
 * through pushStack and through the tracker's destination searches. Slot walks, counts, the slot
 * count and the storage itself pass straight to the wrapped inventory. The filter also gives this
 * wrapper its priority in MultiInventoryAccess and feeds its change value.
 */
package com.dalvovik.storage.inventory;

import com.dalvovik.storage.inventory.filter.IFilter;
import com.dalvovik.storage.inventory.filter.ItemPredicate;

import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_1937;

/**
 * An inventory behind a filter: only stacks that pass the filter go in; taking out is unchanged.
 */
public class PlatformFilteredInventoryAccess implements IInventoryAccess {
    private final IInventoryAccess actual;
    private final IFilter filter;
    private final IInventoryChangeTracker tracker;

    public PlatformFilteredInventoryAccess(IInventoryAccess actual, IFilter filter) {
        this.actual = actual;
        this.filter = filter;
        // Only the destination searches and the change value are narrowed; the other tracker calls
        // reach the wrapped tracker through Delegate.
        IInventoryChangeTracker.Delegate t = new IInventoryChangeTracker.Delegate() {
            @Override
            public long getChangeTracker(class_1937 level) {
                // updateState runs before stateVersion is read and the version is folded in, so
                // editing the filter changes the value even when no items move.
                ItemPredicate p = filter.getItemPred();
                p.updateState();
                return super.getChangeTracker(level) * 31 + p.stateVersion();
            }

            @Override
            public InventorySlot findSlotDest(StoredItemStack forStack) {
                return filter.getItemPred().test(forStack) ? super.findSlotDest(forStack) : null;
            }

            @Override
            public InventorySlot findSlotDestAfter(InventorySlot slot, StoredItemStack forStack, boolean loop) {
                return filter.getItemPred().test(forStack) ? super.findSlotDestAfter(slot, forStack, loop) : null;
            }
        };
        t.setDelegate(actual.tracker());
        this.tracker = t;
    }

    public IFilter getFilter() {
        return filter;
    }

    public IInventoryAccess getActualInventory() {
        return actual;
    }

    @Override
    public Object get() {
        return actual.get();
    }

    @Override
    public IInventoryChangeTracker tracker() {
        return tracker;
    }

    @Override
    public int getSlotCount() {
        return actual.getSlotCount();
    }

    @Override
    public class_1799 pushStack(class_1799 stack) {
        // A rejected stack comes back whole, so MultiInventoryAccess offers all of it to the next
        // destination.
        return filter.getItemPred().test(stack) ? actual.pushStack(stack) : stack;
    }

    @Override
    public IInventoryAccess getRootHandler(Set<IProxy> proxies) {
        // Root lookup skips the filter and answers with the wrapped inventory's root.
        return actual.getRootHandler(proxies);
    }
}
