// Stand-in for Minecraft's registry: values by resource id, with the tags loaded from data, and
// NeoForge's aliases (an old id standing for a registered one).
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

    boolean containsKey(ResourceLocation id);

    /** NeoForge: lookups by the id {@code from} find the value under {@code to}. */
    void addAlias(ResourceLocation from, ResourceLocation to);

    Set<ResourceLocation> keySet();

    /** The values in the tag, as holders; none for an unknown tag. */
    Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag);

    /** The tag's values, if the tag is known. */
    Optional<HolderSet.Named<T>> getTag(TagKey<T> tag);

    /** The registered values as holders, numbered in registration order. */
    IdMap<Holder<T>> asHolderIdMap();

    /** The holder with the numeric id, if there is one. */
    Optional<Holder.Reference<T>> getHolder(int id);

    /** The holder of the value under the key, if registered. */
    default Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        return getOptional(key.location()).map(v -> Holder.reference(key, v));
    }

    /** The holder of a registered value. */
    default Holder<T> wrapAsHolder(T value) {
        ResourceLocation id = getKey(value);
        return id == null ? Holder.direct(value) : Holder.reference(ResourceKey.create(key(), id), value);
    }

    /** The registry's values by key. */
    default HolderGetter<T> asLookup() {
        return key -> getOptional(key.location()).map(Holder::direct);
    }

    /** Values by their id, as text. */
    default com.mojang.serialization.Codec<T> byNameCodec() {
        return com.mojang.serialization.Codec.STRING.comapFlatMap(s -> {
            ResourceLocation id = ResourceLocation.tryParse(s);
            Optional<T> value = id == null ? Optional.empty() : getOptional(id);
            return value.isPresent() ? com.mojang.serialization.DataResult.success(value.get()) : com.mojang.serialization.DataResult.error(() -> "Unknown registry key in " + key() + ": " + s);
        }, v -> getKey(v).toString());
    }

    /** The host's tag membership, as bound from the data tag files. */
    boolean isInTag(TagKey<T> tag, T value);

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).register(id, value);
        return value;
    }
}
