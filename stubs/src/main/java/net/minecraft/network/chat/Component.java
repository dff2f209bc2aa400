// Stand-in for Minecraft's text component: a literal text or a translation key with arguments.
package net.minecraft.network.chat;

public interface Component extends com.mojang.brigadier.Message {
    static MutableComponent literal(String text) { return new MutableComponent(text, null); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(key, args); }

    /** The translation key, or null for a literal text. */
    String key();

    Object[] args();

    String getString();
}
