/*
 * Packs two 16-bit values into one int for a two-slot synced data holder: reads take one half of
 * the getter's int, while writes splice the new half into the last written int, hand the result to
 * the setter and run the optional callback.
 */
package com.dalvovik.storage.util;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.class_3913;

/**
 * An implementation of {@link net.minecraft.class_3913} that holds multiple values per
 * int, used to sync integers to client with a maximum range being a short
 */
public class IntDataSlots implements class_3913 {
    //Holds 16 bits
    private static final int MASK = 0xFFFF;
    private IntConsumer setter;
    private IntSupplier getter;
    private Runnable onUpdate;
    private int value;

    @Override
    public int method_17390(int off) {
        // Slot 0 maps to bits 0–15, slot 1 to bits 16–31.
        int bitOff = off << 4;
        // Slot 1 comes back sign-extended by the arithmetic shift, as a short would.
        return (getter.getAsInt() & (MASK << bitOff)) >> bitOff;
    }

    @Override
    public void method_17391(int off, int val) {
        int bitOff = off << 4;
        // Example: value 0x0003, slot 1, val 5 gives 0x00050003.
        int newVal = (value & ~(MASK << bitOff)) | ((val & MASK) << bitOff);
        setter.accept(newVal);
        value = newVal;
        if(onUpdate != null)
            onUpdate.run();
    }

    @Override
    public int method_17389() {
        return 2;
    }

    public static IntDataSlots create(IntConsumer setter, IntSupplier getter) {
        return new IntDataSlots(setter, getter);
    }

    public IntDataSlots(IntConsumer setter, IntSupplier getter) {
        this.setter = setter;
        this.getter = getter;
    }

    public IntDataSlots onUpdate(Runnable callback) {
        this.onUpdate = callback;
        return this;
    }
}
