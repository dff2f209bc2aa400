// Stand-in for Cloth Config's AutoConfig: registers a config class, loading it through its
// serializer, validating it and writing it back.
package me.shedaniel.autoconfig;

import me.shedaniel.autoconfig.annotation.Config;
import me.shedaniel.autoconfig.serializer.ConfigSerializer;

public class AutoConfig {
    public static <T extends ConfigData> ConfigHolder<T> register(Class<T> configClass, ConfigSerializer.Factory<T> factory) {
        ConfigSerializer<T> serializer = factory.create(configClass.getAnnotation(Config.class), configClass);
        T config = serializer.deserialize();
        config.validatePostLoad();
        serializer.serialize(config);
        return new ConfigHolder<>(config);
    }
}
