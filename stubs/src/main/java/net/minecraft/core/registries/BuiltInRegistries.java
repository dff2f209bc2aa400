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

    /** The host's list of the registries that registration events fire for, in order. */
    public static List<Registry<?>> all() {
        Blocks.AIR.getClass();
        Fluids.EMPTY.getClass();
        Items.AIR.getClass();
        BlockEntityType.CHEST.getClass();
        return List.of(BLOCK, FLUID, ITEM, BLOCK_ENTITY_TYPE);
    }
}
