// Stand-in for the Fabric Transfer API's snapshot participant: saves state before a change and restores it on abort.
package net.fabricmc.fabric.api.transfer.v1.transaction.base;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

public abstract class SnapshotParticipant<T> implements TransactionContext.CloseCallback, TransactionContext.OuterCloseCallback {
    // Snapshot taken in the transaction at each nesting depth, null where none was taken.
    private final List<T> snapshots = new ArrayList<>();

    /** The current state, to be restored if the transaction aborts. */
    protected abstract T createSnapshot();

    /** Puts back a state returned by createSnapshot. */
    protected abstract void readSnapshot(T snapshot);

    /** Called once after the outer transaction committed, if this participant changed in it. */
    protected void onFinalCommit() {
    }

    /** Call before every change made in the transaction. */
    public void updateSnapshots(TransactionContext transaction) {
        int depth = transaction.nestingDepth();
        while (snapshots.size() <= depth) {
            snapshots.add(null);
        }
        if (snapshots.get(depth) == null) {
            snapshots.set(depth, createSnapshot());
            transaction.addCloseCallback(this);
        }
    }

    @Override
    public void onClose(TransactionContext transaction, TransactionContext.Result result) {
        int depth = transaction.nestingDepth();
        T snapshot = snapshots.set(depth, null);
        if (result.wasAborted()) {
            readSnapshot(snapshot);
        } else if (depth > 0) {
            // The parent keeps its own older snapshot if it has one; otherwise this one becomes the parent's.
            if (snapshots.get(depth - 1) == null) {
                snapshots.set(depth - 1, snapshot);
                transaction.getOpenTransaction(depth - 1).addCloseCallback(this);
            }
        } else {
            transaction.addOuterCloseCallback(this);
        }
    }

    @Override
    public void afterOuterClose(TransactionContext.Result result) {
        onFinalCommit();
    }
}
