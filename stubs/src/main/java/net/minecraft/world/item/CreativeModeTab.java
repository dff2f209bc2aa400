// Stand-in for Minecraft's creative inventory tab, only as the value type of its registry key (the
// host has no creative inventory).
package net.minecraft.world.item;

public class CreativeModeTab {
}
