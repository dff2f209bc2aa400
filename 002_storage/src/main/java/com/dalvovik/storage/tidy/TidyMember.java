package com.dalvovik.storage.tidy;

import com.dalvovik.storage.StorageTags;
import com.dalvovik.storage.block.entity.FilingCabinetBlockEntity;
import com.dalvovik.storage.block.entity.OpenCrateBlockEntity;
import com.dalvovik.storage.inventory.FrameLabel;
import com.dalvovik.storage.inventory.IInventoryAccess;
import com.dalvovik.storage.inventory.IProxy;
import com.dalvovik.storage.inventory.ITidyExempt;
import com.dalvovik.storage.inventory.MultiInventoryAccess;
import com.dalvovik.storage.inventory.PlatformFilteredInventoryAccess;
import com.dalvovik.storage.inventory.PlatformInventoryAccess;
import com.dalvovik.storage.inventory.filter.ConditionFilter;
import com.dalvovik.storage.inventory.filter.IFilter;
import com.dalvovik.storage.inventory.filter.ItemFilter;
import com.dalvovik.storage.inventory.filter.ItemPredicate;
import com.dalvovik.storage.inventory.filter.PolyFilter;
import com.dalvovik.storage.inventory.filter.SimpleItemFilter;
import com.dalvovik.storage.inventory.filter.TagFilter;
import com.dalvovik.storage.util.Priority;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1278;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2627;
import net.minecraft.class_8887;

/**
 * One inventory a sort covers, together with the filters and labels that were
 * wrapped around it when it was resolved.
 */
public final class TidyMember {

    /**
     * The member as handed in, filter and label wrappers included; base is the block inventory
     * found beneath them.
     */
    public final IInventoryAccess access;
    public final PlatformInventoryAccess.BlockInventoryAccess base;

    // Immutable per-scan decisions only.

    public final class_2338 pos;
    public final int priority;     // Priority.getSorting(); larger wins
    public final boolean keepLast; // the member never gives items up

    private final List<ItemPredicate> filters;       // every mod filter, innermost first
    private final List<ItemPredicate> allowFilters;  // the filters that are allow lists
    private final List<FrameLabel> labels;           // every attached label

    private TidyMember(IInventoryAccess access, PlatformInventoryAccess.BlockInventoryAccess base,
                       class_2338 pos, int priority, boolean keepLast,
                       List<ItemPredicate> filters, List<ItemPredicate> allowFilters,
                       List<FrameLabel> labels) {
        this.access = access;
        this.base = base;
        this.pos = pos;
        this.priority = priority;
        this.keepLast = keepLast;
        this.filters = filters;
        this.allowFilters = allowFilters;
        this.labels = labels;
    }

    /** A destination admits an item when every mod filter in the chain accepts it, and every label it wears accepts it. */
    public boolean canInsert(class_1799 stack) {
        // Every filter and every label must accept, so a member with neither accepts any stack.
        for (int i = 0; i < filters.size(); i++) if (!filters.get(i).test(stack)) return false;
        for (int i = 0; i < labels.size(); i++) if (!labels.get(i).test(stack)) return false;
        return true;
    }

    /** A source gives an item up when no filter forbids it and the member is not marked keep-last. */
    public boolean canExtract(class_1799 stack) {
        // Keep-last is checked first. Labels are not consulted here because they only limit what
        // comes in.
        if (keepLast) return false;
        for (int i = 0; i < filters.size(); i++) if (!filters.get(i).test(stack)) return false;
        return true;
    }

    /** Whether the member wears any label. */
    public boolean hasLabel() {
        return !labels.isEmpty();
    }

    /** Whether any of the member's filters is an allow list. */
    public boolean hasAllowFilter() {
        return !allowFilters.isEmpty();
    }

    /**
     * Any single label naming the stack is enough. Unlike canInsert, a member without labels
     * answers false.
     */
    public boolean labelled(class_1799 stack) {
        for (int i = 0; i < labels.size(); i++) if (labels.get(i).test(stack)) return true;
        return false;
    }

    /**
     * Only allow-list filters count. With none, the answer is false.
     */
    public boolean filtered(class_1799 stack) {
        for (int i = 0; i < allowFilters.size(); i++) if (allowFilters.get(i).test(stack)) return true;
        return false;
    }

    // ---- resolution --------------------------------------------------------

