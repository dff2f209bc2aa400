package com.dalvovik.storage.util;

public enum FilterAmount {
	/** A single item. */
	ITEM,
	/** One full stack. */
	STACK,
	/** Keep this amount stored. */
	KEEP;

	/**
	 * VALUES leaves out KEEP, so byId(int, def) gives def for id 2. Use EXPORTER wherever KEEP is
	 * allowed.
	 */
	public static final FilterAmount[] VALUES = {ITEM, STACK};
	/** Every mode, including KEEP. */
	public static final FilterAmount[] EXPORTER = values();

	/** Out-of-range ids give {@code def}. */
	public static FilterAmount byId(int id, FilterAmount def) {
		return byId(VALUES, id, def);
	}

	public static FilterAmount byId(FilterAmount[] values, int id, FilterAmount def) {
		// Ids are array indices; an out-of-range id gives def.
		return id >= 0 && id < values.length ? values[id] : def;
	}
}
