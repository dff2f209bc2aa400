// Stand-in for Minecraft's vanilla block tags that the mod names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Only three of Minecraft's many vanilla block tags are declared here.
 */
public class BlockTags {
    public static final TagKey<Block> ENCHANTMENT_POWER_PROVIDER = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("enchantment_power_provider"));
    public static final TagKey<Block> ENCHANTMENT_POWER_TRANSMITTER = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("enchantment_power_transmitter"));
    public static final TagKey<Block> BEACON_BASE_BLOCKS = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("beacon_base_blocks"));
}
