// Stand-in for Minecraft's built-in registries that the mod reads.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BuiltInRegistries {
    /** Defaulted to air, as in the game. */
    public static final Registry<Block> BLOCK = new MappedRegistry<>(() -> Blocks.AIR);
}
