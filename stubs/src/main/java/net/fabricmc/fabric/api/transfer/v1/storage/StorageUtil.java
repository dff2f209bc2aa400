// Stand-in for the Fabric Transfer API's storage helpers (move, stacking insert, simulated insert and extract).
package net.fabricmc.fabric.api.transfer.v1.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

public final class StorageUtil {
    private StorageUtil() {
    }

    /**
     * Moves up to maxAmount of the resources that pass the filter from one storage to the other, view by view.
     * Each view gives only what the target accepts. Returns the amount moved. A null transaction runs the
     * move in its own outer transaction and commits it.
     */
    public static <T> long move(Storage<T> from, Storage<T> to, Predicate<T> filter, long maxAmount, TransactionContext transaction) {
        checkAmount(maxAmount);
        if (from == null || to == null || maxAmount == 0) {
            return 0;
        }
        // Views are listed first so that emptying one while moving cannot disturb the walk.
        List<StorageView<T>> views = new ArrayList<>();
        from.nonEmptyViews().forEach(views::add);
        long moved = 0;
        try (Transaction all = Transaction.openNested(transaction)) {
            for (StorageView<T> view : views) {
                if (moved >= maxAmount) break;
                if (view.isResourceBlank() || view.getAmount() <= 0) continue;
                T resource = view.getResource();
                if (!filter.test(resource)) continue;
                long room = simulateInsert(to, resource, Math.min(maxAmount - moved, view.getAmount()), all);
                if (room <= 0) continue;
                try (Transaction step = all.openNested()) {
                    long taken = view.extract(resource, room, step);
                    // Either all that was taken went in, or this view's step is undone.
                    if (taken > 0 && to.insert(resource, taken, step) == taken) {
                        step.commit();
                        moved += taken;
                    }
                }
            }
            all.commit();
        }
        return moved;
    }

    /** Inserts first into views that already hold the resource, then wherever the storage puts it. */
    @SuppressWarnings("unchecked")
    public static <T> long tryInsertStacking(Storage<T> storage, T resource, long maxAmount, TransactionContext transaction) {
        checkAmount(maxAmount);
        if (storage == null || maxAmount == 0) {
            return 0;
        }
        long done = 0;
        for (StorageView<T> view : storage) {
            if (done >= maxAmount) return done;
            if (view instanceof Storage<?> slot && !view.isResourceBlank() && resource.equals(view.getResource())) {
                done += ((Storage<T>) slot).insert(resource, maxAmount - done, transaction);
            }
        }
        if (done < maxAmount) {
            done += storage.insert(resource, maxAmount - done, transaction);
        }
        return done;
    }

    /** How much the storage would accept, leaving it unchanged. */
    public static <T> long simulateInsert(Storage<T> storage, T resource, long maxAmount, TransactionContext transaction) {
        if (storage == null) {
            return 0;
        }
        try (Transaction simulation = Transaction.openNested(transaction)) {
            return storage.insert(resource, maxAmount, simulation);
        }
    }

    /** How much the storage would give, leaving it unchanged. */
    public static <T> long simulateExtract(Storage<T> storage, T resource, long maxAmount, TransactionContext transaction) {
        if (storage == null) {
            return 0;
        }
        try (Transaction simulation = Transaction.openNested(transaction)) {
            return storage.extract(resource, maxAmount, simulation);
        }
    }

    private static void checkAmount(long amount) {
        if (amount < 0) {
            throw new IllegalArgumentException("Negative amount: " + amount);
        }
    }
}
