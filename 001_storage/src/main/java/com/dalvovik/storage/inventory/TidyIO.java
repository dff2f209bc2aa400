/*
 * Reads and moves items in block inventories through the Fabric transfer API, keyed by
 * ItemVariant. snapshot and freeSlots read the views of a block's raw storage after raw() rejects
 * missing or proxy storages. move pulls one source slot, resolves the destination by peeling
 * filter and label layers with target(), and then inserts through insert(). Every move is
 * simulated in an outer transaction that is closed without commit, then repeated in a second
 * transaction that commits only if the extracted and inserted amounts both equal the simulated
 * amount.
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

public final class TidyIO
{
    private TidyIO()
    {
    }

    public static Object2IntMap<Object> newKeyMap()
    {
        Object2IntOpenHashMap<Object> map = new Object2IntOpenHashMap<>();
        // A missing key returns -1 instead of 0, so callers can tell an absent key apart from one
        // mapped to index 0.
        map.defaultReturnValue(-1);
        return map;
    }

    public static Object freeze(Object key)
    {
        return key;
    }

    public static class_1799 prototype(Object key)
    {
        // Keys must be ItemVariant instances; any other object fails the cast with
        // ClassCastException.
        return ((ItemVariant) key).toStack();
    }

    private static Storage<ItemVariant> raw(PlatformInventoryAccess.BlockInventoryAccess base)
    {
        Storage<ItemVariant> inv = base.get();
        // Returns null both for a missing storage and for one that is an IProxy, so the callers
        // below only act on direct block storage.
        return inv == null || inv instanceof IProxy ? null : inv;
    }

    // Reports every view to the sink in order; returns the view count, or -1 if there is no raw storage
    public static int snapshot(PlatformInventoryAccess.BlockInventoryAccess base, SlotSink sink)
    {
        base.invalidateTickCache();
        Storage<ItemVariant> target = raw(base);
        if (target == null)
        {
            return -1;
        }
        int index = 0;
        for (StorageView<ItemVariant> view : target)
        {
            // Clamps capacity to the range 0 to Integer.MAX_VALUE, for example a capacity of 2^40
            // becomes 2147483647 and a negative one becomes 0.
            int limit = (int) Math.min((long) Integer.MAX_VALUE, Math.max(0L, view.getCapacity()));
            if (!view.isResourceBlank() && view.getAmount() > 0L)
            {
                sink.slot(index, view.getResource(), (int) Math.min((long) Integer.MAX_VALUE, view.getAmount()), limit);
            }
            else
            {
                // Empty or blank views are still reported, with a null resource, so slot indices
                // stay contiguous with view order.
                sink.slot(index, null, 0, limit);
            }
            index++;
        }
        return index;
    }

    public static int freeSlots(PlatformInventoryAccess.BlockInventoryAccess base)
    {
        Storage<ItemVariant> target = raw(base);
        if (target == null)
        {
            return -1;
        }
        int free = 0;
        for (StorageView<ItemVariant> view : target)
        {
            if (view.isResourceBlank() || view.getAmount() <= 0L)
            {
                free++;
            }
        }
        return free;
    }

    private static StorageView<ItemVariant> viewAt(Storage<ItemVariant> storage, int slot)
    {
        // Walks the views linearly, so each call costs one iteration up to the slot; an index past
        // the last view also yields null.
        if (slot < 0)
        {
            return null;
        }
        int i = 0;
        for (StorageView<ItemVariant> view : storage)
        {
            if (i++ == slot)
            {
                return view;
            }
        }
        return null;
    }

    private static List<StorageView<ItemVariant>> views(Storage<ItemVariant> storage)
    {
        // Collecting the views once lets both passes of insert walk the same sequence.
        List<StorageView<ItemVariant>> out = new ArrayList<>();
        for (StorageView<ItemVariant> view : storage)
        {
            out.add(view);
        }
        return out;
    }

    // Unwraps filter and label layers down to the block storage; null if any layer rejects the prototype
    private static Storage<ItemVariant> target(IInventoryAccess dst, class_1799 proto)
    {
        IInventoryAccess view = dst;
        // Layers may nest in any order and depth; each layer's predicate is tested against the
        // prototype, and any layer other than filter, label or block gives null.
        while (true)
        {
            if (view instanceof PlatformFilteredInventoryAccess fi)
            {
                if (!fi.getFilter().getItemPred().test(proto))
                {
                    return null;
                }
                view = fi.getActualInventory();
                continue;
            }
            if (view instanceof PlatformLabelledInventoryAccess li)
            {
                if (!li.getLabel().test(proto))
                {
                    return null;
                }
                view = li.getLabelledInventory();
                continue;
            }
            return view instanceof PlatformInventoryAccess.BlockInventoryAccess block ? raw(block) : null;
        }
    }

    // Slot-constrained insert fills exactly dstSlot;
    // unconstrained merges into matching stacks, then into blank slots
    private static long insert(Storage<ItemVariant> to, ItemVariant resource, long amount, int dstSlot,
        TransactionContext tx, int[] filled)
    {
        // filled is an out-parameter: it counts slots that were blank and received items, so the
        // caller can track newly used slots.
        if (dstSlot >= 0)
        {
            StorageView<ItemVariant> dst = viewAt(to, dstSlot);
            // Only a view that is itself a Storage can be targeted; any other view at that index,
            // or no view, inserts nothing.
            if (dst instanceof Storage<?> raw)
            {
                boolean blank = dst.isResourceBlank();
                long inserted = ((Storage<ItemVariant>) raw).insert(resource, amount, tx);
                if (blank && inserted > 0L) filled[0]++;
                return inserted;
            }
            return 0L;
        }

        List<StorageView<ItemVariant>> vs = views(to);
        long done = 0L;
        // generic records whether any view was itself a Storage; if none was, the whole storage's
        // own insert is used instead. Example: inserting 64 where a matching stack takes 20 and a
        // blank slot takes 44 returns 64 with one slot filled.
        boolean generic = false;
        for (StorageView<ItemVariant> view : vs)
        {
            if (!(view instanceof Storage<?> raw))
            {
                continue;
            }
            generic = true;
            if (!view.isResourceBlank() && view.getResource().equals(resource))
            {
                done += ((Storage<ItemVariant>) raw).insert(resource, amount - done, tx);
                if (done >= amount) return done;
            }
        }
        for (StorageView<ItemVariant> view : vs)
        {
            if (view instanceof Storage<?> raw && view.isResourceBlank())
            {
                long inserted = ((Storage<ItemVariant>) raw).insert(resource, amount - done, tx);
                if (inserted > 0L)
                {
                    filled[0]++;
                    done += inserted;
                    if (done >= amount) return done;
                }
            }
        }
        if (!generic)
        {
            done += to.insert(resource, amount - done, tx);
        }
        return done;
    }

    public static MoveResult move(IInventoryAccess src, PlatformInventoryAccess.BlockInventoryAccess srcBase,
        int srcSlot, class_1799 expect, int amount,
        IInventoryAccess dst, PlatformInventoryAccess.BlockInventoryAccess dstBase, int dstSlot,
        IInventoryAccess overflow)
    {
        if (amount <= 0)
        {
            return MoveResult.NONE;
        }

        // The raw storage is accessed directly below, so drop any cached state first
        srcBase.invalidateTickCache();
        dstBase.invalidateTickCache();

        Storage<ItemVariant> sourceRaw = raw(srcBase);
        Storage<ItemVariant> targetRaw = raw(dstBase);
        if (sourceRaw == null || targetRaw == null)
        {
            return MoveResult.NONE;
        }
        // Views come from the access object's own storage, while the raw storages above only gate
        // whether the move is attempted.
        if (!(src.get() instanceof Storage<?> srcStorage))
        {
            return MoveResult.NONE;
        }
        @SuppressWarnings("unchecked")
        Storage<ItemVariant> srcInv = (Storage<ItemVariant>) srcStorage;
        StorageView<ItemVariant> srcView = viewAt(srcInv, srcSlot);
        if (srcView == null || srcView.isResourceBlank() || srcView.getAmount() <= 0L)
        {
            return MoveResult.NONE;
        }
        ItemVariant resource = srcView.getResource();
        // A slot whose content no longer matches the expected item is left untouched, so a stale
        // request moves nothing.
        if (!resource.matches(expect))
        {
            return MoveResult.NONE;
        }

        // Refuse the whole move if a filter or label on the target chain rejects the item
        Storage<ItemVariant> destRaw = target(dst, expect);
        if (destRaw == null)
        {
            return MoveResult.NONE;
        }

        // For example, a request for 32 from a slot holding 10 asks for 10.
        long want = Math.min(amount, srcView.getAmount());

        // Simulate first to find how much can actually be moved
        long can;
        // The simulation transaction is closed without commit, so it is rolled back; its insert
        // uses a throwaway counter so simulated fills are not reported.
        try (Transaction sim = Transaction.openOuter())
        {
            long out = srcView.extract(resource, want, sim);
            if (out <= 0L)
            {
                return MoveResult.NONE;
            }
            can = Math.min(out, insert(destRaw, resource, out, dstSlot, sim, new int[1]));
        }
        if (can <= 0L)
        {
            return MoveResult.NONE;
        }

        int[] filled = new int[1];
        try (Transaction tx = Transaction.openOuter())
        {
            long out = srcView.extract(resource, can, tx);
            // Returning before commit rolls back this transaction, so a move that would come out
            // short is never partly applied.
            if (out != can)
            {
                return MoveResult.NONE;
            }
            long in = insert(destRaw, resource, out, dstSlot, tx, filled);
            if (in != out)
            {
                return MoveResult.NONE;
            }
            tx.commit();
        }
        // Re-reads the source slot from the base's raw storage after commit; a missing view also
        // counts as emptied.
        StorageView<ItemVariant> recheck = viewAt(raw(srcBase), srcSlot);
        boolean emptied = recheck == null || recheck.isResourceBlank() || recheck.getAmount() <= 0L;
        // can never exceeds the int amount requested, so the cast keeps the exact moved count.
        return new MoveResult((int) can, filled[0], emptied);
    }
}
