// Stand-in for the Fabric Transfer API's transaction context (a transaction as seen by storages).
package net.fabricmc.fabric.api.transfer.v1.transaction;

public interface TransactionContext {
    /** Opens a transaction inside this one; this one must be the innermost open transaction. */
    Transaction openNested();

    /** 0 for the outer transaction, 1 for a transaction nested in it, and so on. */
    int nestingDepth();

    /** The open transaction at the given depth, from 0 up to this one's depth. */
    Transaction getOpenTransaction(int nestingDepth);

    /** Called when this transaction closes, latest registered first. */
    void addCloseCallback(CloseCallback closeCallback);

    /** Called once the outer transaction has fully closed, when no transaction is open any more. */
    void addOuterCloseCallback(OuterCloseCallback outerCloseCallback);

    @FunctionalInterface
    interface CloseCallback {
        void onClose(TransactionContext transaction, Result result);
    }

    @FunctionalInterface
    interface OuterCloseCallback {
        void afterOuterClose(Result result);
    }

    enum Result {
        ABORTED,
        COMMITTED;

        public boolean wasAborted() {
            return this == ABORTED;
        }

        public boolean wasCommitted() {
            return this == COMMITTED;
        }
    }
}
