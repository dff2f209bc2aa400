// Stand-in for the Fabric Transfer API's transaction: changes made in it are kept only if it and every enclosing one commit.
package net.fabricmc.fabric.api.transfer.v1.transaction;

import net.fabricmc.fabric.impl.transfer.transaction.TransactionImpl;

public interface Transaction extends AutoCloseable, TransactionContext {
    /** Opens the outer transaction; throws IllegalStateException if one is already open on this thread. */
    static Transaction openOuter() {
        return TransactionImpl.open(null);
    }

    /** Opens a transaction nested in the given one (which must be the innermost open one), or an outer one if it is null. */
    static Transaction openNested(TransactionContext maybeParent) {
        return TransactionImpl.open(maybeParent);
    }

    /** Closes this transaction, handing its changes to the enclosing one (or keeping them, if outer). */
    void commit();

    /** Aborts, undoing this transaction's changes, unless already committed. */
    @Override
    void close();
}
