// Stand-in for the Fabric Transfer API's storage helpers (move, stacking insert, simulated insert and extract).
package net.fabricmc.fabric.api.transfer.v1.storage;

import java.util.function.Predicate;

import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

public final class StorageUtil {
    private StorageUtil() {
    }

    /**
     * Moves up to maxAmount of the resources that pass the filter from one storage to the other, view by view.
     * Each view gives only what the target accepts, all or nothing. Returns the amount moved. A null transaction
     * makes each step its own outer transaction.
     */
    public static <T> long move(Storage<T> from, Storage<T> to, Predicate<T> filter, long maxAmount, TransactionContext transaction) {
        long moved = 0;
        for (StorageView<T> view : from.nonEmptyViews()) {
            T resource = view.getResource();
            if (moved >= maxAmount) break;
            if (view.isResourceBlank() || !filter.test(resource)) continue;
            long room = simulateInsert(to, resource, Math.min(maxAmount - moved, view.getAmount()), transaction);
            if (room <= 0) continue;
            try (Transaction step = Transaction.openNested(transaction)) {
                long taken = view.extract(resource, room, step);
                if (taken > 0 && to.insert(resource, taken, step) == taken) {
                    step.commit();
                    moved += taken;
                }
            }
        }
        return moved;
    }

    /** Inserts first into views that already hold the resource, then wherever the storage puts it. */
    @SuppressWarnings("unchecked")
    public static <T> long tryInsertStacking(Storage<T> storage, T resource, long maxAmount, TransactionContext transaction) {
        long done = 0;
        for (StorageView<T> view : storage) {
            if (done >= maxAmount) return done;
            if (view instanceof Storage<?> slot && !view.isResourceBlank() && resource.equals(view.getResource())) {
                done += ((Storage<T>) slot).insert(resource, maxAmount - done, transaction);
            }
        }
        return done < maxAmount ? done + storage.insert(resource, maxAmount - done, transaction) : done;
    }

    /** How much the storage would accept, leaving it unchanged. */
    public static <T> long simulateInsert(Storage<T> storage, T resource, long maxAmount, TransactionContext transaction) {
        try (Transaction simulation = Transaction.openNested(transaction)) {
            return storage.insert(resource, maxAmount, simulation);
        }
    }

    /** How much the storage would give, leaving it unchanged. */
    public static <T> long simulateExtract(Storage<T> storage, T resource, long maxAmount, TransactionContext transaction) {
        try (Transaction simulation = Transaction.openNested(transaction)) {
            return storage.extract(resource, maxAmount, simulation);
        }
    }
}
