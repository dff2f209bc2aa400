package com.dalvovik.storage.screen.widget;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_7919;

/**
 * A 16x16 icon button with an on and an off state, each with its own icon and tooltip. A press
 * flips the state and hands the new state to the callback.
 */
public class ToggleButton extends IconButton {
    private final class_2960 iconOff;
    private final class_2960 iconOn;
    private final BooleanConsumer onChange;
    private class_7919 tooltipOff;
    private class_7919 tooltipOn;
    private boolean state;

    private ToggleButton(int x, int y, class_2561 name, class_2960 iconOff, class_2960 iconOn, BooleanConsumer onChange) {
        super(x, y, name, iconOff, b -> ((ToggleButton) b).toggle());
        this.iconOff = iconOff;
        this.iconOn = iconOn;
        this.onChange = onChange;
    }

    public static Builder builder(int x, int y) {
        return new Builder(x, y);
    }

    private void toggle() {
        setState(!state);
        onChange.accept(state);
    }

    /** The tooltips shown while off and while on. */
    public void setTooltip(class_7919 off, class_7919 on) {
        this.tooltipOff = off;
        this.tooltipOn = on;
        method_47400(state ? tooltipOn : tooltipOff);
    }

    /** Shows the state without calling the callback, as the screen does to follow its menu. */
    public void setState(boolean state) {
        this.state = state;
        method_47400(state ? tooltipOn : tooltipOff);
    }

    @Override
    protected void drawIcon(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.method_52706(state ? iconOn : iconOff, method_46426(), method_46427(), field_22758, field_22759);
    }

    public static class Builder {
        private final int x;
        private final int y;
        private class_2561 name = class_2561.method_43473();
        private class_2960 iconOff;
        private class_2960 iconOn;

        private Builder(int x, int y) {
            this.x = x;
            this.y = y;
        }

        /** The narrated name. */
        public Builder name(class_2561 name) {
            this.name = name;
            return this;
        }

        public Builder iconOff(class_2960 icon) {
            this.iconOff = icon;
            return this;
        }

        public Builder iconOn(class_2960 icon) {
            this.iconOn = icon;
            return this;
        }

        /** The button, off; {@code onChange} gets the new state on each press. */
        public ToggleButton build(BooleanConsumer onChange) {
            return new ToggleButton(x, y, name, iconOff, iconOn, onChange);
        }
    }
}
