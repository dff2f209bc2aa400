package com.dalvovik.storage.util;

import com.dalvovik.storage.block.entity.ShulkerDockBlockEntity;
import com.dalvovik.storage.inventory.ITidyExempt;

import java.util.List;

import net.minecraft.class_1262;
import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_9334;

/**
 * The 27 slots of the shulker box stored in a {@link ShulkerDockBlockEntity}, as a
 * {@link class_1263}, exempt from tidying via {@link ITidyExempt}.
 *
 * <p>While no shulker box is stored the container has no slots and reads return
 * empty; stacks written to an invalid slot go to the owner's {@code rescue}.
 */
public class ShulkerDockContainer implements class_1263, ITidyExempt {
    public static final int SLOTS = 27;

    private final ShulkerDockBlockEntity owner;
    /**
     * The list always holds 27 entries, even while no box is stored and the size reads 0.
     */
    private final class_2371<class_1799> items = class_2371.method_10213(SLOTS, class_1799.field_8037);

    public ShulkerDockContainer(ShulkerDockBlockEntity owner) {
        this.owner = owner;
    }

    public static boolean canStore(class_1799 stack) {
        // Rejects empty stacks, items failing method_31568, stacks carrying the checked component,
        // and items tagged DOCKABLE.
        return !stack.method_7960()
                && stack.method_7909().method_31568()
                && !stack.method_57826(class_9334.field_49650)
                && !stack.method_31573(ShulkerDockBlockEntity.DOCKABLE);
    }

    private boolean valid(int slot) {
        // Every slot access goes through this check, so nothing is read or written while no box is
        // stored.
        return owner.hasBox() && slot >= 0 && slot < SLOTS;
    }

    @Override
    public int method_5439() {
        return owner.hasBox() ? SLOTS : 0;
    }

    @Override
    public boolean method_5442() {
        // With no box there are no slots, so the container is empty.
        if(!owner.hasBox()) return true;
        for(class_1799 s : items) if(!s.method_7960()) return false;
        return true;
    }

    @Override
    public class_1799 method_5438(int slot) {
        return valid(slot) ? items.get(slot) : class_1799.field_8037;
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        if(!valid(slot)) return class_1799.field_8037;
        class_1799 r = class_1262.method_5430(items, slot, amount);
        // The owner is marked dirty only when something was actually removed.
        if(!r.method_7960()) method_5431();
        return r;
    }

    @Override
    public class_1799 method_5441(int slot) {
        if(!valid(slot)) return class_1799.field_8037;
        return class_1262.method_5428(items, slot);
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        // An empty stack written to an invalid slot is simply dropped.
        if(!valid(slot)) {
            if(!stack.method_7960()) owner.rescue(stack); // no box / bad slot: keep the item
            return;
        }
        items.set(slot, stack);
        // Trims the stored stack in place to this container's per-slot limit for it.
        stack.method_58408(method_58350(stack));
        // Every valid write refreshes the owner's comparator output.
        owner.invalidateComparator();
    }

    @Override
    public boolean method_5437(int slot, class_1799 stack) {
        return valid(slot) && canStore(stack);
    }

    @Override
    public void method_5431() {
        owner.method_5431();
    }

    @Override
    public boolean method_5443(class_1657 player) {
        // Nobody can use the container while no box is stored.
        return owner.hasBox() && class_1263.method_49105(owner, player);
    }

    @Override
    public void method_5448() {
        // Contents are discarded without rescue, then the owner is marked dirty.
        clearDock();
        method_5431();
    }

    // --- owner-side bulk access ---

    public List<class_1799> items() {
        // This is the live backing list. Writes through it skip the validity check, the dirty mark
        // and the comparator refresh.
        return items;
    }

    /** Replace the contents with {@code from}, clamped to 27 slots (absent slots empty). */
    public void load(List<class_1799> from) {
        // Entries beyond 27 are ignored; nothing is marked dirty.
        for(int i = 0; i < SLOTS; i++) {
            items.set(i, i < from.size() ? from.get(i) : class_1799.field_8037);
        }
    }

    /** Empty every slot without going through owner.rescue. */
    public void clearDock() {
        for(int i = 0; i < SLOTS; i++) items.set(i, class_1799.field_8037);
    }
}
