package com.dalvovik.storage.util;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.wrapper.InvWrapper;
import net.minecraftforge.items.wrapper.SidedInvWrapper;

import org.jetbrains.annotations.Nullable;

/**
 * Null-safe operations on {@link IItemHandler}.
 *
 * <p>The transfer methods below walk the storage tree, flattening through composition containers
 * ({@link MergedStorage}, {@link Delegating}, {@link LabelledStorage}) down to the leaf handlers.
 */
public final class ItemHandlers {

    private ItemHandlers() {}

    // ---------------------------------------------------------------- lookup

    /** Resolves a storage capability off the block (or entity) at {@code pos}, if any. */
    @Nullable
    public static IItemHandler find(Level level, BlockPos pos, @Nullable Direction side) {
        BlockEntity be = level.m_7702_(pos);
        if (be != null) {
            IItemHandler h = be.getCapability(ForgeCapabilities.ITEM_HANDLER, side).orElse(null);
            if (h != null) return h;
        }
        // Containers with no IItemHandler cap answer this vanilla probe, which also checks
        // container entities at the position.
        var inv = HopperBlockEntity.m_59390_(level, pos);
        if (inv == null) return null;
        // A sided view is used only when a side is given; with a null side the whole container is
        // wrapped.
        if (inv instanceof WorldlyContainer w && side != null) {
            return new SidedInvWrapper(w, side);
        }
        return new InvWrapper(inv);
    }

    @Nullable
    public static IItemHandler ofBlockEntity(BlockEntity be, @Nullable Direction side) {
        return be.getCapability(ForgeCapabilities.ITEM_HANDLER, side).orElse(null);
    }

    // ---------------------------------------------------------------- traversal

    /**
     * Visits every backing stack of a storage tree, flattening through pure containers
     * ({@link MergedStorage}, {@link Delegating}, {@link LabelledStorage}). Leaf handlers are
     * visited as one stack per slot.
     *
     * @return false if the visitor stopped early
     */
    public static boolean forEach(@Nullable IItemHandler h, StackVisitor v) {
        // A null handler counts as empty and finished, not as a stop.
        if (h == null) return true;
        if (h instanceof MergedStorage m) {
            // When enter() refuses, this storage's parts are skipped as if empty. The finally
            // block pairs exit() with every enter() that succeeded, even if a visitor throws.
            if (!m.enter()) return true;
            try {
                for (int i = 0; i < m.parts.size(); i++) {
                    if (!forEach(m.parts.get(i), v)) return false;
                }
            } finally {
                m.exit();
            }
            return true;
        }
        // These wrappers have no slots of their own, so visiting goes straight to the backing
        // handler and a label's accept rule hides nothing here.
        if (h instanceof Delegating d) return forEach(d.getDelegate(), v);
        if (h instanceof LabelledStorage l) return forEach(l.getBacking(), v);
        // Filtered storage: report each backing slot with only its visible count.
        if (h instanceof FilteredStorage f) {
            IItemHandler b = f.getBacking();
            int n = b.getSlots();
            for (int i = 0; i < n; i++) {
                ItemStack s = b.getStackInSlot(i);
                if (!v.visit(s, f.visibleCount(s))) return false;
            }
            return true;
        }
        int n = h.getSlots();
        for (int i = 0; i < n; i++) {
            ItemStack s = h.getStackInSlot(i);
            if (!v.visit(s, s.m_41613_())) return false;
        }
        return true;
    }

    /** Total items matching {@code key}; stops counting once {@code limit} is reached. */
    public static long count(IItemHandler h, ItemKey key, long limit) {
        // This is an array so the lambda can add to it. The limit is checked only after adding, so
        // the result can go past it: limit 10 with matching counts 8 and 8 returns 16.
        long[] total = {0};
        forEach(h, (s, c) -> {
            if (c > 0 && key.matches(s)) {
                total[0] += c;
                return total[0] < limit;
            }
            return true;
        });
        return total[0];
    }

    // ---------------------------------------------------------------- insert

    /**
     * Composition-aware insert: returns the REMAINDER (empty = fully inserted). A
     * {@link LabelledStorage} only takes stacks it accepts.
     */
    public static ItemStack insert(@Nullable IItemHandler h, ItemStack stack, boolean simulate) {
        // With a null handler or an m_41619_ stack, the input comes back unchanged as the
        // remainder.
        if (h == null || stack.m_41619_()) return stack;
        if (h instanceof MergedStorage m) {
            if (!m.enter()) return stack;
            try {
                // Parts are tried in order, each taking what the previous one left, until nothing
                // remains.
                for (int i = 0; i < m.parts.size() && !stack.m_41619_(); i++) {
                    stack = insert(m.parts.get(i), stack, simulate);
                }
            } finally {
                m.exit();
            }
            return stack;
        }
        if (h instanceof Delegating d) return insert(d.getDelegate(), stack, simulate);
        if (h instanceof LabelledStorage l) {
            // A rejected stack comes back whole as the remainder.
            return l.accepts(stack) ? insert(l.getBacking(), stack, simulate) : stack;
        }
        // Leaf handlers go through Forge's stacked insert, which fills matching stacks before
        // empty slots.
        return ItemHandlerHelper.insertItemStacked(h, stack, simulate);
    }

