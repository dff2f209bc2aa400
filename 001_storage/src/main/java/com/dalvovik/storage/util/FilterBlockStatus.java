package com.dalvovik.storage.util;

import java.util.Locale;

/**
 * What a filter block is currently doing; each status has a translation key.
 */
public enum FilterBlockStatus {
	/** Working. */
	RUNNING,
	/** Paused. */
	PAUSED,
	/** Redstone signal is holding the block. */
	STOPPED_BY_REDSTONE,
	/** Needs a redstone signal to run. */
	NEEDS_REDSTONE,
	/** No source to take from. */
	NO_SOURCE,
	/** No target to move into. */
	NO_TARGET,
	/** No filter set. */
	NO_FILTER;

	/**
	 * Ids are ordinals, and unknown ids read as RUNNING.
	 */
	private static final FilterBlockStatus[] VALUES = values();

	public static FilterBlockStatus byId(int id) {
		return id >= 0 && id < VALUES.length ? VALUES[id] : RUNNING;
	}

	public String getTranslationKey() {
		// Locale.ROOT keeps lower-casing the same in every locale, so STOPPED_BY_REDSTONE always
		// gives "stopped_by_redstone".
		return "tooltip.simple_storage_remastered.filter_block.status." + name().toLowerCase(Locale.ROOT);
	}
}
