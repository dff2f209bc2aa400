// Stand-in for Minecraft's text formatting codes (the host draws no text).
package net.minecraft;

public enum ChatFormatting { AQUA, DARK_GRAY, DARK_PURPLE, GOLD, GRAY, GREEN, RED, WHITE, YELLOW, ITALIC }
