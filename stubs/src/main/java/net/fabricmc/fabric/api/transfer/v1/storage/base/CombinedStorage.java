// Stand-in for the Fabric Transfer API's combined storage: several storages used as one, in list order.
package net.fabricmc.fabric.api.transfer.v1.storage.base;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

public class CombinedStorage<T, S extends Storage<T>> implements Storage<T> {
    private final List<S> parts;

    public CombinedStorage(List<S> parts) {
        this.parts = parts;
    }

    @Override
    public long insert(T resource, long maxAmount, TransactionContext transaction) {
        long done = 0;
        for (S part : parts) {
            if (done >= maxAmount) break;
            // No check for a negative maxAmount here, unlike Fabric's, which throws on one.
            done += part.insert(resource, maxAmount - done, transaction);
        }
        return done;
    }

    @Override
    public long extract(T resource, long maxAmount, TransactionContext transaction) {
        long done = 0;
        for (S part : parts) {
            if (done >= maxAmount) break;
            done += part.extract(resource, maxAmount - done, transaction);
        }
        return done;
    }

    @Override
    public Iterator<StorageView<T>> iterator() {
        // Views are gathered once when iterator() is called, unlike Fabric's lazy walk over the
        // parts.
        List<StorageView<T>> views = new ArrayList<>();
        for (S part : parts) {
            part.forEach(views::add);
        }
        return views.iterator();
    }
}
