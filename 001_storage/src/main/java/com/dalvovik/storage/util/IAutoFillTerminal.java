package com.dalvovik.storage.util;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A terminal whose search can follow a recipe viewer's. The recipe viewer plug-ins set {@link #SYNC}
 * when their viewer is running.
 */
public interface IAutoFillTerminal {
	/** Set by a recipe viewer plug-in: a viewer whose search the terminal can sync with is there. */
	AtomicBoolean SYNC = new AtomicBoolean();

	/** Whether a recipe viewer's search is synced with the terminal. */
	static boolean hasSync() {
		return SYNC.get();
	}
}
