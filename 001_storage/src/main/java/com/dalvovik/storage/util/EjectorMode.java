package com.dalvovik.storage.util;

public enum EjectorMode {
	/** Ejects while receiving redstone. */
	CONTINUOUS,
	/** Ejects once per redstone pulse. */
	PULSE;

	/**
	 * byId indexes by ordinal, so reordering the constants changes which mode an id names.
	 */
	public static final EjectorMode[] VALUES = values();

	public static EjectorMode byId(int id) {
		// Unknown ids fall back to CONTINUOUS.
		return id >= 0 && id < VALUES.length ? VALUES[id] : CONTINUOUS;
	}
}
