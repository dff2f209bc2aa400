/*
 * Adapts a Fabric item Storage to the network: each StorageView counts as a slot, and every call
 * lists the views afresh from get(). Inserts run in one outer transaction that is committed only
 * when something went in. Slot searches hand out InventorySlot objects naming this object as
 * notifier, which is how owns recognises them later. Static helpers remove or fetch block filters
 * and bump BlockFilter's config epoch. BlockInventoryAccess supplies a storage found at a block
 * position instead of a fixed one.
 */
package com.dalvovik.storage.inventory;

import com.dalvovik.storage.block.entity.BlockFilterAttachment;
import com.dalvovik.storage.inventory.filter.ItemPredicate;
import com.dalvovik.storage.platform.Platform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageUtil;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2586;

/**
 * Network access over an item storage: its views are the slots.
 */
public class PlatformInventoryAccess implements IInventoryAccess, IInventoryAccess.IInventoryChangeTracker, IInventoryAccess.IChangeNotifier {
    private final Storage<ItemVariant> storage;

    public PlatformInventoryAccess(Storage<ItemVariant> storage) {
        this.storage = storage;
    }

    @Override
    public Storage<ItemVariant> get() {
        return storage;
    }

    @Override
    public IInventoryChangeTracker tracker() {
        return this;
    }

    /**
     * Copies the views into a list so one pass sees a fixed order and count. A null storage gives
     * an empty list.
     */
    private List<StorageView<ItemVariant>> views() {
        Storage<ItemVariant> st = get();
        List<StorageView<ItemVariant>> views = new ArrayList<>();
        if (st != null) for (StorageView<ItemVariant> v : st) views.add(v);
        return views;
    }

    @Override
    public int getSlotCount() {
        return views().size();
    }

    @Override
    public class_1799 pushStack(class_1799 stack) {
        Storage<ItemVariant> st = get();
        // Nothing is tried for an empty stack or when no storage is present; the stack comes back
        // as given.
        if (st == null || stack.method_7960() || !isUsable(null)) return stack;
        try (Transaction tx = Transaction.openOuter()) {
            // tryInsertStacking fills views that already hold the kind before the others.
            long in = StorageUtil.tryInsertStacking(st, ItemVariant.of(stack), stack.method_7947(), tx);
            // Returning here leaves the transaction uncommitted, so closing it aborts.
            if (in == 0) return stack;
            tx.commit();
            onSlotChanged(null);
            // If 40 of a 64 stack went in, a copy with count 24 comes back; if all 64 went in,
            // field_8037 is returned.
            return in < stack.method_7947() ? stack.method_46651((int) (stack.method_7947() - in)) : class_1799.field_8037;
        }
    }

    /** Folds every view's kind and amount, so any change in the contents shows. */
    @Override
    public long getChangeTracker(class_1937 level) {
        long h = 17;
        for (StorageView<ItemVariant> v : views()) {
            // Blank views add 0 for the kind but still add their amount, so the number and order
            // of the views also shape the value.
            h = h * 31 + (v.isResourceBlank() ? 0 : v.getResource().hashCode());
            h = h * 31 + v.getAmount();
        }
        return h;
    }

    @Override
    public InventorySlot findSlotAfter(InventorySlot slot, ItemPredicate filter, boolean loop, boolean reverse) {
        // Views already handed out in this walk (by this or another inventory) are skipped.
        Set<StorageView<ItemVariant>> seen = slot == null ? Collections.emptySet() : slot.nextSlot();
        // A null or unowned slot starts at the first view. An owned slot skips views up to and
        // including its own, matched by underlying view.
        boolean passed = slot == null || !owns(slot);
        for (StorageView<ItemVariant> v : views()) {
            if (!passed) {
                passed = v.getUnderlyingView() == slot.getView().getUnderlyingView();
                continue;
            }
            // Blank or empty views and views already seen are passed over. The filter sees the
            // view's contents as a stack whose count is capped at Integer.MAX_VALUE.
            if (v.isResourceBlank() || v.getAmount() <= 0 || seen.contains(v.getUnderlyingView())) continue;
            if (filter == null || filter.test(v.getResource().toStack((int) Math.min(v.getAmount(), Integer.MAX_VALUE)))) {
                // The seen set is handed on to the new slot unchanged.
                return new InventorySlot(get(), v, this, seen, this);
            }
        }
        return null;
    }

    /** Views holding the kind with room come first, then empty ones. */
    private List<StorageView<ItemVariant>> destinations(StoredItemStack forStack) {
        // For views [A 64/64, empty, A 10/64, B 5/64] and kind A, the result is [A 10/64, empty]:
        // the full A view and the B view are left out.
        ItemVariant kind = ItemVariant.of(forStack.getStack());
        List<StorageView<ItemVariant>> out = new ArrayList<>();
        List<StorageView<ItemVariant>> empty = new ArrayList<>();
        for (StorageView<ItemVariant> v : views()) {
            if (v.isResourceBlank()) empty.add(v);
            else if (v.getResource().equals(kind) && v.getAmount() < v.getCapacity()) out.add(v);
        }
        out.addAll(empty);
        return out;
    }

