/*
 * Draws a 16x16 button as a background sprite and an icon over it. The background sprite is chosen
 * by hover on each render, and drawIcon paints the fixed icon at the button's full size.
 * Subclasses such as EnumCycleButton override drawIcon to pick the icon from their state.
 */
package com.dalvovik.storage.screen.widget;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4185;

/**
 * A 16x16 button that shows an icon sprite on the button background.
 */
public class IconButton extends class_4185 {
    /**
     * Two background sprites, swapped by hover.
     */
    private static final class_2960 BUTTON = class_2960.method_60655("simple_storage_remastered", "widget/button");
    private static final class_2960 BUTTON_HOVERED = class_2960.method_60655("simple_storage_remastered", "widget/button_hovered");

    private final class_2960 icon;

    public IconButton(int x, int y, class_2561 message, class_2960 icon, class_4185.class_4241 onPress) {
        super(x, y, 16, 16, message, onPress, class_4185.field_40754);
        this.icon = icon;
    }

    @Override
    public void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Drawn at the widget's full width and height, then the icon goes on top.
        guiGraphics.method_52706(method_25367() ? BUTTON_HOVERED : BUTTON, method_46426(), method_46427(), field_22758, field_22759);
        drawIcon(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * A hook for subclasses; this one draws the icon passed in.
     */
    protected void drawIcon(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.method_52706(icon, method_46426(), method_46427(), field_22758, field_22759);
    }
}
