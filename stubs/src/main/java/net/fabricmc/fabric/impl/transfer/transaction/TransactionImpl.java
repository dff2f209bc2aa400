// Stand-in for the Fabric Transfer API's transaction manager: one stack of open transactions, used from one thread.
package net.fabricmc.fabric.impl.transfer.transaction;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

public final class TransactionImpl implements Transaction {
    private enum State { OPEN, CLOSING, CLOSED }

    // Open transactions, outer first. Index = nesting depth.
    private static final List<TransactionImpl> STACK = new ArrayList<>();
    private static Thread owner;

    private final int depth;
    private final List<CloseCallback> closeCallbacks = new ArrayList<>();
    // Only the outer transaction holds these.
    private final List<OuterCloseCallback> outerCallbacks = new ArrayList<>();
    private State state = State.OPEN;

    private TransactionImpl(int depth) {
        this.depth = depth;
    }

    public static Transaction open(TransactionContext parent) {
        if (parent == null) {
            if (!STACK.isEmpty()) {
                throw new IllegalStateException("An outer transaction is already open; open a nested one instead");
            }
            owner = Thread.currentThread();
        } else {
            ((TransactionImpl) parent).checkInnermost("open a nested transaction in");
        }
        TransactionImpl tx = new TransactionImpl(STACK.size());
        STACK.add(tx);
        return tx;
    }

    public static boolean isAnyOpen() {
        return !STACK.isEmpty();
    }

    private void checkThread() {
        if (Thread.currentThread() != owner) {
            throw new IllegalStateException("Transaction used from thread " + Thread.currentThread().getName()
                    + " but opened on " + (owner == null ? "none" : owner.getName()));
        }
    }

    private void checkInnermost(String action) {
        if (state != State.OPEN) {
            throw new IllegalStateException("Cannot " + action + " a transaction that is " + state);
        }
        checkThread();
        if (STACK.get(STACK.size() - 1) != this) {
            throw new IllegalStateException("Cannot " + action + " transaction at depth " + depth
                    + " while a nested one (depth " + (STACK.size() - 1) + ") is open");
        }
    }

    @Override
    public Transaction openNested() {
        return open(this);
    }

    @Override
    public int nestingDepth() {
        return depth;
    }

    @Override
    public Transaction getOpenTransaction(int nestingDepth) {
        checkThread();
        if (nestingDepth < 0 || nestingDepth > depth || state == State.CLOSED) {
            throw new IllegalStateException("No open transaction at depth " + nestingDepth + " from depth " + depth);
        }
        return STACK.get(nestingDepth);
    }

    @Override
    public void addCloseCallback(CloseCallback closeCallback) {
        checkThread();
        if (state != State.OPEN) {
            throw new IllegalStateException("Cannot add a close callback to a transaction that is " + state);
        }
        closeCallbacks.add(closeCallback);
    }

    @Override
    public void addOuterCloseCallback(OuterCloseCallback outerCloseCallback) {
        checkThread();
        // Allowed while closing, so that a participant can ask for its final-commit call from its close callback.
        if (state == State.CLOSED) {
            throw new IllegalStateException("Cannot add an outer close callback to a closed transaction");
        }
        STACK.get(0).outerCallbacks.add(outerCloseCallback);
    }

    @Override
    public void abort() {
        finish(Result.ABORTED);
    }

    @Override
    public void commit() {
        finish(Result.COMMITTED);
    }

    @Override
    public void close() {
        if (state == State.OPEN) {
            finish(Result.ABORTED);
        } else if (state == State.CLOSING) {
            throw new IllegalStateException("Transaction closed from its own close callback");
        }
    }

    private void finish(Result result) {
        checkInnermost(result.wasCommitted() ? "commit" : "abort");
        state = State.CLOSING;
        RuntimeException failure = null;
        // Every callback runs even if one throws; the first failure is rethrown afterwards.
        for (int i = closeCallbacks.size() - 1; i >= 0; i--) {
            try {
                closeCallbacks.get(i).onClose(this, result);
            } catch (RuntimeException e) {
                if (failure == null) failure = e; else failure.addSuppressed(e);
            }
        }
        state = State.CLOSED;
        STACK.remove(depth);
        if (depth == 0) {
            owner = null;
            // Index loop: a callback may open a new transaction, and that one's callbacks go to its own list.
            for (int i = 0; i < outerCallbacks.size(); i++) {
                try {
                    outerCallbacks.get(i).afterOuterClose(result);
                } catch (RuntimeException e) {
                    if (failure == null) failure = e; else failure.addSuppressed(e);
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    @Override
    public String toString() {
        return "Transaction[depth=" + depth + ", " + state + "]";
    }
}
