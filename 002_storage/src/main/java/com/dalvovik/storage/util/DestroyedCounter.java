package com.dalvovik.storage.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;

/**
 * Persistent tally of destroyed items: a running total plus per-item counts.
 *
 * <p>Both the {@linkplain #getTotal total} and each {@linkplain #get per-item count} saturate
 * at {@link Long#MAX_VALUE}.
 */
public class DestroyedCounter {
    /** Maximum number of distinct items tracked. */
    public static final int MAX_ITEMS = 256;

    /**
     * These names are keys in saved data, so renaming them drops existing tallies on load.
     */
    public static final String TOTAL_TAG = "Destroyed";
    public static final String ITEMS_TAG = "DestroyedItems";
    private static final String ID_TAG = "id";
    private static final String COUNT_TAG = "n";

    private long total;
    /**
     * The map keeps insertion order. Since List.sort is stable, top() breaks ties by the order in
     * which items were first counted.
     */
    private final Map<class_2960, Long> items = new LinkedHashMap<>();

    public record Entry(class_2960 id, long count) {}

    /**
     * Counts {@code count} destroyed items behind {@code id}. Non-positive counts are a
     * no-op; a null id still moves the total.
     */
    public void add(class_2960 id, long count) {
        if (count <= 0) return;
        // The total moves even when the item cap keeps a new id out, so it can exceed the sum of
        // the per-item counts.
        total = FilterBlockLogic.saturatedAdd(total, count);
        if (id == null) return;
        Long old = items.get(id);
        if (old != null) {
            items.put(id, FilterBlockLogic.saturatedAdd(old, count));
        } else if (items.size() < MAX_ITEMS) {
            items.put(id, count);
        }
    }

    public long getTotal() {
        return total;
    }

    /** The count stored against exactly {@code id}. */
    public long get(class_2960 id) {
        Long c = id != null ? items.get(id) : null;
        return c != null ? c : 0;
    }

    public int trackedItems() {
        return items.size();
    }

    public boolean isEmpty() {
        return total == 0 && items.isEmpty();
    }

    public void reset() {
        total = 0;
        items.clear();
    }

    /** The biggest counts first. */
    public List<Entry> top(int n) {
        List<Entry> out = new ArrayList<>(items.size());
        for (Map.Entry<class_2960, Long> e : items.entrySet()) {
            out.add(new Entry(e.getKey(), e.getValue()));
        }
        out.sort((a, b) -> Long.compare(b.count(), a.count()));
        // A negative n gives an empty list, and an n at or above the size returns every entry. For
        // example, with 3 items, top(2) returns the two largest.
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
        // A negative saved total is clamped to 0.
        total = Math.max(0, tag.method_10537(TOTAL_TAG));
        class_2499 list = tag.method_10554(ITEMS_TAG, 10);
        // Loading stops once MAX_ITEMS distinct ids are held. Duplicate ids merge with saturation
        // and do not use an extra place.
        for (int i = 0; i < list.size() && items.size() < MAX_ITEMS; i++) {
            class_2487 c = list.method_10602(i);
            class_2960 id = class_2960.method_12829(c.method_10558(ID_TAG));
            long n = c.method_10537(COUNT_TAG);
            // Unparseable ids and non-positive counts are skipped.
            if (id != null && n > 0) items.merge(id, n, FilterBlockLogic::saturatedAdd);
        }
    }
}
