// Stand-in for Fabric Transfer API internals that callers reach directly (the one-element iterator).
package net.fabricmc.fabric.impl.transfer;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class TransferApiImpl {
    private TransferApiImpl() {
    }

    /** An iterator that returns the given element once. */
    public static <T> Iterator<T> singletonIterator(T element) {
        return new Iterator<>() {
            private boolean done;

            @Override
            public boolean hasNext() {
                return !done;
            }

            @Override
            public T next() {
                if (done) {
                    throw new NoSuchElementException();
                }
                done = true;
                return element;
            }
        };
    }
}
