// Stand-in for Minecraft's formatted text: anything with a plain string form.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();

    static FormattedText of(String text) { return () -> text; }
}
