// Stand-in for Cloth Config's AutoConfig: holds the loaded instance of one config class and
// writes it back through its serializer.
package me.shedaniel.autoconfig;

import me.shedaniel.autoconfig.serializer.ConfigSerializer;

public class ConfigHolder<T extends ConfigData> {
    private final T config;
    private final ConfigSerializer<T> serializer;

    ConfigHolder(T config, ConfigSerializer<T> serializer) {
        this.config = config;
        this.serializer = serializer;
    }

    public T getConfig() { return config; }

    /** Writes the config as it is now. */
    public void save() { serializer.serialize(config); }
}
