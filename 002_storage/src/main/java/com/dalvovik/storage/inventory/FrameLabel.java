package com.dalvovik.storage.inventory;

import com.dalvovik.storage.inventory.filter.ItemFilter;
import com.dalvovik.storage.inventory.filter.ItemPredicate;
import com.dalvovik.storage.item.IItemFilter;
import com.dalvovik.storage.util.Priority;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.class_1792;
import net.minecraft.class_1799;

/**
 * A frame's label: matches a stack whose item is in the label's item set OR that passes any of the
 * filters compiled from the label's filter stacks.
 */
public final class FrameLabel implements ItemPredicate {

	public static final Priority PRIORITY = Priority.HIGHEST;

	private final Set<class_1792> items;
	private final List<class_1799> filterStacks;
	private final List<ItemFilter> filters;

	/** this label's own version; {@link #stateVersion} adds the filters' versions on top of it. */
	private final long version = ItemPredicate.nextStateVersion();

	/**
	 * @param items         the labelled items
	 * @param filterStacks  the filter item stacks (copied)
	 * @param filterFactory builds a matcher for a filter stack; {@code null} results are skipped
	 */
	public FrameLabel(Set<class_1792> items, List<class_1799> filterStacks,
			Function<class_1799, ItemFilter> filterFactory) {
		// The copies keep the label fixed regardless of later changes to the caller's collections.
		this.items = Set.copyOf(items);
		List<class_1799> st = new ArrayList<>(filterStacks.size());
		List<ItemFilter> fl = new ArrayList<>(filterStacks.size());
		for (class_1799 s : filterStacks) {
			// Stored stacks are copies, but the factory is still given the caller's original
			// stack.
			st.add(s.method_7972());
			ItemFilter f = filterFactory.apply(s);
			// A stack whose factory result is null stays in filterStacks but adds no matcher, so
			// isEmpty() can be true while filterStacks() is not empty.
			if (f != null) fl.add(f);
		}
		this.filterStacks = List.copyOf(st);
		this.filters = List.copyOf(fl);
	}

	/** is {@code stack} a filter item? */
	public static boolean isFilterItem(class_1799 stack) {
		return stack.method_7909() instanceof IItemFilter;
	}

	/** same item set and the same filter stacks (compared with their components, order ignored)? */
	public boolean sameContent(Set<class_1792> items, List<class_1799> filterStacks) {
		// The size check comes first, so the mutual-containment scans only run for lists of equal
		// length.
		if (!this.items.equals(items) || this.filterStacks.size() != filterStacks.size()) return false;
		return containsAll(this.filterStacks, filterStacks) && containsAll(filterStacks, this.filterStacks);
	}

	private static boolean containsAll(Collection<class_1799> in, Collection<class_1799> what) {
		outer:
		for (class_1799 w : what) {
			// The scan stops at the first matching stack in `in`; any `w` with no match fails the
			// whole check.
			for (class_1799 s : in) if (class_1799.method_7973(s, w)) continue outer;
			return false;
		}
		return true;
	}

	public Set<class_1792> items() { return items; }

	/** The filter stacks (empty for a label without filters). */
	public List<class_1799> filterStacks() { return filterStacks; }

	/** No items and no compiled filters. */
	public boolean isEmpty() {
		return items.isEmpty() && filters.isEmpty();
	}

	@Override
	public boolean test(StoredItemStack stack) {
		// Unlike test(class_1799), there is no empty-stack check here. A hit in the item set skips
		// the filters.
		if (items.contains(stack.getStack().method_7909())) return true;
		for (int i = 0; i < filters.size(); i++) if (filters.get(i).test(stack)) return true;
		return false;
	}

	@Override
	public boolean test(class_1799 stack) {
		// Empty stacks never match, even if their item is in the set.
		if (stack.method_7960()) return false;
		if (items.contains(stack.method_7909())) return true;
		for (int i = 0; i < filters.size(); i++) if (filters.get(i).test(stack)) return true;
		return false;
	}

	/** Re-poll the filters; the plain item set keeps its version. */
	@Override
	public void updateState() {
		// The item set is immutable, so only the filters can change state.
		for (int i = 0; i < filters.size(); i++) filters.get(i).updateState();
	}

	/** Returns {@code Long.MIN_VALUE} as soon as any filter reports it. */
	@Override
	public long stateVersion() {
		// The result is the sum of this label's version and every filter's version, so a change in
		// any filter changes it. Long.MIN_VALUE is passed through rather than added.
		long v = version;
		for (int i = 0; i < filters.size(); i++) {
			long p = filters.get(i).stateVersion();
			if (p == Long.MIN_VALUE) return Long.MIN_VALUE;
			v += p;
		}
		return v;
	}

	@Override
	public String toString() {
		return "FrameLabel" + items + (filterStacks.isEmpty() ? "" : " + " + filterStacks);
	}

	/** Something that carries a {@link FrameLabel} for an inventory. */
	public interface Labelled {
		IInventoryAccess getLabelledInventory();
		FrameLabel getLabel();
	}

	/** Limits destination lookups to stacks that pass the label. */
	public static final class DestTracker extends IInventoryAccess.IInventoryChangeTracker.Delegate {
		private final FrameLabel label;

		public DestTracker(FrameLabel label) {
			this.label = label;
		}

		@Override
		public InventorySlot findSlotDest(StoredItemStack forStack) {
			// null means no destination, so stacks failing the label are never placed here.
			return label.test(forStack) ? super.findSlotDest(forStack) : null;
		}

		@Override
		public InventorySlot findSlotDestAfter(InventorySlot slot, StoredItemStack forStack, boolean loop) {
			return label.test(forStack) ? super.findSlotDestAfter(slot, forStack, loop) : null;
		}
	}
}
