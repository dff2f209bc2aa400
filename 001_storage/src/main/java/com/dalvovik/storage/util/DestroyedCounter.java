/*
 * Keeps a running count of destroyed items: a total that saturates at Long.MAX_VALUE and a per-id
 * map capped at MAX_ITEMS entries. add feeds both, top ranks the map by count, and save/load
 * round-trip both through an NBT compound. load resets first and applies the cap again, so ids
 * past the limit in saved data are dropped while the saved total is kept.
 */
package com.dalvovik.storage.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;

/**
 * Counts destroyed items: a saturating total plus per-item totals for up
 * to {@link #MAX_ITEMS} distinct ids.
 */
public class DestroyedCounter {
	/** Distinct item ids tracked. */
	public static final int MAX_ITEMS = 256;

	public static final String TOTAL_TAG = "Destroyed";
	public static final String ITEMS_TAG = "DestroyedItems";
	private static final String ID_TAG = "id";
	private static final String COUNT_TAG = "n";

	public record Entry(class_2960 id, long count) {
	}

	private long total;
	// Insertion-ordered.
	private final Map<class_2960, Long> items = new LinkedHashMap<>();

	public void add(class_2960 id, long count) {
		// Zero or negative counts are ignored, so neither the total nor an entry can ever shrink.
		if (count <= 0L) {
			return;
		}

		total = FilterBlockLogic.saturatedAdd(total, count);

		if (id == null) {
			// Without an id only the total counts it.
			return;
		}

		Long old = items.get(id);

		if (old != null) {
			// Ids already tracked keep growing even after the cap is reached.
			items.put(id, FilterBlockLogic.saturatedAdd(old, count));
		} else if (items.size() < MAX_ITEMS) {
			items.put(id, count);
		}
		// Past the cap a new id is not tracked by name — the total still counts it.
	}

	public long getTotal() {
		return total;
	}

	public long get(class_2960 id) {
		Long c = id != null ? items.get(id) : null;
		return c != null ? c : 0L;
	}

	public int trackedItems() {
		return items.size();
	}

	public boolean isEmpty() {
		return total == 0L && items.isEmpty();
	}

	public void reset() {
		total = 0L;
		items.clear();
	}

	/** Biggest losses first. */
	public List<Entry> top(int n) {
		List<Entry> out = new ArrayList<>(items.size());

		for (Map.Entry<class_2960, Long> e : items.entrySet()) {
			out.add(new Entry(e.getKey(), e.getValue()));
		}

		// The sort is stable, so equal counts keep insertion order: counts a=5, b=9, c=5 come out
		// as b, a, c.
		out.sort((a, b) -> Long.compare(b.count(), a.count()));
		// A negative n yields an empty list through max(0, n); an n at or above the size returns
		// the whole sorted list.
		return out.size() > n ? new ArrayList<>(out.subList(0, Math.max(0, n))) : out;
	}

	public void save(class_2487 tag) {
		tag.method_10544(TOTAL_TAG, total);

		class_2499 list = new class_2499();

		for (Map.Entry<class_2960, Long> e : items.entrySet()) {
			class_2487 c = new class_2487();
			c.method_10582(ID_TAG, e.getKey().toString());
			c.method_10544(COUNT_TAG, e.getValue());
			list.add(c);
		}

		tag.method_10566(ITEMS_TAG, list);
	}

	public void load(class_2487 tag) {
		reset();
		// A negative stored total is clamped to zero.
		total = Math.max(0L, tag.method_10537(TOTAL_TAG));

		class_2499 list = tag.method_10554(ITEMS_TAG, 10);

		for (int i = 0; i < list.size() && items.size() < MAX_ITEMS; i++) {
			class_2487 c = list.method_10602(i);
			class_2960 id = class_2960.method_12829(c.method_10558(ID_TAG));
			long n = c.method_10537(COUNT_TAG);

			if (id != null && n > 0L) {
				// Duplicate ids in the saved list are added together, saturating like add.
				items.merge(id, n, FilterBlockLogic::saturatedAdd);
			}
		}
	}
}
