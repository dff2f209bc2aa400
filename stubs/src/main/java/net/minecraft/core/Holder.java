// Stand-in for Minecraft's holder of a registry value, with the value's key where it has one.
package net.minecraft.core;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    default Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }

    static <T> Holder<T> direct(T value) { return () -> value; }

    /** A registered value with its key. */
    static <T> Reference<T> reference(ResourceKey<T> key, T value) { return new Reference<>(key, value); }

    /** A registered value with its key; two references to the same key are equal. */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }

        @Override
        public T value() { return value; }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }

        @Override
        public boolean equals(Object o) { return o instanceof Reference<?> r && r.key.equals(key); }

        @Override
        public int hashCode() { return Objects.hash(key); }

        @Override
        public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
