// Stand-in for Minecraft's section position: the block-to-section (chunk) coordinate.
package net.minecraft.core;

public class SectionPos {
    public static int blockToSectionCoord(int coord) { return coord >> 4; }
}
