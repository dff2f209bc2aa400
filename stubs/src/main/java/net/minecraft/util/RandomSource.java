// Stand-in for Minecraft's random source.
package net.minecraft.util;

import java.util.Random;

public class RandomSource {
    private final Random random = new Random();

    public static RandomSource create() { return new RandomSource(); }

    public double nextDouble() { return random.nextDouble(); }

    public int nextInt(int bound) { return random.nextInt(bound); }

    public int nextInt() { return random.nextInt(); }

    public void setSeed(long seed) { random.setSeed(seed); }

    /** A value around {@code center}, at most {@code deviation} away, most likely near the centre. */
    public double triangle(double center, double deviation) { return center + deviation * (nextDouble() - nextDouble()); }
}
