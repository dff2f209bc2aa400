// Stand-in for Minecraft's text formatting codes (the host draws no text).
package net.minecraft;

public enum ChatFormatting { DARK_GRAY, GRAY, GREEN, RED, WHITE, YELLOW, ITALIC }
