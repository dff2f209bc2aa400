// Stand-in for Minecraft's member-style stream encoder: writes a value to a buffer (value first).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
