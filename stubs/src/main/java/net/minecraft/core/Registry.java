// Stand-in for Minecraft's registry: values by resource id, with the tags loaded from data.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** The value under the id; a defaulted registry gives its default value for an unknown id. */
    T get(ResourceLocation id);

    /** The id of a value; a defaulted registry gives its default id for an unregistered value. */
    ResourceLocation getKey(T value);

    Optional<T> getOptional(ResourceLocation id);

    Set<ResourceLocation> keySet();

    /** The host's tag membership, as bound from the data tag files. */
    boolean isInTag(TagKey<T> tag, T value);

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).register(id, value);
        return value;
    }
}
