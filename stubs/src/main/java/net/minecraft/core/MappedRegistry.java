// Stand-in for Minecraft's registry implementation: a map by id, with an optional default value
// and the tags bound from the data tag files; lookups by id follow NeoForge's aliases.
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<ResourceLocation, ResourceLocation> aliases = new HashMap<>();
    private final Supplier<T> defaultValue;
    private Map<TagKey<T>, Set<T>> tags = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Supplier<T> defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    /**
     * Nothing freezes this registry, so registration is accepted at any time, unlike Minecraft,
     * where a frozen registry refuses new entries.
     */
    void register(ResourceLocation id, T value) {
        if (byId.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate registration " + id);
        byValue.put(value, id);
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public void addAlias(ResourceLocation from, ResourceLocation to) {
        if (from.equals(to)) throw new IllegalArgumentException("An alias must differ from its target: " + from);
        aliases.put(from, to);
    }

    /** The id an alias chain ends at (a chain longer than the alias count is a loop, left there). */
    private ResourceLocation resolve(ResourceLocation id) {
        for (int i = 0; i < aliases.size() && aliases.containsKey(id); i++) id = aliases.get(id);
        return id;
    }

    @Override
    public T get(ResourceLocation id) {
        T value = id == null ? null : byId.get(resolve(id));
        return value != null || defaultValue == null ? value : defaultValue.get();
    }

    @Override
    public ResourceLocation getKey(T value) {
        ResourceLocation id = byValue.get(value);
        return id != null || defaultValue == null ? id : byValue.get(defaultValue.get());
    }

    @Override
    public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(byId.get(resolve(id))); }

    @Override
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(resolve(id)); }

    @Override
    public Set<ResourceLocation> keySet() { return byId.keySet(); }

    @Override
    public Iterator<T> iterator() { return byId.values().iterator(); }

    @Override
    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        return getTag(tag).<Iterable<Holder<T>>>map(set -> set).orElse(java.util.List.of());
    }

    @Override
    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        Set<T> members = tags.get(tag);
        return members == null ? Optional.empty()
                : Optional.of(new HolderSet.Named<>(tag, members.stream().map(this::wrapAsHolder).toList()));
    }

    @Override
    public IdMap<Holder<T>> asHolderIdMap() {
        return new IdMap<>() {
            // Each call copies the values and scans them, linear in the registry's size, where
            // Minecraft keeps a numeric id for every value.
            @Override
            public int getId(Holder<T> holder) { return new java.util.ArrayList<>(byId.values()).indexOf(holder.value()); }

            @Override
            public Holder<T> byId(int id) { return getHolder(id).orElse(null); }

            @Override
            public int size() { return byId.size(); }

            @Override
            public Iterator<Holder<T>> iterator() { return byId.values().stream().map(MappedRegistry.this::wrapAsHolder).iterator(); }
        };
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(int id) {
        if (id < 0 || id >= byId.size()) return Optional.empty();
        ResourceLocation location = new java.util.ArrayList<>(byId.keySet()).get(id);
        return Optional.of(Holder.reference(ResourceKey.create(key, location), byId.get(location)));
    }

    @Override
    public boolean isInTag(TagKey<T> tag, T value) {
        Set<T> members = tags.get(tag);
        return members != null && members.contains(value);
    }

    /** Replaces every tag of this registry, as a data reload does. */
    public void bindTags(Map<TagKey<T>, Set<T>> tags) { this.tags = tags; }
}
