// Stand-in for Minecraft's access to the registries of a world: the host's one world holds the
// built-in registries and the data-driven enchantments.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantments;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {};

    @SuppressWarnings("unchecked")
    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        if (key == Enchantments.REGISTRY.key()) return (Registry<E>) Enchantments.REGISTRY;
        for (Registry<?> registry : BuiltInRegistries.all()) {
            if (registry.key() == key) return (Registry<E>) registry;
        }
        throw new IllegalStateException("Missing registry: " + key);
    }
}
