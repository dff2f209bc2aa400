// Stand-in for Jade's plugin config (the host's has no options set).
package snownee.jade.api.config;

import net.minecraft.resources.ResourceLocation;

public interface IPluginConfig {
    default boolean get(ResourceLocation key) { return true; }
}
