package com.dalvovik.storage.inventory;

import net.minecraft.class_1799;

/**
 * A kind of item (a one-count stack) with a quantity that may exceed a stack.
 */
public class StoredItemStack {
    private final class_1799 stack;
    private long count;

    public StoredItemStack(class_1799 stack, long count) {
        this.stack = stack.method_46651(1);
        this.count = count;
    }

    public StoredItemStack(class_1799 stack) {
        this(stack, stack.method_7947());
    }

    /** The kind, with a count of one. */
    public class_1799 getStack() {
        return stack;
    }

    public long getQuantity() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public int getMaxStackSize() {
        return stack.method_7914();
    }

    /** The kind with the quantity, capped at what an int holds. */
    public class_1799 getActualStack() {
        return stack.method_46651((int) Math.min(count, Integer.MAX_VALUE));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StoredItemStack s && class_1799.method_31577(stack, s.stack);
    }

    @Override
    public int hashCode() {
        return stack.method_7909().hashCode();
    }

    @Override
    public String toString() {
        return count + "x" + stack.method_7909();
    }
}
