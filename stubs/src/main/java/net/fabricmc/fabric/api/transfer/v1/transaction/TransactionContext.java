// Stand-in for the Fabric Transfer API's transaction context (a transaction as seen by storages).
package net.fabricmc.fabric.api.transfer.v1.transaction;

public interface TransactionContext {
    /** 0 for the outer transaction, 1 for a transaction nested in it, and so on. */
    int nestingDepth();

    /** Called when this transaction closes, latest registered first. */
    void addCloseCallback(CloseCallback closeCallback);

    @FunctionalInterface
    interface CloseCallback {
        /**
         * The transaction closed. On the commit of a nested transaction, returning true hands this callback on to the
         * enclosing transaction, to be called again when that one closes.
         */
        boolean onClose(TransactionContext transaction, boolean committed);
    }
}
