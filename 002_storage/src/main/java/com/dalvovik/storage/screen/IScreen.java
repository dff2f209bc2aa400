/*
 * Lets a screen hand rectangles, as Box records, to a consumer supplied by the caller.
 */
package com.dalvovik.storage.screen;

import java.util.function.Consumer;

public interface IScreen {

	record Box(int x, int y, int width, int height) {
	}

	void getExclusionAreas(Consumer<Box> consumer);
}
