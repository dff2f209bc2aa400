package com.dalvovik.storage.util;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.class_3915;

/**
 * A {@link net.minecraft.class_3915} read from the getter on the server and handed to the setter
 * on the client.
 */
public class DataSlots {

    public static class_3915 create(IntConsumer setter, IntSupplier getter) {
        return new class_3915() {
            @Override
            public int method_17407() {
                return getter.getAsInt();
            }

            @Override
            public void method_17404(int value) {
                setter.accept(value);
            }
        };
    }
}
