// Stand-in for Minecraft's built-in registries that the mod reads.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public class BuiltInRegistries {
    /** Defaulted to air, as in the game. */
    public static final Registry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK, () -> Blocks.AIR);
    public static final Registry<Item> ITEM = new MappedRegistry<>(Registries.ITEM, () -> Items.AIR);
    public static final Registry<Fluid> FLUID = new MappedRegistry<>(Registries.FLUID, () -> Fluids.EMPTY);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE, null);
    public static final Registry<net.minecraft.world.inventory.MenuType<?>> MENU = new MappedRegistry<>(Registries.MENU, null);

    public static final Registry<net.minecraft.core.component.DataComponentType<?>> DATA_COMPONENT_TYPE = new MappedRegistry<>(Registries.DATA_COMPONENT_TYPE, null);
    public static final Registry<net.minecraft.world.item.crafting.RecipeType<?>> RECIPE_TYPE = new MappedRegistry<>(Registries.RECIPE_TYPE, null);

    /** The host's list of the registries that registration events fire for, in order. */
    public static List<Registry<?>> all() {
        net.minecraft.core.component.DataComponents.CUSTOM_DATA.getClass();
        Blocks.AIR.getClass();
        Fluids.EMPTY.getClass();
        Items.AIR.getClass();
        BlockEntityType.CHEST.getClass();
        net.minecraft.world.item.crafting.RecipeType.SMELTING.getClass();
        return List.of(DATA_COMPONENT_TYPE, BLOCK, FLUID, ITEM, BLOCK_ENTITY_TYPE, MENU, RECIPE_TYPE);
    }
}
