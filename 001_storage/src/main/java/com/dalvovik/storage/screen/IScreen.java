/*
 * Screens report rectangles through getExclusionAreas, each Box giving position and size.
 */
package com.dalvovik.storage.screen;

import java.util.function.Consumer;

public interface IScreen {
    public record Box(int x, int y, int width, int height) {
    }

    void getExclusionAreas(Consumer<Box> consumer);
}
