// Stand-in for Minecraft's vanilla blocks: the ones the mod and its jobs name.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Every block here is built with default properties, so each has zero strength, stone sound and no
 * map colour, where the game gives each its own. Furnace, shulker box and ender chest are plain
 * blocks with no block entity here, unlike the game.
 */
public class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of()));
    public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of()));
    public static final Block COBBLESTONE = register("cobblestone", new Block(BlockBehaviour.Properties.of()));
    public static final Block SAND = register("sand", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block FURNACE = register("furnace", new Block(BlockBehaviour.Properties.of()));
    public static final Block SHULKER_BOX = register("shulker_box", new Block(BlockBehaviour.Properties.of()));
    public static final Block CHEST = register("chest", new ChestBlock(BlockBehaviour.Properties.of()));
    public static final Block BARREL = register("barrel", new ContainerBlock(BlockBehaviour.Properties.of(), BarrelBlockEntity::new));

    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(BlockBehaviour.Properties.of()) {
        @Override
        protected int getSignal(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction side) { return 15; }
    });
    public static final Block BEACON = register("beacon", new ContainerBlock(BlockBehaviour.Properties.of(), BeaconBlockEntity::new));
    public static final Block CAULDRON = register("cauldron", new Block(BlockBehaviour.Properties.of()));
    /**
     * Water and lava cauldrons are plain blocks here, so a comparator reads 0 from them, while in
     * the game they give a reading.
     */
    public static final Block WATER_CAULDRON = register("water_cauldron", new Block(BlockBehaviour.Properties.of()));
    public static final Block LAVA_CAULDRON = register("lava_cauldron", new Block(BlockBehaviour.Properties.of()));
    public static final Block HOPPER = register("hopper", new HopperBlock(BlockBehaviour.Properties.of()));
    public static final Block COMPARATOR = register("comparator", new ComparatorBlock(BlockBehaviour.Properties.of()));

    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(BlockBehaviour.Properties.of()));
    public static final Block ANVIL = register("anvil", new Block(BlockBehaviour.Properties.of()));
    public static final Block CHIPPED_ANVIL = register("chipped_anvil", new Block(BlockBehaviour.Properties.of()));
    public static final Block DAMAGED_ANVIL = register("damaged_anvil", new Block(BlockBehaviour.Properties.of()));
    public static final Block SMITHING_TABLE = register("smithing_table", new Block(BlockBehaviour.Properties.of()));
    public static final Block STONECUTTER = register("stonecutter", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRINDSTONE = register("grindstone", new Block(BlockBehaviour.Properties.of()));
    public static final Block ENCHANTING_TABLE = register("enchanting_table", new EnchantmentTableBlock(BlockBehaviour.Properties.of()));
    public static final Block ENDER_CHEST = register("ender_chest", new Block(BlockBehaviour.Properties.of()));
    public static final Block BOOKSHELF = register("bookshelf", new Block(BlockBehaviour.Properties.of()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(BlockBehaviour.Properties.of()));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", new Block(BlockBehaviour.Properties.of()));
    public static final Block STONE_SLAB = register("stone_slab", new Block(BlockBehaviour.Properties.of()));
    public static final Block STONE_STAIRS = register("stone_stairs", new Block(BlockBehaviour.Properties.of()));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(BlockBehaviour.Properties.of()));

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }
}
