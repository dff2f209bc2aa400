// Stand-in for the config screen AutoConfig builds through Cloth Config: one text box per plain
// field of the config (numbers, booleans, text) that isn't marked @ConfigEntry.Gui.Excluded, and a save button that writes the values back
// into the config, validates it, saves it through its holder and returns to the parent screen.
package me.shedaniel.autoconfig.gui;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.ConfigHolder;
import me.shedaniel.autoconfig.annotation.ConfigEntry;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ConfigScreen extends Screen {
    private final ConfigHolder<? extends ConfigData> holder;
    private final Screen parent;
    /** Field name to its box, in declaration order. */
    public final Map<String, EditBox> boxes = new LinkedHashMap<>();

    public ConfigScreen(ConfigHolder<? extends ConfigData> holder, Screen parent) {
        super(Component.literal("Config"));
        this.holder = holder;
        this.parent = parent;
    }

    @Override
    protected void init() {
        boxes.clear();
        int y = 20;
        for (Field f : holder.getConfig().getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()) || !editable(f.getType())
                    || f.isAnnotationPresent(ConfigEntry.Gui.Excluded.class)) continue;
            EditBox box = new EditBox(font, 160, y, 100, 20, Component.literal(f.getName()));
            try {
                box.setValue(String.valueOf(f.get(holder.getConfig())));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            boxes.put(f.getName(), addRenderableWidget(box));
            y += 24;
        }
        addRenderableWidget(Button.builder(Component.literal("Save"), b -> save()).bounds(160, y, 100, 20).build());
    }

    private static boolean editable(Class<?> t) {
        return t == int.class || t == long.class || t == double.class || t == float.class || t == boolean.class || t == String.class;
    }

    /** The boxes' values go into the config; one that doesn't parse keeps the field as it was. */
    public void save() {
        ConfigData config = holder.getConfig();
        for (Map.Entry<String, EditBox> e : boxes.entrySet()) {
            try {
                Field f = config.getClass().getField(e.getKey());
                String v = e.getValue().getValue().strip();
                Class<?> t = f.getType();
                Object value = t == int.class ? Integer.parseInt(v) : t == long.class ? Long.parseLong(v) : t == double.class ? Double.parseDouble(v)
                        : t == float.class ? Float.parseFloat(v) : t == boolean.class ? Boolean.parseBoolean(v) : v;
                f.set(config, value);
            } catch (NumberFormatException | ReflectiveOperationException ignored) {
                // not a value of the field's type: left unchanged
            }
        }
        config.validatePostLoad();
        holder.save();
        minecraft.setScreen(parent);
    }
}
