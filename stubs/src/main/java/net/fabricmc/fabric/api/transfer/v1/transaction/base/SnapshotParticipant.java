// Stand-in for the Fabric Transfer API's snapshot participant: saves state before a change and restores it on abort.
package net.fabricmc.fabric.api.transfer.v1.transaction.base;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

public abstract class SnapshotParticipant<T> implements TransactionContext.CloseCallback {
    // Snapshot taken in the open transaction at each nesting depth, null where none was taken.
    private final List<T> snapshots = new ArrayList<>();

    /** The current state (never null), to be restored if the transaction aborts. */
    protected abstract T createSnapshot();

    /** Puts back a state returned by createSnapshot. */
    protected abstract void readSnapshot(T snapshot);

    /** Called once the outer transaction committed, if this participant changed in it. */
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
    public boolean onClose(TransactionContext transaction, boolean committed) {
        int depth = transaction.nestingDepth();
        T snapshot = snapshots.set(depth, null);
        if (!committed) {
            readSnapshot(snapshot);
        } else if (depth == 0) {
            onFinalCommit();
        } else if (snapshots.get(depth - 1) == null) {
            // The enclosing transaction had no snapshot of its own: this one is the state to restore if it aborts.
            snapshots.set(depth - 1, snapshot);
            return true;
        }
        return false;
    }
}
