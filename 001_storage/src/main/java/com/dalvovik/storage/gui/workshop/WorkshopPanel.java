/*
 * Screen side of one workshop area: the terminal screen passes the panel position to each call,
 * and every method except render has a default that draws nothing or consumes nothing.
 */
package com.dalvovik.storage.gui.workshop;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;

/**
 * One area of the workshop terminal on screen. x and y are the position of the panel.
 */
public interface WorkshopPanel {
    default void init(int x, int y) {}

    default void addWidgets(int x, int y, Consumer<AbstractWidget> add) {}

    default boolean keyPressed(int key, int scan, int mods) {
        return false;
    }

    void render(GuiGraphics st, int x, int y, int mouseX, int mouseY);

    default void renderTooltip(GuiGraphics st, int x, int y, int mouseX, int mouseY) {}

    /**
     * The input handlers return true once they have used the event and false to let it go on;
     * StonecutterPanel follows this rule.
     */
    default boolean mouseClicked(int x, int y, double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean mouseScrolled(int x, int y, double mouseX, double mouseY, double delta) {
        return false;
    }

    default boolean mouseDragged(int x, int y, double mouseX, double mouseY) {
        return false;
    }

    default void tick() {}

    default boolean isTyping() {
        return false;
    }
}
