// Stand-in for Minecraft's count of the items a player has for the recipe book.
package net.minecraft.world.entity.player;

public class StackedContents {
}
