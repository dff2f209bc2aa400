// Stand-in for the Fabric Transfer API's storage view: one resource held in a storage, with its amount.
package net.fabricmc.fabric.api.transfer.v1.storage;

import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

public interface StorageView<T> {
    /** Takes up to maxAmount of the resource from this view; returns the amount taken. */
    long extract(T resource, long maxAmount, TransactionContext transaction);

    boolean isResourceBlank();

    T getResource();

    long getAmount();

    long getCapacity();

    /** The view this one wraps, or this view itself. */
    default StorageView<T> getUnderlyingView() {
        return this;
    }
}
