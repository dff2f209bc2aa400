// Stand-in for Minecraft's font: it measures text as 6 pixels a character, 9 pixels a line.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) { return text == null ? 0 : text.length() * 6; }

    public int width(FormattedText text) { return width(text.getString()); }

    /** The longest start of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth / 6)));
    }
}
