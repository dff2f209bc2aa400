// Stand-in for Cloth Config's AutoConfig: registers a config class, loading it through its
// serializer, validating it and writing it back; builds its config screen.
package me.shedaniel.autoconfig;

import me.shedaniel.autoconfig.annotation.Config;
import me.shedaniel.autoconfig.serializer.ConfigSerializer;

public class AutoConfig {
    public static <T extends ConfigData> ConfigHolder<T> register(Class<T> configClass, ConfigSerializer.Factory<T> factory) {
        ConfigSerializer<T> serializer = factory.create(configClass.getAnnotation(Config.class), configClass);
        T config = serializer.deserialize();
        config.validatePostLoad();
        serializer.serialize(config);
        ConfigHolder<T> holder = new ConfigHolder<>(config, serializer);
        HOLDERS.put(configClass, holder);
        return holder;
    }

    private static final java.util.Map<Class<?>, ConfigHolder<?>> HOLDERS = new java.util.HashMap<>();

    @SuppressWarnings("unchecked")
    public static <T extends ConfigData> ConfigHolder<T> getConfigHolder(Class<T> configClass) {
        return (ConfigHolder<T>) HOLDERS.get(configClass);
    }

    /** A plain screen over the registered config's fields; its save writes the config through the holder. */
    public static java.util.function.Supplier<net.minecraft.client.gui.screens.Screen> getConfigScreen(Class<? extends ConfigData> configClass, net.minecraft.client.gui.screens.Screen parent) {
        return () -> new me.shedaniel.autoconfig.gui.ConfigScreen(getConfigHolder(configClass), parent);
    }
}
