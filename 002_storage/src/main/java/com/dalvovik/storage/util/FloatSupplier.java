package com.dalvovik.storage.util;

/**
 * Supplier of a primitive {@code float}.
 */
@FunctionalInterface
public interface FloatSupplier {
    /**
     * This returns a primitive float, with no Float boxing as with Supplier<Float>.
     */
    float getAsFloat();
}
