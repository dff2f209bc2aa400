/*
 * Presents a network's member inventories as one inventory and one change tracker. setConnected
 * keeps the members in two orders. Scan order is used for counting, slot walks and the change
 * value. Priority order is used for inserting and for finding destinations. A slot handed out by a
 * member stays owned by that member, so each search first asks which member owns the slot and
 * carries on from there. The combined storage view comes from the platform superclass through
 * getConnected.
 */
package com.dalvovik.storage.inventory;

import com.dalvovik.storage.doctor.NetworkStats;
import com.dalvovik.storage.inventory.filter.ItemPredicate;
import com.dalvovik.storage.util.Priority;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1937;

/**
 * A network's inventories as one: slots are walked member by member, stacks go to the first
 * member that takes them, the strongest priority first and scan order among equals.
 */
public class MultiInventoryAccess extends PlatformMultiInventoryAccess implements IInventoryAccess, IInventoryAccess.IInventoryChangeTracker {
    /**
     * Scan order, as given to setConnected; until that is first called, every method sees an empty
     * network.
     */
    private List<IInventoryAccess> connected = List.of();
    private List<IInventoryAccess> destinations = List.of();
    private final NetworkStats doctorStats = new NetworkStats();

    public void setConnected(List<IInventoryAccess> connected) {
        this.connected = List.copyOf(connected);
        // List.copyOf above throws on a null member. The sort is stable, so members of equal
        // priority keep their scan order, and reversed puts the highest sorting value first.
        List<IInventoryAccess> byPriority = new ArrayList<>(connected);
        byPriority.sort(Comparator.comparingInt(MultiInventoryAccess::priorityOf).reversed());
        this.destinations = List.copyOf(byPriority);
    }

    /** A label's priority, a block filter's, or NORMAL. */
    private static int priorityOf(IInventoryAccess a) {
        // Labelled members all share the one label priority, and this check comes before the
        // filter check.
        if (a instanceof FrameLabel.Labelled) return FrameLabel.PRIORITY.getSorting();
        if (a instanceof PlatformFilteredInventoryAccess f) return f.getFilter().getPriority().getSorting();
        return Priority.NORMAL.getSorting();
    }

    @Override
    public List<IInventoryAccess> getConnected() {
        return connected;
    }

    public NetworkStats getDoctorStats() {
        return doctorStats;
    }

    @Override
    public IInventoryChangeTracker tracker() {
        return this;
    }

    @Override
    public int getSlotCount() {
        int n = 0;
        for (IInventoryAccess a : connected) n += a.getSlotCount();
        return n;
    }

    @Override
    public class_1799 pushStack(class_1799 stack) {
        // Each destination is offered only what the earlier ones left, and once the stack is empty
        // the rest are skipped. For example, with 64 items, if the first takes 40 the next is
        // offered 24.
        for (IInventoryAccess a : destinations) {
            if (stack.method_7960()) break;
            stack = a.pushStack(stack);
        }
        return stack;
    }

    @Override
    public long getChangeTracker(class_1937 level) {
        // Seeded with the member count and folded in scan order, so adding, removing or reordering
        // members usually changes the value even when no contents change.
        long h = connected.size();
        for (IInventoryAccess a : connected) h = h * 31 + a.tracker().getChangeTracker(level);
        return h;
    }

    private static int ownerOf(List<IInventoryAccess> members, InventorySlot slot) {
        for (int i = 0; i < members.size(); i++) if (members.get(i).tracker().owns(slot)) return i;
        return -1;
    }

    @Override
    public InventorySlot findSlotAfter(InventorySlot slot, ItemPredicate filter, boolean loop, boolean reverse) {
        // A member that doesn't own the slot starts from its first slot, skipping what the walk saw.
        for (int i = slot == null ? 0 : Math.max(0, ownerOf(connected, slot)); i < connected.size(); i++) {
            // A slot owned by no member (ownerOf gives -1) starts the walk at member 0. Every
            // member is passed the same slot and decides itself whether to resume after it.
            InventorySlot next = connected.get(i).tracker().findSlotAfter(slot, filter, loop, reverse);
            if (next != null) return next;
        }
        return null;
    }

    @Override
    public InventorySlot findSlotDest(StoredItemStack forStack) {
        return findSlotDestAfter(null, forStack, false);
    }

    @Override
    public InventorySlot findSlotDestAfter(InventorySlot slot, StoredItemStack forStack, boolean loop) {
        // Destinations are searched in priority order, so the owner is looked up in that list and
        // not in scan order.
        int owner = slot == null ? -1 : ownerOf(destinations, slot);
        if (owner >= 0) {
            // The owner continues after the slot without wrapping. If it has nothing more, the
            // loop below tries the later members, each from its first destination. With owner -1
            // the loop starts at member 0.
            InventorySlot next = destinations.get(owner).tracker().findSlotDestAfter(slot, forStack, false);
            if (next != null) return next;
        }
        for (int i = owner + 1; i < destinations.size(); i++) {
            InventorySlot next = destinations.get(i).tracker().findSlotDest(forStack);
            if (next != null) return next;
        }
        return null;
    }

    @Override
    public boolean owns(InventorySlot slot) {
        return ownerOf(connected, slot) >= 0;
    }

    @Override
    public long countItems(StoredItemStack stack) {
        long n = 0;
        for (IInventoryAccess a : connected) n += a.tracker().countItems(stack);
        return n;
    }
}
