package com.dalvovik.storage.inventory;

import com.dalvovik.storage.migration.LegacyIds;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2520;
import net.minecraft.class_2586;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.Component;

/**
 * A per-block-entity CCA component that carries an optional {@link BlockFilter}.
 */
public class BlockFilterComponent implements Component {

    /**
     * The key CCA nests components under inside a block entity's saved tag.
     */
    public static final String CCA_KEY = "cardinal_components";

    private BlockFilter filter;
    private class_2586 be; // the owning block entity

    /**
     * Filters created later, on read or on demand, are bound to this owning block entity.
     */
    public BlockFilterComponent(class_2586 be) {this.be = be;}

    @Override
    public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        // When there is no "data" entry, the current filter is left as it is, not cleared.
        if (tag.method_10545("data")) {
            filter = new BlockFilter(be);
            filter.deserializeNBT(registryLookup, tag.method_10562("data"));
        }
    }

    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        // Without a filter nothing is written, so a reload finds no "data" entry.
        if (filter != null) tag.method_10566("data", filter.serializeNBT(registryLookup));
    }

    /**
     * @param make whether to create (and thereby attach) a filter if this {@link BlockFilterComponent} doesn't have one yet
     */
    public BlockFilter getFilter(boolean make) {
        // With make false this never creates a filter, and it returns null when there is none.
        if (filter == null && make) filter = new BlockFilter(be);
        return filter;
    }

    /**
     * The contents are dropped into the level before the filter is discarded, so its items aren't
     * lost.
     */
    public void remove(class_1937 level, class_2338 pos) {
        if (filter != null) {
            filter.dropContents(level, pos);
            filter.markUnsaved();
        }
        this.filter = null;
        // The epoch is bumped even when there was no filter to remove.
        BlockFilter.bumpConfigEpoch(); // a filter was removed
    }

    /**
     * Moves the filter data from retired CCA keys (see {@link LegacyIds}) to the current one before the component reads
     * it.
     *
     * @return whether it changed anything
     */
    public static boolean migrateLegacyKey(class_2487 beTag) {
        if (beTag == null || !beTag.method_10573(CCA_KEY, 10)) return false;
        class_2487 cca = beTag.method_10562(CCA_KEY);

        String current = LegacyIds.blockFilterKey();
        boolean changed = false;
        for (String old : LegacyIds.oldBlockFilterKeys()) {
            // Entries under an old key with a different tag type are left in place.
            if (!cca.method_10573(old, 10)) continue;
            class_2520 legacy = cca.method_10580(old);
            // The old key is always removed, even when its data is dropped because the current key
            // already holds data.
            cca.method_10551(old);
            // data already under the current key wins — never clobber it
            if (!cca.method_10573(current, 10)) cca.method_10566(current, legacy);
            // This counts as a change even when the legacy data was discarded. If several old keys
            // exist, the first one moved wins.
            changed = true;
        }
        return changed;
    }
}
