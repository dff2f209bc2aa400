/*
 * Draws the grindstone error sprite at panel offset (92, 129) whenever slot 0 or slot 1 holds an
 * item while output slot 2 is empty. It has no input handling of its own and relies on the
 * interface defaults.
 */
package com.dalvovik.storage.screen.workshop;

import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3803;

public class GrindstonePanel implements WorkshopPanel {

    private static final class_2960 ERROR =
            class_2960.method_60656("container/grindstone/error");

    private final class_3803 grindstone;

    public GrindstonePanel(class_3803 grindstone) {
        this.grindstone = grindstone;
    }

    @Override
    public void render(class_332 st, int x, int y, int mouseX, int mouseY) {
        if ((grindstone.method_7611(0).method_7681() || grindstone.method_7611(1).method_7681())
                && !grindstone.method_7611(2).method_7681()) {
            st.method_52706(ERROR, x + 92, y + 129, 28, 21);
        }
    }
}
