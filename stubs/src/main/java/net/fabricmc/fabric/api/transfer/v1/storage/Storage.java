// Stand-in for the Fabric Transfer API's storage: something that resources can be inserted into and extracted from.
package net.fabricmc.fabric.api.transfer.v1.storage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

public interface Storage<T> extends Iterable<StorageView<T>> {
    /** Puts up to maxAmount of the resource in; returns the amount accepted. */
    long insert(T resource, long maxAmount, TransactionContext transaction);

    /** Takes up to maxAmount of the resource out; returns the amount taken. */
    long extract(T resource, long maxAmount, TransactionContext transaction);

    @Override
    Iterator<StorageView<T>> iterator();

    /** The views holding a non-blank resource with an amount above zero, listed when called. */
    default Iterable<StorageView<T>> nonEmptyViews() {
        List<StorageView<T>> views = new ArrayList<>();
        for (StorageView<T> view : this) {
            if (!view.isResourceBlank() && view.getAmount() > 0) {
                views.add(view);
            }
        }
        return views;
    }
}
