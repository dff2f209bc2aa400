/*
 * Contract between the workshop terminal screen and each of its pages. Every method except render
 * has an empty or false default, so a panel overrides only what it uses. The boolean handlers
 * return true when they consumed the event. x and y are the origin that panels add their fixed
 * offsets to on every call.
 */
package com.dalvovik.storage.screen.workshop;

import java.util.function.Consumer;

import net.minecraft.class_332;
import net.minecraft.class_339;

/**
 * One function page of the workshop terminal screen.
 */
public interface WorkshopPanel {

    default void init(int x, int y) {
    }

    default void addWidgets(int x, int y, Consumer<class_339> add) {
    }

    default boolean keyPressed(int key, int scan, int mods) {
        return false;
    }

    void render(class_332 st, int x, int y, int mouseX, int mouseY);

    default void renderTooltip(class_332 st, int x, int y, int mouseX, int mouseY) {
    }

    default boolean mouseClicked(int x, int y, double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean mouseScrolled(int x, int y, double mouseX, double mouseY, double delta) {
        return false;
    }

    default boolean mouseDragged(int x, int y, double mouseX, double mouseY) {
        return false;
    }

    default void tick() {
    }

    /** True while this panel is editing text. */
    default boolean isTyping() {
        return false;
    }
}
