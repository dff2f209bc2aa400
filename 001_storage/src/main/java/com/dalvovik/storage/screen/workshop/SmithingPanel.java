/*
 * Draws the "container.upgrade" label and, when slot 3 holds an item, that item enlarged on top of
 * the page.
 */
package com.dalvovik.storage.screen.workshop;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4862;

public class SmithingPanel implements WorkshopPanel {

    private static final class_2561 LABEL = class_2561.method_43471("container.upgrade");

    private final class_4862 smithing;
    private final class_327 font;

    public SmithingPanel(class_4862 smithing, class_327 font) {
        this.smithing = smithing;
        this.font = font;
    }

    @Override
    public void render(class_332 st, int x, int y, int mouseX, int mouseY) {
        st.method_51439(font, LABEL, x + 26, y + 114, 4210752, false);
        // enlarged result preview at (120+24.5, 111+28), 2x scale
        class_1799 result = smithing.method_7611(3).method_7677();
        if (result.method_7960()) return;
        // Push and pop keep the scale from leaking into later drawing. The item spans 32 pixels at
        // 2x, so subtracting 16 before scaling centres it: the left edge is x + 128.5.
        st.method_51448().method_22903();
        st.method_51448().method_46416(x + 120 + 24.5f - 16, y + 111 + 28 - 16, 0);
        st.method_51448().method_22905(2f, 2f, 1f);
        st.method_51427(result, 0, 0);
        st.method_51448().method_22909();
    }
}
