package com.dalvovik.storage.screen.widget;

import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_7919;

/**
 * A 16x16 icon button that steps through the given values: a press moves to the next one (after
 * the last, the first) and hands it to the callback. The icon of a value is
 * {@code icons/<iconPrefix>_<value in lower case>}.
 */
public class EnumCycleButton<E extends Enum<E>> extends IconButton {
    private final E[] values;
    private final Consumer<E> onChange;
    /** Every constant's icon, by ordinal, so a state outside {@link #values} still shows one. */
    private final class_2960[] icons;
    private E state;
    /** Builds the tooltip of a value; set after construction, used from the next {@link #setState}. */
    public Function<E, class_7919> tooltipFactory;

    public EnumCycleButton(int x, int y, class_2561 name, String iconPrefix, E[] values, Consumer<E> onChange) {
        super(x, y, name, icon(iconPrefix, values[0]), b -> ((EnumCycleButton<?>) b).cycle());
        this.values = values;
        this.onChange = onChange;
        this.state = values[0];
        E[] all = values[0].getDeclaringClass().getEnumConstants();
        this.icons = new class_2960[all.length];
        for (E e : all) icons[e.ordinal()] = icon(iconPrefix, e);
    }

    private static class_2960 icon(String prefix, Enum<?> value) {
        return class_2960.method_60655("simple_storage_remastered", "icons/" + prefix + "_" + value.name().toLowerCase(Locale.ROOT));
    }

    private void cycle() {
        // A state that is not among the values (index -1) moves to the first one.
        int i = 0;
        while (i < values.length && values[i] != state) i++;
        setState(values[i < values.length ? (i + 1) % values.length : 0]);
        onChange.accept(state);
    }

    /** Shows the value without calling the callback, as the screen does to follow its menu. */
    public void setState(E state) {
        this.state = state;
        if (tooltipFactory != null) method_47400(tooltipFactory.apply(state));
    }

    @Override
    protected void drawIcon(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.method_52706(icons[state.ordinal()], method_46426(), method_46427(), field_22758, field_22759);
    }
}
