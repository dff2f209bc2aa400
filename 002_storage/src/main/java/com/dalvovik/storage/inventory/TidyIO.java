/*
 * Low-level item I/O for tidying block inventories through the Fabric transfer API. snapshot and
 * freeSlots read a block's raw storage view by view. move transfers part of one source slot into a
 * destination in two steps: it first simulates in an aborted transaction to learn how much fits,
 * then repeats the extract and insert in a committed one. Destination wrappers that filter or
 * label are peeled off by target, which tests the item against each wrapper. raw refuses storage
 * that is itself an IProxy, and move and snapshot invalidate the tick cache of each block base
 * before reading it.
 */
package com.dalvovik.storage.inventory;

import com.dalvovik.storage.tidy.MoveResult;
import com.dalvovik.storage.tidy.SlotSink;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.class_1799;

public final class TidyIO {

    private TidyIO() {
    }

    /**
     * Lookups of missing keys return -1 instead of 0, so callers can tell an absent key from a
     * stored 0.
     */
    public static Object2IntMap<Object> newKeyMap() {
        Object2IntOpenHashMap<Object> map = new Object2IntOpenHashMap<>();
        map.defaultReturnValue(-1);
        return map;
    }

    /**
     * Returns the key unchanged; prototype later casts these keys to ItemVariant.
     */
    public static Object freeze(Object key) {
        return key;
    }

    public static class_1799 prototype(Object key) {
        return ((ItemVariant) key).toStack();
    }

    /**
     * Returns null both when the base has no storage and when it hands back an IProxy, so callers
     * treat both cases as unavailable.
     */
    private static Storage<ItemVariant> raw(PlatformInventoryAccess.BlockInventoryAccess base) {
        Storage<ItemVariant> storage = base.get();
        return storage == null || storage instanceof IProxy ? null : storage;
    }

    /**
     * Reports each view to the sink in iteration order under index i, and returns the view count,
     * or -1 when no raw storage exists. A blank or zero-amount view is passed as a null resource
     * with amount 0. Example: a view with capacity 64 holding 10 of item X gives sink.slot(i, X,
     * 10, 64).
     */
    public static int snapshot(PlatformInventoryAccess.BlockInventoryAccess base, SlotSink sink) {
        base.invalidateTickCache();
        Storage<ItemVariant> storage = raw(base);
        if (storage == null) {
            return -1;
        }

        int i = 0;
        for (StorageView<ItemVariant> view : storage) {
            // Clamps a negative capacity to 0 and a capacity above Integer.MAX_VALUE down to it.
            int limit = (int) Math.min(Integer.MAX_VALUE, Math.max(0, view.getCapacity()));
            if (view.isResourceBlank() || view.getAmount() <= 0) {
                sink.slot(i, null, 0, limit);
            } else {
                sink.slot(i, view.getResource(), (int) Math.min(Integer.MAX_VALUE, view.getAmount()), limit);
            }
            i++;
        }
        return i;
    }

    /**
     * Counts blank or zero-amount views. Unlike snapshot, it does not invalidate the tick cache
     * first.
     */
    public static int freeSlots(PlatformInventoryAccess.BlockInventoryAccess base) {
        Storage<ItemVariant> storage = raw(base);
        if (storage == null) {
            return -1;
        }
        int free = 0;
        for (StorageView<ItemVariant> view : storage) {
            if (view.isResourceBlank() || view.getAmount() <= 0) {
                free++;
            }
        }
        return free;
    }

    /**
     * Walks the storage in iteration order to the index-th view, which costs a linear scan per
     * call. Returns null for a negative or past-the-end index.
     */
    private static StorageView<ItemVariant> viewAt(Storage<ItemVariant> storage, int index) {
        if (index < 0) {
            return null;
        }
        int i = 0;
        for (StorageView<ItemVariant> view : storage) {
            if (i++ == index) {
                return view;
            }
        }
        return null;
    }

    /**
     * Copies the views into a list so insert can walk them twice in the same order.
     */
    private static List<StorageView<ItemVariant>> views(Storage<ItemVariant> storage) {
        List<StorageView<ItemVariant>> out = new ArrayList<>();
        for (StorageView<ItemVariant> view : storage) {
            out.add(view);
        }
        return out;
    }

