// Stand-in for Minecraft's set of data component changes: values set, and components removed
// ("!<id>" when saved), relative to an item's default components.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    /** A map of "<id>": value for each set component, "!<id>": {} for each removed one; transient ones are left out. */
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, DataComponentPatch patch) {
            Map<String, T> out = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.map.entrySet()) {
                if (e.getKey().isTransient()) continue;
                String id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey()).toString();
                if (e.getValue().isEmpty()) {
                    out.put("!" + id, ops.createMap(Map.of()));
                    continue;
                }
                DataResult<T> value = encodeValue(e.getKey(), e.getValue().get(), ops);
                if (value.isError()) return value.mapError(m -> id + ": " + m);
                out.put(id, value.getOrThrow());
            }
            return DataResult.success(ops.createMap(out));
        }

        @Override
        public <T> DataResult<DataComponentPatch> parse(DynamicOps<T> ops, T input) {
            DataComponents.CUSTOM_DATA.getClass(); // the vanilla types are registered before any is looked up
            return ops.getMap(input).flatMap(map -> {
                Builder builder = builder();
                for (Map.Entry<String, T> e : map.entrySet()) {
                    boolean removed = e.getKey().startsWith("!");
                    String id = removed ? e.getKey().substring(1) : e.getKey();
                    ResourceLocation rl = ResourceLocation.tryParse(id);
                    DataComponentType<?> type = rl == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.getOptional(rl).orElse(null);
                    if (type == null || type.isTransient()) return DataResult.error(() -> "No component with type: " + id);
                    if (removed) {
                        builder.remove(type);
                        continue;
                    }
                    DataResult<?> value = type.codecOrThrow().parse(ops, e.getValue());
                    if (value.isError()) return DataResult.error(() -> id + ": " + value.error().get().message());
                    builder.map.put(type, Optional.of(value.getOrThrow()));
                }
                return DataResult.success(builder.build());
            });
        }
    };

    /** The set components (id and value), then the removed ones (id), each list after its var-int count. */
    public static final StreamCodec<RegistryFriendlyByteBuf, DataComponentPatch> STREAM_CODEC = StreamCodec.of((buf, patch) -> {
        long set = patch.map.values().stream().filter(Optional::isPresent).count();
        ByteBufCodecs.VAR_INT.encode(buf, (int) set);
        ByteBufCodecs.VAR_INT.encode(buf, patch.map.size() - (int) set);
        patch.map.forEach((type, value) -> value.ifPresent(v -> {
            // Types go over the wire as their id text, where Minecraft writes each type's numeric
            // registry id as a var-int.
            ByteBufCodecs.STRING_UTF8.encode(buf, BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString());
            encodeStream(type, v, buf);
        }));
        patch.map.forEach((type, value) -> {
            if (value.isEmpty()) ByteBufCodecs.STRING_UTF8.encode(buf, BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString());
        });
    }, buf -> {
        int set = ByteBufCodecs.VAR_INT.decode(buf);
        int removed = ByteBufCodecs.VAR_INT.decode(buf);
        if (set == 0 && removed == 0) return EMPTY;
        Builder builder = builder();
        for (int i = 0; i < set; i++) {
            DataComponentType<?> type = streamType(buf);
            builder.map.put(type, Optional.of(type.streamCodec().decode(buf)));
        }
        for (int i = 0; i < removed; i++) builder.remove(streamType(buf));
        return builder.build();
    });

    final Map<DataComponentType<?>, Optional<?>> map;

    DataComponentPatch(Map<DataComponentType<?>, Optional<?>> map) {
        this.map = map;
    }

    public static Builder builder() { return new Builder(); }

    /** The change to the type: a value, empty when removed, or null when the patch leaves it alone. */
    @SuppressWarnings("unchecked")
    public <T> Optional<? extends T> get(DataComponentType<? extends T> type) {
        return (Optional<? extends T>) map.get(type);
    }

    public boolean isEmpty() { return map.isEmpty(); }

    public int size() { return map.size(); }

    @SuppressWarnings("unchecked")
    private static <T, O> DataResult<O> encodeValue(DataComponentType<T> type, Object value, DynamicOps<O> ops) {
        return type.codecOrThrow().encodeStart(ops, (T) value);
    }

    @SuppressWarnings("unchecked")
    private static <T> void encodeStream(DataComponentType<T> type, Object value, RegistryFriendlyByteBuf buf) {
        type.streamCodec().encode(buf, (T) value);
    }

    private static DataComponentType<?> streamType(RegistryFriendlyByteBuf buf) {
        // Reads the id text the encoder wrote; Minecraft's codec reads a numeric registry id here
        // instead.
        String id = ByteBufCodecs.STRING_UTF8.decode(buf);
        DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.tryParse(id));
        if (type == null) throw new IllegalStateException("No component with type: " + id);
        return type;
    }

    @Override
    public boolean equals(Object o) { return o == this || o instanceof DataComponentPatch other && map.equals(other.map); }

    @Override
    public int hashCode() { return map.hashCode(); }

    @Override
    public String toString() { return map.toString(); }

    public static class Builder {
        private final Map<DataComponentType<?>, Optional<?>> map = new LinkedHashMap<>();

        Builder() {}

        public <T> Builder set(DataComponentType<T> type, T value) {
            map.put(type, Optional.of(Objects.requireNonNull(value)));
            return this;
        }

        public <T> Builder remove(DataComponentType<T> type) {
            map.put(type, Optional.empty());
            return this;
        }

        public DataComponentPatch build() { return map.isEmpty() ? EMPTY : new DataComponentPatch(new LinkedHashMap<>(map)); }
    }
}
