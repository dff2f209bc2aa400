// Stand-in for the Fabric Transfer API's single-variant storage: one resource with an amount, rolled back on abort.
package net.fabricmc.fabric.api.transfer.v1.storage.base;

import net.fabricmc.fabric.api.transfer.v1.storage.TransferVariant;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant;

public abstract class SingleVariantStorage<T extends TransferVariant<?>> extends SnapshotParticipant<ResourceAmount<T>>
        implements SingleSlotStorage<T> {
    public T variant = getBlankVariant();
    public long amount = 0;

    protected abstract T getBlankVariant();

    /** How much of the variant fits in this storage. */
    protected abstract long getCapacity(T variant);

    protected boolean canInsert(T variant) {
        return true;
    }

    protected boolean canExtract(T variant) {
        return true;
    }

    @Override
    public long insert(T resource, long maxAmount, TransactionContext transaction) {
        checkArguments(resource, maxAmount);
        if (!(variant.isBlank() || variant.equals(resource)) || !canInsert(resource)) {
            return 0;
        }
        long n = Math.min(maxAmount, getCapacity(resource) - amount);
        if (n <= 0) {
            return 0;
        }
        updateSnapshots(transaction);
        variant = resource;
        amount += n;
        return n;
    }

    @Override
    public long extract(T resource, long maxAmount, TransactionContext transaction) {
        checkArguments(resource, maxAmount);
        if (variant.isBlank() || !variant.equals(resource) || !canExtract(resource)) {
            return 0;
        }
        long n = Math.min(maxAmount, amount);
        if (n <= 0) {
            return 0;
        }
        updateSnapshots(transaction);
        amount -= n;
        if (amount == 0) {
            variant = getBlankVariant();
        }
        return n;
    }

    private static void checkArguments(TransferVariant<?> resource, long maxAmount) {
        if (resource.isBlank() || maxAmount < 0) {
            throw new IllegalArgumentException("Blank resource or negative amount: " + resource + ", " + maxAmount);
        }
    }

    @Override
    public boolean isResourceBlank() {
        return variant.isBlank();
    }

    @Override
    public T getResource() {
        return variant;
    }

    @Override
    public long getAmount() {
        return amount;
    }

    @Override
    public long getCapacity() {
        return getCapacity(variant);
    }

    @Override
    protected ResourceAmount<T> createSnapshot() {
        return new ResourceAmount<>(variant, amount);
    }

    @Override
    protected void readSnapshot(ResourceAmount<T> snapshot) {
        variant = snapshot.resource();
        amount = snapshot.amount();
    }
}
