// Stand-in for Minecraft's read-only map of data components by type.
package net.minecraft.core.component;

import java.util.Set;

public interface DataComponentMap {
    DataComponentMap EMPTY = new DataComponentMap() {
        @Override public <T> T get(DataComponentType<? extends T> type) { return null; }

        @Override public Set<DataComponentType<?>> keySet() { return Set.of(); }
    };

    /** The component's value, or null when the map has none. */
    <T> T get(DataComponentType<? extends T> type);

    Set<DataComponentType<?>> keySet();

    default boolean has(DataComponentType<?> type) { return get(type) != null; }

    default <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    default boolean isEmpty() { return keySet().isEmpty(); }
}
