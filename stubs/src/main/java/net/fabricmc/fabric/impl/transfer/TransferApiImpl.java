// Stand-in for Fabric Transfer API internals that callers reach directly (the one-element iterator).
package net.fabricmc.fabric.impl.transfer;

import java.util.Collections;
import java.util.Iterator;

public final class TransferApiImpl {
    private TransferApiImpl() {
    }

    /** An iterator that returns the given element once. */
    public static <T> Iterator<T> singletonIterator(T element) {
        return Collections.singletonList(element).iterator();
    }
}
