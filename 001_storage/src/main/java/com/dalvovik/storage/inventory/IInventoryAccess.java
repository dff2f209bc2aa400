package com.dalvovik.storage.inventory;

import com.dalvovik.storage.inventory.filter.ItemPredicate;

import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_1937;

/**
 * Access to an inventory as the network sees it: the storage behind it, its slots through its
 * change tracker, and putting stacks in.
 */
public interface IInventoryAccess extends IChangeTrackerAccess {

    /** The storage behind this access, or null when there is none (any more). */
    Object get();

    int getSlotCount();

    /** Puts the stack in as far as it fits and returns the rest. */
    class_1799 pushStack(class_1799 stack);

    /**
     * The access at the bottom of wrappers and proxies; {@code proxies} holds the proxies already
     * passed, so a loop of proxies ends.
     */
    default IInventoryAccess getRootHandler(Set<IProxy> proxies) {
        return get() instanceof IProxy proxy && proxies.add(proxy) ? proxy.getRootHandler(proxies) : this;
    }

    /** Walks the slots of an inventory and tells when it changed. */
    interface IInventoryChangeTracker {

        /** A value that changes whenever the inventory's contents change. */
        long getChangeTracker(class_1937 level);

        /** The next filled slot after {@code slot} (the first for null) whose stack passes the filter; null at the end. */
        InventorySlot findSlotAfter(InventorySlot slot, ItemPredicate filter, boolean loop, boolean reverse);

        /** A slot that takes (part of) the stack, or null if none does. */
        InventorySlot findSlotDest(StoredItemStack forStack);

        /** The next slot after {@code slot} that takes (part of) the stack, or null. */
        InventorySlot findSlotDestAfter(InventorySlot slot, StoredItemStack forStack, boolean loop);

        /** Whether the slot came from this tracker. */
        boolean owns(InventorySlot slot);

        long countItems(StoredItemStack stack);

        /** A tracker that hands every call on to another one; subclasses narrow some of them. */
        class Delegate implements IInventoryChangeTracker {
            private IInventoryChangeTracker delegate;

            public void setDelegate(IInventoryChangeTracker delegate) {
                this.delegate = delegate;
            }

            @Override
            public long getChangeTracker(class_1937 level) {
                return delegate.getChangeTracker(level);
            }

            @Override
            public InventorySlot findSlotAfter(InventorySlot slot, ItemPredicate filter, boolean loop, boolean reverse) {
                return delegate.findSlotAfter(slot, filter, loop, reverse);
            }

            @Override
            public InventorySlot findSlotDest(StoredItemStack forStack) {
                return delegate.findSlotDest(forStack);
            }

            @Override
            public InventorySlot findSlotDestAfter(InventorySlot slot, StoredItemStack forStack, boolean loop) {
                return delegate.findSlotDestAfter(slot, forStack, loop);
            }

            @Override
            public boolean owns(InventorySlot slot) {
                return delegate.owns(slot);
            }

            @Override
            public long countItems(StoredItemStack stack) {
                return delegate.countItems(stack);
            }
        }
    }

    /** What a slot asks of the inventory it came from. */
    interface IChangeNotifier {

        /** Whether the slot's inventory can still be used. */
        boolean isUsable(InventorySlot slot);

        void onSlotChanged(InventorySlot slot);
    }
}
