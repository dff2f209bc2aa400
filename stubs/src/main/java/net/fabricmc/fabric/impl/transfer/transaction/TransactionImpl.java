// Stand-in for the Fabric Transfer API's transaction manager: a stack of open transactions per thread.
package net.fabricmc.fabric.impl.transfer.transaction;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

public final class TransactionImpl implements Transaction {
    // Open transactions of each thread, outer first: index = nesting depth.
    private static final ThreadLocal<List<TransactionImpl>> STACKS = ThreadLocal.withInitial(ArrayList::new);

    private final List<TransactionImpl> stack;
    private final int depth;
    private final List<CloseCallback> callbacks = new ArrayList<>();
    private boolean open = true;

    private TransactionImpl(List<TransactionImpl> stack) {
        this.stack = stack;
        this.depth = stack.size();
    }

    public static Transaction open(TransactionContext parent) {
        List<TransactionImpl> stack = STACKS.get();
        if (parent == null ? !stack.isEmpty() : stack.isEmpty() || stack.get(stack.size() - 1) != parent) {
            throw new IllegalStateException(parent == null ? "An outer transaction is already open"
                    : "Nested transactions open only in the innermost open transaction of this thread");
        }
        TransactionImpl transaction = new TransactionImpl(stack);
        stack.add(transaction);
        return transaction;
    }

    @Override
    public int nestingDepth() {
        return depth;
    }

    @Override
    public void addCloseCallback(CloseCallback closeCallback) {
        // Only the open state is checked; Fabric also throws when a transaction is used from a
        // thread other than its own.
        if (!open) {
            throw new IllegalStateException("Transaction already closed");
        }
        callbacks.add(closeCallback);
    }

    @Override
    public void commit() {
        finish(true);
    }

    @Override
    public void close() {
        if (open) {
            finish(false);
        }
    }

    // Leaves the stack first, so that a final-commit callback may open a new outer transaction.
    private void finish(boolean committed) {
        if (!open || stack.get(stack.size() - 1) != this) {
            throw new IllegalStateException(open ? "A nested transaction is still open" : "Transaction already closed");
        }
        open = false;
        stack.remove(depth);
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            // Fabric's close callbacks return nothing and re-register themselves on the parent;
            // here a true result on a nested commit hands them on.
            if (callbacks.get(i).onClose(this, committed) && committed && depth > 0) {
                stack.get(depth - 1).callbacks.add(callbacks.get(i));
            }
        }
    }
}
