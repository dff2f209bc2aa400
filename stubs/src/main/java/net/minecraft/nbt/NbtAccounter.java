// Stand-in for Minecraft's NBT read budget: the bytes and nesting depth a read may use.
package net.minecraft.nbt;

public class NbtAccounter {
    private static final int MAX_DEPTH = 512;

    private final long quota;
    private long used;
    private int depth;

    private NbtAccounter(long quota) {
        this.quota = quota;
    }

    public static NbtAccounter create(long quota) {
        return new NbtAccounter(quota);
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE);
    }

    /** Counts bytes read; throws once the total passes the quota. */
    public void accountBytes(long bytes) {
        if (used + bytes > quota) {
            throw new RuntimeException("NBT data over its budget: " + (used + bytes) + " bytes read, " + quota + " allowed");
        }
        used += bytes;
    }

    public void pushDepth() {
        if (++depth > MAX_DEPTH) throw new RuntimeException("NBT data nested more than " + MAX_DEPTH + " levels deep");
    }

    public void popDepth() {
        depth--;
    }
}
