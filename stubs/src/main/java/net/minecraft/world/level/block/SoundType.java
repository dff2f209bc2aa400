// Stand-in for Minecraft's block sound sets (the host plays no sound).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType STONE = new SoundType();
    public static final SoundType WOOD = new SoundType();
}