    // Unwraps filter and label wrappers, rejecting the item if any of them would refuse it.
    private static Storage<ItemVariant> target(IInventoryAccess dst, class_1799 proto) {
        IInventoryAccess access = dst;
        while (true) {
            if (access instanceof PlatformFilteredInventoryAccess filtered) {
                if (!filtered.getFilter().getItemPred().test(proto)) {
                    return null;
                }
                access = filtered.getActualInventory();
                continue;
            }
            if (access instanceof PlatformLabelledInventoryAccess labelled) {
                if (!labelled.getLabel().test(proto)) {
                    return null;
                }
                access = labelled.getLabelledInventory();
                continue;
            }
            if (access instanceof PlatformInventoryAccess.BlockInventoryAccess block) {
                return raw(block);
            }
            // Any other access type yields null, so a move into it is refused.
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static long insert(Storage<ItemVariant> to, ItemVariant res, long amount, int dstSlot, TransactionContext tx, int[] filled) {
        if (dstSlot >= 0) {
            StorageView<ItemVariant> view = viewAt(to, dstSlot);
            if (!(view instanceof Storage<?> storage)) {
                return 0;
            }
            boolean blank = view.isResourceBlank();
            long n = ((Storage<ItemVariant>) storage).insert(res, amount, tx);
            if (blank && n > 0) {
                filled[0]++;
            }
            return n;
        }

        // Top up matching stacks first, then spill into empty slots.
        List<StorageView<ItemVariant>> vs = views(to);
        long done = 0;
        // Records whether any view was insertable. If none was, the storage-level insert at the
        // end takes the whole remainder.
        boolean slotted = false;
        for (StorageView<ItemVariant> view : vs) {
            if (!(view instanceof Storage<?> storage)) {
                continue;
            }
            slotted = true;
            // Example: inserting 40 when one matching stack holds 50 of 64 puts 14 there, which
            // leaves 26 for the empty-slot pass.
            if (!view.isResourceBlank() && view.getResource().equals(res)) {
                done += ((Storage<ItemVariant>) storage).insert(res, amount - done, tx);
                if (done >= amount) {
                    return done;
                }
            }
        }
        for (StorageView<ItemVariant> view : vs) {
            if (!(view instanceof Storage<?> storage) || !view.isResourceBlank()) {
                continue;
            }
            long n = ((Storage<ItemVariant>) storage).insert(res, amount - done, tx);
            if (n > 0) {
                filled[0]++;
                done += n;
                if (done >= amount) {
                    return done;
                }
            }
        }
        if (!slotted) {
            done += to.insert(res, amount - done, tx);
        }
        return done;
    }

    /**
     * Returns NONE on any refusal: a nonpositive amount, missing raw storage on either base, src
     * not exposing a Storage, an empty or mismatching source slot, or a destination that rejects
     * the item. The amount moved is capped both by amount and by what the slot holds.
     */
    public static MoveResult move(IInventoryAccess src, PlatformInventoryAccess.BlockInventoryAccess srcBase, int srcSlot,
            class_1799 expect, int amount,
            IInventoryAccess dst, PlatformInventoryAccess.BlockInventoryAccess dstBase, int dstSlot, IInventoryAccess overflow) {
        if (amount <= 0) {
            return MoveResult.NONE;
        }
        srcBase.invalidateTickCache();
        dstBase.invalidateTickCache();
        if (raw(srcBase) == null || raw(dstBase) == null) {
            return MoveResult.NONE;
        }
        // Extraction goes through src's own storage, while the raw source base is only checked for
        // availability here and read again after the move.
        if (!(src.get() instanceof Storage<?> storageAny)) {
            return MoveResult.NONE;
        }
        @SuppressWarnings("unchecked")
        Storage<ItemVariant> storage = (Storage<ItemVariant>) storageAny;

        StorageView<ItemVariant> view = viewAt(storage, srcSlot);
        if (view == null || view.isResourceBlank() || view.getAmount() <= 0) {
            return MoveResult.NONE;
        }
        ItemVariant res = view.getResource();
        if (!res.matches(expect)) {
            return MoveResult.NONE;
        }

        Storage<ItemVariant> to = target(dst, expect);
        if (to == null) {
            return MoveResult.NONE;
        }

        // Simulate first in an uncommitted transaction to learn how much actually fits.
        long want = Math.min(amount, view.getAmount());
        long can;
        // Closing sim without committing aborts it, so nothing changes. can becomes the lesser of
        // the amount extracted and the amount inserted.
        try (Transaction sim = Transaction.openOuter()) {
            long extracted = view.extract(res, want, sim);
            if (extracted <= 0) {
                return MoveResult.NONE;
            }
            // A throwaway array absorbs the simulated fill count, so filled slots are only counted
            // in the real transaction.
            can = Math.min(extracted, insert(to, res, extracted, dstSlot, sim, new int[1]));
        }
        if (can <= 0) {
            return MoveResult.NONE;
        }

        int[] filled = new int[1];
        // Any shortfall against the simulated amount returns before commit, and closing the
        // transaction then rolls back the partial extract and insert.
        try (Transaction tx = Transaction.openOuter()) {
            long extracted = view.extract(res, can, tx);
            if (extracted != can) {
                return MoveResult.NONE;
            }
            long inserted = insert(to, res, extracted, dstSlot, tx, filled);
            if (inserted != extracted) {
                return MoveResult.NONE;
            }
            tx.commit();
        }

        // Re-reads the slot from the raw base to tell whether the move emptied it. MoveResult
        // receives the moved count, the number of newly filled slots and that flag.
        StorageView<ItemVariant> after = viewAt(raw(srcBase), srcSlot);
        boolean emptied = after == null || after.isResourceBlank() || after.getAmount() <= 0;
        return new MoveResult((int) can, filled[0], emptied);
    }
}