    /** Bulk form: insert up to {@code amount}; returns the amount inserted. */
    public static long insert(@Nullable IItemHandler h, ItemStack template, long amount) {
        if (h == null || template.m_41619_() || amount <= 0) return 0;
        // The floor of 1 keeps each chunk positive so the loop advances. For example, amount 150
        // with m_41741_() of 64 gives chunks of 64, 64 and 22.
        int max = Math.max(1, template.m_41741_());
        long inserted = 0;
        while (inserted < amount) {
            int chunk = (int) Math.min(amount - inserted, max);
            ItemStack rem = insert(h, template.m_255036_(chunk), false);
            int ins = chunk - rem.m_41613_();
            inserted += ins;
            if (ins < chunk) break; // full
        }
        return inserted;
    }

    // ---------------------------------------------------------------- extract

    /**
     * Composition-aware bulk extract of up to {@code max} matching items. With {@code simulate}
     * nothing is touched and the return value is the amount that *would* move.
     */
    public static long extract(@Nullable IItemHandler h, ItemKey key, long max, boolean simulate) {
        if (h == null || max <= 0 || key.isBlank()) return 0;
        if (h instanceof MergedStorage m) {
            if (!m.enter()) return 0;
            long got = 0;
            try {
                for (int i = 0; i < m.parts.size() && got < max; i++) {
                    // Each part is asked only for the amount still wanted.
                    got += extract(m.parts.get(i), key, max - got, simulate);
                }
            } finally {
                m.exit();
            }
            return got;
        }
        if (h instanceof Delegating d) return extract(d.getDelegate(), key, max, simulate);
        if (h instanceof LabelledStorage l) return extract(l.getBacking(), key, max, simulate);
        long got = 0;
        int n = h.getSlots();
        for (int i = 0; i < n && got < max; i++) {
            ItemStack s = h.getStackInSlot(i);
            if (s.m_41619_() || !key.matches(s)) continue;
            while (got < max) {
                // extractItem takes an int while max is a long, so the request is capped at
                // Integer.MAX_VALUE.
                ItemStack ex = h.extractItem(i, (int) Math.min(max - got, Integer.MAX_VALUE), simulate);
                // An empty or non-matching result ends this slot.
                if (ex.m_41619_() || !key.matches(ex)) break;
                got += ex.m_41613_();
                // A simulated extract leaves the slot unchanged, so probing again would count the
                // same items twice.
                if (simulate) break; // one probe per slot when simulating
            }
        }
        return got;
    }

    /**
     * Pipe transfer: pulls matching items out of {@code from}'s tree and inserts them (composition
     * aware) into {@code to}'s tree. Anything that still doesn't fit is handed to
     * {@code overflow} instead of silently vanishing.
     *
     * @return number of items moved
     */
    public static int move(@Nullable IItemHandler from, @Nullable IItemHandler to,
                           Predicate<ItemStack> filter, int max, Consumer<ItemStack> overflow) {
        if (from == null || to == null || max <= 0) return 0;
        // Root and from start as the same handler. Root stays fixed during the walk so remainders
        // can go back anywhere in the source tree.
        return move0(from, from, to, filter, max, overflow);
    }

    // Walks the source tree leaf-wise; on partial inserts re-inserts the remainder into the
    // source leaf, then into the whole source tree (root).
    private static int move0(IItemHandler root, @Nullable IItemHandler from, IItemHandler to,
                             Predicate<ItemStack> filter, int max, Consumer<ItemStack> overflow) {
        if (from == null) return 0;
        if (from instanceof MergedStorage m) {
            if (!m.enter()) return 0;
            int moved = 0;
            try {
                for (int i = 0; i < m.parts.size() && moved < max; i++) {
                    // Each part gets only the budget left after earlier parts.
                    moved += move0(root, m.parts.get(i), to, filter, max - moved, overflow);
                }
            } finally {
                m.exit();
            }
            return moved;
        }
        if (from instanceof Delegating d) return move0(root, d.getDelegate(), to, filter, max, overflow);
        if (from instanceof LabelledStorage l) return move0(root, l.getBacking(), to, filter, max, overflow);
        int moved = 0;
        int n = from.getSlots();
        for (int i = 0; i < n && moved < max; i++) {
            ItemStack s = from.getStackInSlot(i);
            if (s.m_41619_() || !filter.test(s)) continue;
            // First simulate, then size the real extract by what the destination will take, so
            // items leave the source only when there is room for them.
            ItemStack sim = from.extractItem(i, max - moved, true);
            if (sim.m_41619_()) continue;
            // How much the destination tree will really take (composition aware).
            int can = sim.m_41613_() - insert(to, sim, true).m_41613_();
            if (can <= 0) continue;
            ItemStack ex = from.extractItem(i, can, false);
            if (ex.m_41619_()) continue;
            ItemStack left = insert(to, ex, false);
            moved += ex.m_41613_() - left.m_41613_();
            if (!left.m_41619_()) {
                // Back into the source (leaf first, then the whole original tree) - only
                // overflow if it no longer fits anywhere.
                left = from.insertItem(i, left, false);
                if (!left.m_41619_()) left = insert(root, left, false);
                if (!left.m_41619_()) overflow.accept(left);
            }
        }
        return moved;
    }

    // ---------------------------------------------------------------- types

    public interface Delegating {
        /** The real backing handler to route through (pure composition, no storage of its own). */
        @Nullable
        IItemHandler getDelegate();
    }

    @FunctionalInterface
    public interface StackVisitor {
        /** {@code countHint} is the count to use for {@code stack}. Return false to stop. */
        boolean visit(ItemStack stack, int countHint);
    }
}
