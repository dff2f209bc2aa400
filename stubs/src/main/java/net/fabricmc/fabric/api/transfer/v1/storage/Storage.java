// Stand-in for the Fabric Transfer API's storage: something that resources can be inserted into and extracted from.
package net.fabricmc.fabric.api.transfer.v1.storage;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

public interface Storage<T> extends Iterable<StorageView<T>> {
    /** A storage that holds nothing and accepts nothing. */
    @SuppressWarnings("unchecked")
    static <T> Storage<T> empty() {
        return (Storage<T>) Empty.INSTANCE;
    }

    /** Storage.class typed for a resource, as the API lookups want it. */
    @SuppressWarnings("unchecked")
    static <T> Class<Storage<T>> asClass() {
        return (Class<Storage<T>>) (Object) Storage.class;
    }

    default boolean supportsInsertion() {
        return true;
    }

    /** Puts up to maxAmount of the resource in; returns the amount accepted. */
    long insert(T resource, long maxAmount, TransactionContext transaction);

    default boolean supportsExtraction() {
        return true;
    }

    /** Takes up to maxAmount of the resource out; returns the amount taken. */
    long extract(T resource, long maxAmount, TransactionContext transaction);

    @Override
    Iterator<StorageView<T>> iterator();

    /** The views that hold a non-blank resource with an amount above zero. */
    default Iterator<StorageView<T>> nonEmptyIterator() {
        Iterator<StorageView<T>> all = iterator();
        return new Iterator<>() {
            private StorageView<T> next;

            @Override
            public boolean hasNext() {
                while (next == null && all.hasNext()) {
                    StorageView<T> view = all.next();
                    if (!view.isResourceBlank() && view.getAmount() > 0) {
                        next = view;
                    }
                }
                return next != null;
            }

            @Override
            public StorageView<T> next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                StorageView<T> view = next;
                next = null;
                return view;
            }
        };
    }

    default Iterable<StorageView<T>> nonEmptyViews() {
        return this::nonEmptyIterator;
    }

    final class Empty implements Storage<Object> {
        private static final Empty INSTANCE = new Empty();

        private Empty() {
        }

        @Override
        public boolean supportsInsertion() {
            return false;
        }

        @Override
        public long insert(Object resource, long maxAmount, TransactionContext transaction) {
            return 0;
        }

        @Override
        public boolean supportsExtraction() {
            return false;
        }

        @Override
        public long extract(Object resource, long maxAmount, TransactionContext transaction) {
            return 0;
        }

        @Override
        public Iterator<StorageView<Object>> iterator() {
            return Collections.emptyIterator();
        }
    }
}
