package com.dalvovik.storage.inventory;

import com.dalvovik.storage.migration.LegacyBlockFilters;
import com.dalvovik.storage.migration.LegacyIds;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2520;
import net.minecraft.class_2586;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.Component;

public class BlockFilterComponent implements Component {
	private BlockFilter filter;
	private class_2586 be;

	/** the BlockEntity NBT sub-tag under which CCA stores its component data. */
	public static final String CCA_KEY = "cardinal_components";

	public BlockFilterComponent(class_2586 be) {
		this.be = be;
	}

	@Override
	public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
		// Without a "data" entry the current filter is kept as it is, not cleared.
		if (tag.method_10545("data")) {
			filter = new BlockFilter(be.method_11016());
			filter.deserializeNBT(registryLookup, tag.method_10562("data"));
		}
	}

	@Override
	public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
		// With no filter nothing is written, so a saved tag never holds an empty "data" entry.
		if (filter != null) {
			tag.method_10566("data", filter.serializeNBT(registryLookup));
		}
	}

	public BlockFilter getFilter(boolean make){
		// With make false this never allocates, so callers must handle a null result.
		if(filter == null && make) {
			filter = new BlockFilter(be.method_11016());
		}
		return filter;
	}

	public void remove(class_1937 level, class_2338 pos) {
		if(filter != null) {
			filter.dropContents(level, pos);
		}
		filter = null;
		// The epoch is bumped even when there was no filter to remove.
		BlockFilter.bumpConfigEpoch();
	}

	/**
	 * NBT migration: if this component's data is stored under {@link LegacyIds#oldBlockFilterKey()}
	 * in the BlockEntity's {@value #CCA_KEY} sub-tag, re-key it to the current block_filter key
	 * (current wins if both exist), in place.
	 *
	 * @return true if a filter was migrated (the BlockEntity tag was modified).
	 */
	public static boolean migrateLegacyKey(class_2487 beTag) {
		// 10 is the NBT compound tag type.
		if (beTag == null || !beTag.method_10573(CCA_KEY, 10)) return false;
		class_2487 cca = beTag.method_10562(CCA_KEY);
		String old = LegacyIds.oldBlockFilterKey();
		if (!cca.method_10573(old, 10)) return false;
		class_2520 legacy = cca.method_10580(old);
		// The legacy entry is always removed. It is copied over only when no current entry exists,
		// and true is returned either way because the tag changed.
		cca.method_10551(old);
		String current = LegacyIds.blockFilterKey();
		if (!cca.method_10573(current, 10)) cca.method_10566(current, legacy);
		return true;
	}

	/** Bridges this component's CCA NBT layout to the structure-migration kernel. */
	public static final LegacyBlockFilters.Target LEGACY_TARGET =
			new LegacyBlockFilters.Target() {
				@Override
				public boolean hasFilter(class_2487 beTag) {
					if (!beTag.method_10573(CCA_KEY, 10)) return false;
					class_2487 cca = beTag.method_10562(CCA_KEY);
					// Either key counts, so data not yet migrated is still found.
					return cca.method_10562(LegacyIds.blockFilterKey()).method_10573("data", 10)
							|| cca.method_10562(LegacyIds.oldBlockFilterKey()).method_10573("data", 10);
				}

				@Override
				public void putFilter(class_2487 beTag, class_2487 filter) {
					// A new CCA compound is created when missing, and it is put back below so the
					// new compound gets attached.
					class_2487 cca = beTag.method_10573(CCA_KEY, 10)
							? beTag.method_10562(CCA_KEY) : new class_2487();
					class_2487 comp = new class_2487();
					comp.method_10566("data", filter);
					// Only the current key is written, replacing any existing current entry. A
					// legacy-key entry is left in place.
					cca.method_10566(LegacyIds.blockFilterKey(), comp);
					beTag.method_10566(CCA_KEY, cca);
				}
			};
}
