package com.dalvovik.storage.tidy;

import com.dalvovik.storage.StorageMod;
import com.dalvovik.storage.util.FilteredStorage;
import com.dalvovik.storage.util.IProxy;
import com.dalvovik.storage.util.ItemHandlers;
import com.dalvovik.storage.util.ItemKey;
import com.dalvovik.storage.util.LabelledStorage;
import com.dalvovik.storage.util.MergedStorage;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.items.IItemHandler;

/**
 * Item-handler plumbing for tidy: unwrapping storage chains, snapshotting
 * slots and moving items.
 */
public final class TidyIO {

    private TidyIO() {}

    // --- content keys -------------------------------------------------------

    public static Object2IntMap<Object> newKeyMap() {
        Object2IntOpenHashMap<Object> map = new Object2IntOpenHashMap<>();
        // A lookup of an absent key returns -1, which keeps it distinct from a stored 0.
        map.defaultReturnValue(-1);
        return map;
    }

    /** Keys are used as they are. */
    public static Object freeze(Object key) {
        return key;
    }

    public static ItemStack prototype(Object key) {
        return ((ItemKey) key).toStack();
    }

    // --- chain probing ------------------------------------------------------

    /**
     * Walks through filter and label wrappers (at most 16 deep) to the
     * backing object, collecting filters and labels into {@code out} when it
     * is non-null. Returns that object when it is a plain item handler, or
     * null when it is a proxy, a delegating or merged handler, or no handler.
     */
    public static Object unwrap(Object h, TidyMember.Chain out) {
        Object current = h;
        // The depth cap of 16 ends the walk even if wrappers form a cycle.
        for (int depth = 0; depth < 16 && current != null; depth++) {
            if (current instanceof FilteredStorage filtered) {
                if (out != null) {
                    out.addFilter(filtered.getFilter(), filtered.isKeepLast(), filtered.getFilterPriority());
                }
                current = filtered.getBacking();
            } else if (current instanceof LabelledStorage labelled) {
                if (out != null) {
                    out.labels.add(labelled.getLabel());
                }
                current = labelled.getBacking();
            } else {
                break;
            }
        }
        if (current instanceof IItemHandler && !(current instanceof IProxy)
                && !(current instanceof ItemHandlers.Delegating) && !(current instanceof MergedStorage)) {
            return current;
        }
        return null;
    }

    private static IItemHandler raw(Object member) {
        // The cast holds because unwrap returns only an IItemHandler or null.
        return (IItemHandler) unwrap(member, null);
    }

    // --- snapshot -----------------------------------------------------------

    /**
     * Reports every slot of the unwrapped inventory to {@code sink}.
     * Returns the slot count, or -1 when the chain has no plain handler.
     */
    public static int snapshot(Object inv, SlotSink sink) {
        IItemHandler h = raw(inv);
        if (h == null) {
            return -1;
        }
        int n = h.getSlots();
        for (int i = 0; i < n; i++) {
            ItemStack s = h.getStackInSlot(i);
            // Negative slot limits are reported as 0.
            int limit = Math.max(0, h.getSlotLimit(i));
            if (s.m_41619_()) {
                sink.slot(i, null, 0, limit);
            } else {
                sink.slot(i, ItemKey.of(s), s.m_41613_(), limit);
            }
        }
        return n;
    }

    // --- move ---------------------------------------------------------------

