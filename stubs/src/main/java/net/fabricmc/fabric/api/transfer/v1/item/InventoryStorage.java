// Stand-in for the Fabric Transfer API's inventory storage: a vanilla Container seen as one item storage per slot.
package net.fabricmc.fabric.api.transfer.v1.item;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleSlotStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public final class InventoryStorage implements Storage<ItemVariant> {
    // One wrapper per container while anyone (a caller or an open transaction) holds it, so its slot views stay
    // the same objects and share one set of snapshots. Weak both ways, since the wrapper refers to its container.
    private static final Map<Container, WeakReference<InventoryStorage>> WRAPPERS = new WeakHashMap<>();

    private final Container container;
    private final List<Slot> slots = new ArrayList<>();

    private InventoryStorage(Container container) {
        this.container = container;
        for (int i = 0; i < container.getContainerSize(); i++) {
            slots.add(new Slot(i));
        }
    }

    /** The container's storage. The side is accepted but not used: every slot is reachable from every side. */
    public static InventoryStorage of(Container container, Direction side) {
        WeakReference<InventoryStorage> ref = WRAPPERS.get(container);
        InventoryStorage storage = ref == null ? null : ref.get();
        if (storage == null || storage.slots.size() != container.getContainerSize()) {
            storage = new InventoryStorage(container);
            WRAPPERS.put(container, new WeakReference<>(storage));
        }
        return storage;
    }

    /** Tops up slots holding the item first, then fills empty slots, in slot order. */
    @Override
    public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        long done = 0;
        for (int pass = 0; pass < 2; pass++) {
            for (Slot slot : slots) {
                if (done >= maxAmount) return done;
                if (slot.isResourceBlank() == (pass == 1)) {
                    done += slot.insert(resource, maxAmount - done, transaction);
                }
            }
        }
        return done;
    }

    @Override
    public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        long done = 0;
        for (Slot slot : slots) {
            if (done >= maxAmount) break;
            done += slot.extract(resource, maxAmount - done, transaction);
        }
        return done;
    }

    @Override
    public Iterator<StorageView<ItemVariant>> iterator() {
        return Collections.<StorageView<ItemVariant>>unmodifiableList(slots).iterator();
    }

    /** One container slot. Changes are written with setItem as new stacks, and the old stack is put back on abort. */
    private final class Slot extends SnapshotParticipant<ItemStack> implements SingleSlotStorage<ItemVariant> {
        private final int index;

        Slot(int index) {
            this.index = index;
        }

        private ItemStack stack() {
            return container.getItem(index);
        }

        @Override
        public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            ItemStack current = stack();
            ItemStack probe = resource.toStack();
            if (resource.isBlank() || !current.isEmpty() && !resource.matches(current) || !container.canPlaceItem(index, probe)) {
                return 0;
            }
            long n = Math.min(maxAmount, container.getMaxStackSize(current.isEmpty() ? probe : current) - current.getCount());
            if (n <= 0) {
                return 0;
            }
            updateSnapshots(transaction);
            container.setItem(index, resource.toStack(current.getCount() + (int) n));
            return n;
        }

        @Override
        public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            ItemStack current = stack();
            int n = (int) Math.min(maxAmount, current.getCount());
            if (current.isEmpty() || !resource.matches(current) || n <= 0) {
                return 0;
            }
            updateSnapshots(transaction);
            container.setItem(index, n == current.getCount() ? ItemStack.EMPTY : current.copyWithCount(current.getCount() - n));
            return n;
        }

        @Override
        public boolean isResourceBlank() {
            return stack().isEmpty();
        }

        @Override
        public ItemVariant getResource() {
            return ItemVariant.of(stack());
        }

        @Override
        public long getAmount() {
            return stack().getCount();
        }

        /** The stack limit for the item held; for an empty slot, the container's limit capped at 64. */
        @Override
        public long getCapacity() {
            ItemStack current = stack();
            return current.isEmpty() ? Math.min(container.getMaxStackSize(), 64) : container.getMaxStackSize(current);
        }

        @Override
        protected ItemStack createSnapshot() {
            return stack().copy();
        }

        @Override
        protected void readSnapshot(ItemStack snapshot) {
            container.setItem(index, snapshot);
        }

        @Override
        protected void onFinalCommit() {
            container.setChanged();
        }
    }
}
