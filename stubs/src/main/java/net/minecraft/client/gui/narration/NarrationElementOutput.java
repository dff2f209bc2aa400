// Stand-in for Minecraft's narration output (the host narrates nothing).
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
