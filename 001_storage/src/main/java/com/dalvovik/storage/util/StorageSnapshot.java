package com.dalvovik.storage.util;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongMaps;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import java.util.Collection;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

/**
 * O(1) availability queries over a network. Rescanned on demand, and only when its
 * maximum age has passed.
 */
public class StorageSnapshot {

    /**
     * trimLog never shrinks the log below this many entries.
     */
    private static final int LOG_MIN = 1024;

    private Object2LongOpenHashMap<ItemKey> counts = new Object2LongOpenHashMap<>();
    private Object2LongOpenHashMap<ItemKey> scratch = new Object2LongOpenHashMap<>();
    /**
     * Canonical tagged keys; untagged keys are not stored here.
     */
    private final Object2ObjectOpenHashMap<ItemKey, ItemKey> interned = new Object2ObjectOpenHashMap<>();
    private final ReferenceOpenHashSet<ItemStack> seen = new ReferenceOpenHashSet<>();
    private final ObjectArrayList<ItemKey> logVariants = new ObjectArrayList<>();
    private final LongArrayList logVersions = new LongArrayList();
    private long version;
    /**
     * Oldest version the log can still diff from.
     */
    private long logBase;
    private long lastRefresh;
    private boolean refreshed;
    private int slotCount;
    private int freeSlotCount;

    public int getSlotCount() {
        return slotCount;
    }

    /** Slots holding nothing. */
    public int getFreeSlotCount() {
        return freeSlotCount;
    }

    /** Bumps only when the aggregated counts change. */
    public long getVersion() {
        return version;
    }

    public long getCount(ItemKey key) {
        return counts.getLong(key);
    }

    public boolean contains(ItemKey key) {
        return counts.containsKey(key);
    }

    public Object2LongMap<ItemKey> counts() {
        return counts;
    }

    private ItemKey intern(ItemStack stack) {
        ItemKey probe = ItemKey.probe(stack);
        // Untagged keys are returned as probed. Tagged ones are stored via own(), never as the
        // probe itself.
        if (probe.getTag() == null) {
            return probe;
        }
        ItemKey k = interned.get(probe);
        if (k == null) {
            k = probe.own();
            interned.put(k, k);
        }
        return k;
    }

    /** Rescans when the maximum age has passed; returns true when the aggregated counts moved. */
    public boolean refresh(IItemHandler storage, long gameTime, int maxAge) {
        // Skips while within maxAge ticks of the last scan. A clock that moved backwards forces a
        // rescan, and maxAge below 1 counts as 1. With lastRefresh 100 and maxAge 4, ticks through
        // 103 are skipped.
        if (refreshed && gameTime >= lastRefresh && gameTime - lastRefresh < Math.max(1, maxAge)) {
            return false;
        }
        refreshed = true;
        lastRefresh = gameTime;

        scratch.clear();
        seen.clear();
        int[] slots = new int[2]; // [total, free]
        if (storage != null) {
            if (storage instanceof MergedStorage m) {
                // Rebuild the merged network's slot offsets before scanning.
                m.refresh();
            }
            ItemHandlers.forEach(storage, (stack, amount) -> {
                // The same stack instance can be exposed by more than one slot; count it only once.
                if (!stack.m_41619_() && !seen.add(stack)) {
                    return true;
                }
                slots[0]++;
                if (amount <= 0) {
                    slots[1]++;
                    return true;
                }
                scratch.addTo(intern(stack), amount);
                return true;
            });
            seen.clear();
        }
        slotCount = slots[0];
        freeSlotCount = slots[1];

        // Every change found in this scan is logged under one version, which only becomes current
        // if something changed.
        long next = version + 1;
        boolean changed = false;
        for (Object2LongMap.Entry<ItemKey> e : Object2LongMaps.fastIterable(scratch)) {
            if (counts.getLong(e.getKey()) != e.getLongValue()) {
                changed = true;
                log(next, e.getKey());
            }
        }
        // A key only in the old map is a drained stack. The loop above never sees it; with equal
        // sizes and no change found, the key sets are identical, so only look otherwise.
        if (counts.size() != scratch.size() || changed) {
            for (ItemKey v : counts.keySet()) {
                if (!scratch.containsKey(v)) {
                    changed = true;
                    log(next, v);
                }
            }
        }

        // Swap the maps so the old one is reused as the next scratch.
        Object2LongOpenHashMap<ItemKey> tmp = counts;
        counts = scratch;
        scratch = tmp;
        scratch.clear();
        // With 100 counted keys, the table is rebuilt once it exceeds 456 entries.
        if (interned.size() > counts.size() * 2 + 256) {
            // Keep only interned keys that are still counted, so the table stays bounded.
            interned.clear();
            for (ItemKey k : counts.keySet()) {
                if (k.getTag() != null) {
                    interned.put(k, k);
                }
            }
        }

        if (changed) {
            version = next;
            trimLog();
        }
        return changed;
    }

    /** Force a rescan on the next {@link #refresh} call, e.g. after an external change. */
    public void invalidate() {
        refreshed = false;
    }

    private void log(long v, ItemKey key) {
        logVariants.add(key);
        logVersions.add(v);
    }

    /** Keeps the log proportional to the distinct-item count instead of the change count. */
    private void trimLog() {
        int max = Math.max(LOG_MIN, counts.size() * 2);
        int size = logVariants.size();
        if (size > max) {
            // Cuts down to half the cap. With a cap of 1024 and 1100 entries, 588 are dropped and
            // 512 kept. logBase becomes the last dropped version, so diffs from it onward stay
            // complete.
            int drop = size - max / 2;
            logBase = logVersions.getLong(drop - 1);
            logVariants.removeElements(0, drop);
            logVersions.removeElements(0, drop);
        }
    }

    /**
     * Whether {@code since} falls inside the retained log, i.e. whether
     * {@link #collectChangedSince} yields the complete changelist for it.
     */
    public boolean canDiffSince(long since) {
        // Outside this range the caller must do a full resync instead of a diff.
        return since >= logBase && since <= version;
    }

    /** Adds every variant logged after {@code since}; a variant may appear more than once. */
    public void collectChangedSince(long since, Collection<ItemKey> out) {
        int i = logVersions.size();
        // Versions are non-decreasing in log order, so this scans back from the newest entry.
        while (i > 0 && logVersions.getLong(i - 1) > since) {
            i--;
        }
        for (; i < logVariants.size(); i++) {
            out.add(logVariants.get(i));
        }
    }
}