    @Override
    public InventorySlot findSlotDest(StoredItemStack forStack) {
        return findSlotDestAfter(null, forStack, false);
    }

    @Override
    public InventorySlot findSlotDestAfter(InventorySlot slot, StoredItemStack forStack, boolean loop) {
        // With no storage there is nothing to insert into.
        if (!isUsable(slot)) return null;
        List<StorageView<ItemVariant>> dest = destinations(forStack);
        int from = 0;
        if (slot != null && owns(slot)) {
            // indexOf gives -1 when the slot's view is no longer a destination, for example
            // because it filled up. from then becomes size, so only looping can still give a slot.
            from = dest.indexOf(slot.getView()) + 1;
            if (from == 0) from = dest.size();
        }
        if (from < dest.size()) return new InventorySlot(get(), dest.get(from), this, Collections.emptySet(), this);
        // Wrapping gives the first destination only when the search started past it. With three
        // destinations and the slot at index 2, from is 3 and loop gives index 0.
        return loop && from > 0 && !dest.isEmpty() ? new InventorySlot(get(), dest.get(0), this, Collections.emptySet(), this) : null;
    }

    @Override
    public boolean owns(InventorySlot slot) {
        // Ownership is by notifier identity, so a slot from another instance over the same storage
        // is not owned.
        return slot.getNotifier() == this;
    }

    @Override
    public long countItems(StoredItemStack stack) {
        ItemVariant kind = ItemVariant.of(stack.getStack());
        long count = 0;
        // Sums across views, so the total can exceed one stack or an int.
        for (StorageView<ItemVariant> v : views()) if (!v.isResourceBlank() && v.getResource().equals(kind)) count += v.getAmount();
        return count;
    }

    @Override
    public boolean isUsable(InventorySlot slot) {
        return get() != null;
    }

    @Override
    public void onSlotChanged(InventorySlot slot) {
    }

    /**
     * Drops the block filter at the position, with its items, and forgets it.
     */
    public static void removeBlockFilterAt(class_1937 level, class_2338 pos) {
        class_2586 be = level.method_8321(pos);
        // When the block entity has no filter, nothing happens, not even an epoch bump.
        if (be == null || !be.hasData(Platform.BLOCK_FILTER)) return;
        BlockFilterAttachment attachment = be.removeData(Platform.BLOCK_FILTER);
        attachment.getFilter().dropContents(level, pos);
        // The epoch bump makes NetworkInventory rebuild its cached access, which drops the
        // filtered wrapper.
        BlockFilter.bumpConfigEpoch();
    }

    /**
     * The block filter of the block entity, or null when it has none and {@code make} is false.
     */
    public static BlockFilter getBlockFilter(class_2586 be, boolean make) {
        if (!be.hasData(Platform.BLOCK_FILTER)) {
            if (!make) return null;
            // With make set, the epoch is bumped before the filter is fetched, so accesses cached
            // without a filter get rebuilt.
            BlockFilter.bumpConfigEpoch();
        }
        return be.getData(Platform.BLOCK_FILTER).getFilter();
    }

    /**
     * The item storage of a block, looked up from one side and kept for the rest of the tick.
     */
    public static class BlockInventoryAccess extends PlatformInventoryAccess {
        private final class_1937 level;
        private final class_2338 pos;
        private final class_2350 side;
        private Storage<ItemVariant> cached;
        private long cachedTick = Long.MIN_VALUE;

        public BlockInventoryAccess(class_1937 level, class_2338 pos, class_2350 side) {
            // The superclass storage stays null. Every inherited method reaches the storage
            // through the overridden get.
            super(null);
            this.level = level;
            this.pos = pos;
            this.side = side;
        }

        @Override
        public Storage<ItemVariant> get() {
            // method_8510 is compared with the value at the last lookup; while it stays the same,
            // the cached storage, possibly null, is reused.
            long tick = level.method_8510();
            if (tick != cachedTick) {
                cachedTick = tick;
                // The lookup is skipped and null is cached when method_8477 fails for the
                // position.
                cached = level.method_8477(pos) ? ItemStorage.SIDED.find(level, pos, side) : null;
            }
            return cached;
        }

        public void invalidateTickCache() {
            // Long.MIN_VALUE is also the starting value, so the next get looks the storage up
            // again.
            cachedTick = Long.MIN_VALUE;
        }

        public class_2338 getPos() {
            return pos;
        }

        public class_1937 getLevel() {
            return level;
        }

        public boolean exists() {
            // Shares the per-tick cache with get, so it reflects the last lookup within the same
            // tick.
            return get() != null;
        }
    }
}
