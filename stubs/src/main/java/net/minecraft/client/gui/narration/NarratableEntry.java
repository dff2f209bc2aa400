// Stand-in for Minecraft's GUI element that the narrator can read.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
    default void updateNarration(NarrationElementOutput output) {}
}
