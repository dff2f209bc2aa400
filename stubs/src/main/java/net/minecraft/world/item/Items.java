// Stand-in for Minecraft's vanilla items: the ones the mod and its jobs name.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

/**
 * Registers only the items listed here, not vanilla's full set, and several of them are plain Item
 * where vanilla uses a dedicated item class.
 */
public class Items {
    /**
     * Air is a BlockItem here, while vanilla gives it its own AirItem.
     */
    public static final Item AIR = register(Blocks.AIR);
    public static final Item STONE = register(Blocks.STONE);
    public static final Item DIRT = register(Blocks.DIRT);
    public static final Item COBBLESTONE = register(Blocks.COBBLESTONE);
    public static final Item SAND = register(Blocks.SAND);
    public static final Item GRASS_BLOCK = register(Blocks.GRASS_BLOCK);
    public static final Item FURNACE = register(Blocks.FURNACE);
    public static final Item SHULKER_BOX = register(Blocks.SHULKER_BOX);
    /**
     * Bread has no food properties here, so unlike vanilla it cannot be eaten.
     */
    public static final Item BREAD = register("bread", new Item(new Item.Properties()));
    /**
     * A plain Item here, where vanilla uses EnchantedBookItem.
     */
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item(new Item.Properties().stacksTo(1)));
    public static final Item NAME_TAG = register("name_tag", new Item(new Item.Properties()));
    /**
     * A plain Item that stacks to one, with no tier or durability, where vanilla makes it a
     * SwordItem of the iron tier.
     */
    public static final Item IRON_SWORD = register("iron_sword", new Item(new Item.Properties().stacksTo(1)));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new SwordItem(Tiers.DIAMOND, new Item.Properties()));
    public static final Item NETHERITE_SWORD = register("netherite_sword", new SwordItem(Tiers.NETHERITE, new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item(new Item.Properties()));
    public static final Item NETHERITE_UPGRADE_SMITHING_TEMPLATE = register("netherite_upgrade_smithing_template", new Item(new Item.Properties()));
    public static final Item BOOK = register("book", new BookItem(new Item.Properties()));
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", new Item(new Item.Properties()));
    public static final Item CRAFTING_TABLE = register(Blocks.CRAFTING_TABLE);
    public static final Item ANVIL = register(Blocks.ANVIL);
    public static final Item CHIPPED_ANVIL = register(Blocks.CHIPPED_ANVIL);
    public static final Item DAMAGED_ANVIL = register(Blocks.DAMAGED_ANVIL);
    public static final Item SMITHING_TABLE = register(Blocks.SMITHING_TABLE);
    public static final Item STONECUTTER = register(Blocks.STONECUTTER);
    public static final Item GRINDSTONE = register(Blocks.GRINDSTONE);
    public static final Item ENCHANTING_TABLE = register(Blocks.ENCHANTING_TABLE);
    public static final Item ENDER_CHEST = register(Blocks.ENDER_CHEST);
    public static final Item BOOKSHELF = register(Blocks.BOOKSHELF);
    public static final Item OAK_PLANKS = register(Blocks.OAK_PLANKS);
    public static final Item SPRUCE_PLANKS = register(Blocks.SPRUCE_PLANKS);
    public static final Item STONE_SLAB = register(Blocks.STONE_SLAB);
    public static final Item STONE_STAIRS = register(Blocks.STONE_STAIRS);
    public static final Item STONE_BRICKS = register(Blocks.STONE_BRICKS);
    public static final Item REDSTONE_BLOCK = register(Blocks.REDSTONE_BLOCK);
    public static final Item CHEST = register(Blocks.CHEST);
    public static final Item BARREL = register(Blocks.BARREL);
    public static final Item HOPPER = register(Blocks.HOPPER);
    public static final Item COMPARATOR = register(Blocks.COMPARATOR);

    public static final Item CAULDRON = register(Blocks.CAULDRON);
    public static final Item BUCKET = register("bucket", new BucketItem(Fluids.EMPTY, new Item.Properties().stacksTo(16)));
    /**
     * No crafting remainder is set, where vanilla leaves an empty bucket behind after crafting.
     */
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(Fluids.WATER, new Item.Properties().stacksTo(1)));
    public static final Item LAVA_BUCKET = register("lava_bucket", new BucketItem(Fluids.LAVA, new Item.Properties().stacksTo(1)));

    public static final Item RAW_IRON = register("raw_iron", new Item(new Item.Properties()));
    public static final Item RAW_GOLD = register("raw_gold", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item COAL = register("coal", new Item(new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item ITEM_FRAME = register("item_frame", new Item(new Item.Properties()));
    public static final Item GLOW_ITEM_FRAME = register("glow_item_frame", new Item(new Item.Properties()));

    private static Item register(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
    }

    private static Item register(Block block) {
        return Registry.register(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK.getKey(block), new BlockItem(block, new Item.Properties()));
    }
}