    /**
     * Blocks never handed to a plan, judged by the block entity currently at the
     * position.
     */
    public static boolean isExcludedBlock(class_1937 level, class_2338 pos, boolean includeDocks) {
        class_2586 be = level.method_8321(pos);
        // A position with no block entity is treated as excluded.
        if (be == null || be.method_11015()) return true;
        if (be instanceof FilingCabinetBlockEntity
                || be instanceof OpenCrateBlockEntity
                || be instanceof class_8887) {
            return true;
        }
        // ITidyExempt blocks are admitted only when includeDocks is set.
        if (be instanceof ITidyExempt && !includeDocks) return true;
        // Sided inventories are skipped, shulker boxes excepted.
        if (be instanceof class_1278
                && !(be instanceof class_2627)) {
            return true;
        }
        // Anything that passes the checks above is still excluded by the TIDY_SKIP tag check.
        return be.method_11010().method_26164(StorageTags.TIDY_SKIP);
    }

    /**
     * Turns a network member into a {@link TidyMember}, or {@code null} when it must
     * be ignored.
     *
     * @param seen positions already covered; a member at a position already in the
     *        set is dropped, so an inventory shared by several members is planned once.
     */
    public static TidyMember resolve(class_1937 level, IInventoryAccess member, boolean includeDocks,
                                     Set<Object> seen) {
        // Logical handlers spanning several inventories are refused by their root.
        IInventoryAccess root = member.getRootHandler(
            Collections.newSetFromMap(new IdentityHashMap<>()));
        // The root is looked up with an identity set, so wrappers are compared as objects, not by
        // equals.
        if (root instanceof MultiInventoryAccess) return null;

        // One downcast walk collects the filter chain AND reaches the base.
        List<IFilter> filterObjs = new ArrayList<>(1);
        List<FrameLabel> labels = new ArrayList<>(1);
        IInventoryAccess a = member;
        // The walk is capped at 16 unwraps, so a wrapper chain that loops back on itself cannot
        // spin forever.
        for (int depth = 0; depth < 16; depth++) {
            if (a instanceof PlatformFilteredInventoryAccess f) {
                filterObjs.add(f.getFilter());
                a = f.getActualInventory();
            } else if (a instanceof FrameLabel.Labelled l) {
                labels.add(l.getLabel());
                a = l.getLabelledInventory();
            } else {
                break;
            }
        }
        // The unwrapped inventory must be the very root handler, or the member is dropped.
        if (!(a instanceof PlatformInventoryAccess.BlockInventoryAccess base) || root != base) return null;
        Object handler = base.get();
        if (handler == null || handler instanceof IProxy || handler instanceof MultiInventoryAccess) return null;
        class_2338 pos = base.getPos();
        // A member whose base lies in another level, or at a position the level rejects, is
        // dropped.
        if (pos == null || base.getLevel() != level || !level.method_8477(pos)) return null;
        if (isExcludedBlock(level, pos, includeDocks)) return null;
        // The seen set is keyed by position. A second member resolving to the same position yields
        // null.
        if (!seen.add(pos.method_10062())) return null; // shares an inventory already covered

        Priority prio = Priority.NORMAL;
        boolean keepLast = false;

        // Filters are folded innermost first; each filter's state is refreshed here
        // before any later test.
        List<ItemPredicate> filters = new ArrayList<>(filterObjs.size());
        List<ItemPredicate> allow = new ArrayList<>(1);
        // filterObjs was filled outermost first, so walking it backwards gives innermost first.
        for (int i = filterObjs.size() - 1; i >= 0; i--) {
            IFilter f = filterObjs.get(i);
            ItemPredicate p = f.getItemPred();
            p.updateState();
            filters.add(p);
            if (isAllowList(p)) allow.add(p);
            prio = prio.add(f.getPriority());
            // One keep-last filter anywhere in the chain makes the whole member keep-last.
            keepLast |= f.isKeepLast();
        }
        for (FrameLabel l : labels) l.updateState();

        // access keeps the wrapped member, not the base, so moves still pass through its filters
        // and labels.
        return new TidyMember(member, base, pos.method_10062(), prio.getSorting(), keepLast,
            filters, allow, labels);
    }

    /**
     * Whether a filter is a grant list. Such a member may serve as a tier-2
     * "home by filter" destination.
     *
     * <p>A combinator is a grant list when any of its children is.
     * {@link ItemFilter#TRUE} names nothing and is never one.
     */
    public static boolean isAllowList(ItemPredicate p) {
        // TRUE is tested before the type checks, so it is rejected even if it is also one of the
        // filter types below.
        if (p == null || p == ItemFilter.TRUE) return false;
        if (p instanceof SimpleItemFilter f) return f.isAllowList();
        if (p instanceof TagFilter tag) return tag.isAllowList();
        // Poly and condition filters always count as allow lists, whatever they contain.
        if (p instanceof PolyFilter || p instanceof ConditionFilter) return true;
        // Nested multi filters are searched recursively until the first allow-list child is found.
        if (p instanceof IFilter.MultiFilter multi) {
            for (IFilter sub : multi.getFilters()) {
                if (isAllowList(sub.getItemPred())) return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "TidyMember@" + pos;
    }
}
