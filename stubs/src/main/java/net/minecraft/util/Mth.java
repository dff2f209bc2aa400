// Stand-in for Minecraft's math helpers: the members the mod calls.
package net.minecraft.util;

public class Mth {
    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float clamp(float value, float min, float max) { return value < min ? min : Math.min(value, max); }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static int floor(double value) { return (int) Math.floor(value); }

    /**
     * Exact here; Minecraft's Mth.sin reads a lookup table instead.
     */
    public static float sin(float value) { return (float) Math.sin(value); }
}
