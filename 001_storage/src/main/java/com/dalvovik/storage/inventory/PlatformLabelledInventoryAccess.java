/*
 * Wraps an inventory so that stacks go in only when the frame label accepts them. pushStack tests
 * the label itself, while the tracker's destination searches go through a FrameLabel.DestTracker
 * that hands on to the wrapped tracker. Other calls pass straight through. Implementing
 * FrameLabel.Labelled gives it the label priority in MultiInventoryAccess.
 */
package com.dalvovik.storage.inventory;

import java.util.Set;

import net.minecraft.class_1799;

/**
 * An inventory behind a frame label: only stacks the label names go in; taking out is unchanged.
 */
public class PlatformLabelledInventoryAccess implements IInventoryAccess, FrameLabel.Labelled {
    private final IInventoryAccess inventory;
    private final FrameLabel label;
    private final FrameLabel.DestTracker tracker;

    public PlatformLabelledInventoryAccess(IInventoryAccess inventory, FrameLabel label) {
        this.inventory = inventory;
        this.label = label;
        this.tracker = new FrameLabel.DestTracker(label);
        tracker.setDelegate(inventory.tracker());
    }

    @Override
    public IInventoryAccess getLabelledInventory() {
        return inventory;
    }

    @Override
    public FrameLabel getLabel() {
        return label;
    }

    @Override
    public Object get() {
        return inventory.get();
    }

    @Override
    public IInventoryChangeTracker tracker() {
        return tracker;
    }

    @Override
    public int getSlotCount() {
        return inventory.getSlotCount();
    }

    @Override
    public class_1799 pushStack(class_1799 stack) {
        // A rejected stack comes back whole for the next destination to try.
        return label.test(stack) ? inventory.pushStack(stack) : stack;
    }

    @Override
    public IInventoryAccess getRootHandler(Set<IProxy> proxies) {
        // Root lookup skips the label, as the filter wrapper does.
        return inventory.getRootHandler(proxies);
    }
}