    /**
     * Moves up to {@code cap} items out of (src, srcSlot) into dst:
     * {@code dstSlot} >= 0 pins one destination slot, -1 spreads over
     * matching partial stacks first, then empty slots, in slot order.
     * Anything the destination refuses after extraction goes back to src,
     * then dst, then the overflow handler, before being dropped at src.
     */
    public static MoveResult move(TidyMember src, Object srcInv, int srcSlot, ItemStack key, int cap,
                                  TidyMember dst, Object dstInv, int dstSlot,
                                  Object overflow) {
        // A cap of zero or below moves nothing and touches no handler.
        if (cap <= 0) {
            return MoveResult.NONE;
        }
        IItemHandler hSrc = raw(srcInv);
        IItemHandler hDst = raw(dstInv);
        if (hSrc == null || hDst == null) {
            return MoveResult.NONE;
        }
        // Transfers go through the outer handlers so their wrappers apply.
        IItemHandler srcSide = (IItemHandler) srcInv;
        IItemHandler dstSide = (IItemHandler) dstInv;
        // Every negative dstSlot, not just -1, takes the spreading path below.
        if (srcSlot < 0 || srcSlot >= srcSide.getSlots() || dstSlot >= dstSide.getSlots()) {
            return MoveResult.NONE;
        }

        // 1. Validate before extracting: the slot must still hold the expected item.
        ItemStack cur = srcSide.getStackInSlot(srcSlot);
        if (cur.m_41619_() || !ItemStack.m_150942_(cur, key)) {
            return MoveResult.NONE;
        }

        // For example, cap 64 on a slot holding 20 gives a target of 20.
        int target = Math.min(cap, cur.m_41613_());

        // 2. Simulate the routing into scratch arrays: how much fits where.
        ItemStack avail = srcSide.extractItem(srcSlot, target, true);
        // The simulated extract may offer fewer items than the target. If it offers a different
        // item, nothing moves.
        if (avail.m_41619_() || !ItemStack.m_150942_(avail, key)) {
            return MoveResult.NONE;
        }
        int avail0 = avail.m_41613_();

        int[] slots;
        int[] amts;
        int n = 0;
        if (dstSlot >= 0) {
            slots = new int[] { dstSlot };
            amts = new int[1];
            // put is the amount offered minus the amount returned. For example, 20 offered with 5
            // returned gives put 15.
            int put = avail0 - dstSide.insertItem(dstSlot, avail.m_41777_(), true).m_41613_();
            if (put > 0) {
                amts[n++] = put;
            }
        } else {
            int sSlots = dstSide.getSlots();
            slots = new int[sSlots];
            amts = new int[sSlots];
            int left = avail0;
            // Partial stacks are topped up before empty slots are used, so items merge before new
            // stacks open.
            for (int at = 0; at < 2 && left > 0; at++) {
                for (int s = 0; s < sSlots && left > 0; s++) {
                    ItemStack st = dstSide.getStackInSlot(s);
                    // Pass 0 tops up matching partials, pass 1 takes empties.
                    boolean live = !st.m_41619_() && ItemStack.m_150942_(st, key);
                    if (!(at == 0 ? live : st.m_41619_())) {
                        continue;
                    }
                    int want = left;
                    // Simulated inserts leave the slots unchanged, so each slot is measured
                    // against its current contents. The commit may therefore place less than
                    // planned.
                    int put = want - dstSide.insertItem(s, avail.m_255036_(want), true).m_41613_();
                    if (put > 0) {
                        slots[n] = s;
                        amts[n++] = put;
                        left -= put;
                    }
                }
            }
        }

        // Final transfer = what the simulation placed, capped by the simulated extract.
        int halflen = 0;
        for (int i = 0; i < n; i++) {
            halflen += amts[i];
        }
        // For example, plans of 8 and 4 with avail0 of 12 give a final transfer of 12.
        int final0 = Math.min(halflen, avail0);
        if (final0 <= 0) {
            return MoveResult.NONE;
        }

        // 3. Commit: extract, then insert slot by slot, counting what actually landed.
        int srcMax = final0;
        // The real extract can yield less than the simulation did. pending then runs out before
        // every planned slot is filled.
        ItemStack extracted = srcSide.extractItem(srcSlot, srcMax, false);
        if (extracted.m_41619_()) {
            return MoveResult.NONE;
        }

        int movedTotal = 0;
        int createdStacks = 0;
        ItemStack pending = extracted.m_41777_();
        for (int i = 0; i < n && !pending.m_41619_(); i++) {
            // Never more than this slot's planned amount or what is still pending.
            int amt = Math.min(amts[i], pending.m_41613_());
            // Read before the insert, so createdStacks counts only slots that went from empty to
            // filled.
            boolean wasEmpty = dstSide.getStackInSlot(slots[i]).m_41619_();
            ItemStack back = dstSide.insertItem(slots[i], pending.m_255036_(amt), false);
            int landed = amt - back.m_41613_();
            // A slot that refuses the items is skipped, and its share stays pending for the
            // leftover handling.
            if (landed <= 0) {
                continue;
            }
            pending.m_41774_(landed);
            movedTotal += landed;
            if (wasEmpty) {
                createdStacks++;
            }
        }

        // 4. Leftovers: back into the source slot, any source slot, any
        //    destination slot, the overflow handler, and finally the ground.
        if (!pending.m_41619_()) {
            StorageMod.LOGGER.debug("Tidy: {} took less than simulated, returning {}", dst.pos, pending);
            // The outer source side is tried first. The raw handler at the same slot is tried
            // next, since wrapper filters may refuse the stack.
            pending = srcSide.insertItem(srcSlot, pending, false);
            if (!pending.m_41619_()) {
                pending = hSrc.insertItem(srcSlot, pending, false);
            }
            // Any raw source slot can take what remains.
            for (int s = 0; s < hSrc.getSlots() && !pending.m_41619_(); s++) {
                pending = hSrc.insertItem(s, pending, false);
            }
            for (int s = 0; s < dstSide.getSlots() && !pending.m_41619_(); s++) {
                pending = dstSide.insertItem(s, pending, false);
            }
            if (!pending.m_41619_() && overflow instanceof IItemHandler destination) {
                pending = ItemHandlers.insert(destination, pending, false);
            }
            if (!pending.m_41619_()) {
                drop(src, pending);
            }
        }

        // Read on the raw handler after leftovers have been returned, so a refilled slot does not
        // count as emptied.
        boolean srcEmpty = hSrc.getStackInSlot(srcSlot).m_41619_();

        return new MoveResult(movedTotal, createdStacks, srcEmpty);
    }

    /** Drops the stack above src's position when no inventory took it back. */
    private static void drop(TidyMember src, ItemStack pending) {
        Level sl = src.level();
        BlockPos sp = src.pos;
        StorageMod.LOGGER.warn("Tidy: no inventory took back {} from {}, dropping it there", pending, sp);
        // Without a level or position nothing is spawned and only the warning is logged.
        if (sl != null && sp != null) {
            // Spawned at the horizontal centre of the block, one block above its base.
            Containers.m_18992_(sl, sp.m_123341_() + 0.5, sp.m_123342_() + 1, sp.m_123343_() + 0.5, pending);
        }
    }
}
