/*
 * Wraps one StorageView as a Fabric item Storage, so callers can insert, extract and move stacks,
 * each in its own outer transaction. Every public stack operation first asks the notifier whether
 * the slot is usable. It commits only when some amount actually moved, and then reports the change
 * through onSlotChanged. Insertion goes to the view when the view is itself a Storage, and
 * otherwise stacks into the parent storage. A static list gathers stacks handed back in place of
 * the requested item, and transferCount drains it to its caller after a successful move.
 */
package com.dalvovik.storage.inventory;

import com.google.common.base.Predicates;
import com.dalvovik.storage.StorageMod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageUtil;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.fabricmc.fabric.impl.transfer.TransferApiImpl;
import net.minecraft.class_1799;

public class InventorySlot implements Storage<ItemVariant> {

    // stacks handed back by an extraction in place of the requested item, held until taken
    private static final List<class_1799> ORPHANS = new ArrayList<>();

    /**
     * A null view means an empty slot: getStack gives the empty stack, extract gives 0 and the
     * iterator is empty.
     */
    private StorageView<ItemVariant> view;
    private Storage<ItemVariant> parent;
    /**
     * Decides isUsable and receives onSlotChanged after each committed change, for this slot and
     * for a transfer target.
     */
    private IInventoryAccess.IChangeNotifier notifier;
    private Set<StorageView<ItemVariant>> seen;
    // object backing this slot, may be null
    private final Object source;

    public InventorySlot(Storage<ItemVariant> parent, StorageView<ItemVariant> view, IInventoryAccess.IChangeNotifier notifier, Set<StorageView<ItemVariant>> seen) {
        this(parent, view, notifier, seen, null);
    }

    public InventorySlot(Storage<ItemVariant> parent, StorageView<ItemVariant> view, IInventoryAccess.IChangeNotifier notifier, Set<StorageView<ItemVariant>> seen, Object source) {
        this.source = source;
        this.parent = parent;
        this.notifier = notifier;
        this.view = view;
        this.seen = seen;
    }

    public class_1799 getStack() {
        // The long amount is cast to int to build the stack.
        return view == null ? class_1799.field_8037 : view.getResource().toStack((int)view.getAmount());
    }

    private boolean isUsable() {
        return notifier.isUsable(this);
    }

    // inserts and returns whatever did not fit, does nothing when the host is flagged unusable
    public class_1799 insert(class_1799 stack) {
        if (!isUsable()) {
            return stack;
        }

        // Leaving the try block without commit rolls the transaction back, so a rejected insert
        // leaves the storage unchanged.
        try (Transaction transaction = Transaction.openOuter()) {
            long accepted = insert(ItemVariant.of(stack), stack.method_7947(), transaction);

            if (accepted == 0) {
                return stack;
            }

            transaction.commit();
            notifyChange();

            // For example, a stack of 64 with 40 accepted returns a stack of the 24 left over; a
            // full accept falls through to the empty stack.
            if (accepted < stack.method_7947()) {
                return stack.method_46651((int) (stack.method_7947() - accepted));
            }
        }

        return class_1799.field_8037;
    }

    // holds a stack that an extraction gave instead of the item asked for,
    // so it can be handed on later through takeOrphans
    public static void orphan(class_1799 stack) {
        // Empty stacks are dropped, so the list only ever holds stacks that carry items.
        if (stack.method_7960()) {
            return;
        }
        StorageMod.LOGGER.warn("Item extraction gave {} instead of the item asked for, handing it on", stack);
        ORPHANS.add(stack);
    }

    public static List<class_1799> takeOrphans() {
        if (ORPHANS.isEmpty()) {
            return List.of();
        }
        // Copying before clearing keeps the returned list intact while later orphans are added to
        // the static list.
        List<class_1799> taken = new ArrayList<>(ORPHANS);
        ORPHANS.clear();
        return taken;
    }

    public class_1799 extract(int count) {
        if (view == null || !isUsable() || view.isResourceBlank()) {
            return class_1799.field_8037;
        }

        try (Transaction transaction = Transaction.openOuter()) {
            ItemVariant variant = view.getResource();
            // Whatever resource currently sits in the view is taken, up to count, so the caller
            // does not name the item.
            long extracted = view.extract(variant, count, transaction);

            if (extracted > 0) {
                transaction.commit();
                notifyChange();
                return variant.toStack((int) extracted);
            }
        }

        return class_1799.field_8037;
    }

    public boolean transferTo(int count, InventorySlot slot) {
        if (!isUsable() || !slot.isUsable()) {
            return false;
        }
        try (Transaction transaction = Transaction.openOuter()) {
            // StorageUtil.move extracts from this slot and inserts into the target inside the one
            // transaction, so a partial failure rolls back both sides.
            long moved = StorageUtil.move(this, slot, Predicates.alwaysTrue(), count, transaction);
            if (moved <= 0) {
                return false;
            }
            transaction.commit();
            notifyChange();
            slot.notifyChange();
            return true;
        }
    }

    // moves up to count items into a slot, returning how many were moved
    public int transferCount(int count, InventorySlot slot, Consumer<class_1799> orphans) {
        // A zero or negative count returns 0 without opening a transaction.
        if (count <= 0 || !isUsable() || !slot.isUsable()) {
            return 0;
        }
        try (Transaction transaction = Transaction.openOuter()) {
            long moved = StorageUtil.move(this, slot, Predicates.alwaysTrue(), count, transaction);
            if (moved <= 0) {
                return 0;
            }
            transaction.commit();
            notifyChange();
            slot.notifyChange();
            // Stacks handed back instead of the item asked for go to the caller.
            takeOrphans().forEach(orphans);
            return (int) moved;
        }
    }

    public StorageView<ItemVariant> getView() {
        return view;
    }

    @Override
    public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        // A view that is itself a Storage takes the insert directly; otherwise the parent receives
        // it through tryInsertStacking, which may place the items in other slots of the parent.
        if (view instanceof Storage) {
            return ((Storage<ItemVariant>) view).insert(resource, maxAmount, transaction);
        } else {
            return StorageUtil.tryInsertStacking(parent, resource, maxAmount, transaction);
        }
    }

    @Override
    public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        return view == null ? 0 : view.extract(resource, maxAmount, transaction);
    }

    @Override
    public Iterator<StorageView<ItemVariant>> iterator() {
        if (view == null) {
            return Collections.emptyIterator();
        } else {
            return TransferApiImpl.singletonIterator(view);
        }
    }

    private void notifyChange() {
        notifier.onSlotChanged(this);
    }

    public IInventoryAccess.IChangeNotifier getNotifier() {
        return notifier;
    }

    Object getSource() {
        return source;
    }

    public Set<StorageView<ItemVariant>> getSeen() {
        return seen;
    }

    public Set<StorageView<ItemVariant>> nextSlot() {
        // This is an identity check against the shared immutable empty set, which is swapped for a
        // fresh HashSet before the first add.
        if (seen == Collections.EMPTY_SET) {
            seen = new HashSet<>();
        }
        // The underlying view is recorded rather than this wrapper, so different wrappers around
        // the same view count as one entry.
        seen.add(view.getUnderlyingView());
        return seen;
    }
}
