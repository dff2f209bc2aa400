// Stand-in for Minecraft's text formatting codes (the host draws no text).
package net.minecraft;

public enum ChatFormatting { GRAY }
