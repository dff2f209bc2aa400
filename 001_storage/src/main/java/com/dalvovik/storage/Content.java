package com.dalvovik.storage;

import java.util.function.Supplier;

import com.dalvovik.storage.block.FluidConnectorBlock;
import com.dalvovik.storage.block.InventoryConnectorBlock;
import com.dalvovik.storage.block.entity.FluidConnectorBlockEntity;
import com.dalvovik.storage.block.entity.InventoryConnectorBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's registrations: blocks with their block items, items and block entity types.
 */
public class Content {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, StorageMod.MODID);
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, StorageMod.MODID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, StorageMod.MODID);

    public static final DeferredHolder<Block, InventoryConnectorBlock> connector = blockWithItem("inventory_connector", InventoryConnectorBlock::new);
    public static final DeferredHolder<Block, FluidConnectorBlock> fluidConnector = blockWithItem("fluid_connector", FluidConnectorBlock::new);

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<InventoryConnectorBlockEntity>> connectorBE =
            BLOCK_ENTITIES.register("inventory_connector", () -> BlockEntityType.Builder.of(InventoryConnectorBlockEntity::new, connector.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FluidConnectorBlockEntity>> fluidConnectorBE =
            BLOCK_ENTITIES.register("fluid_connector", () -> BlockEntityType.Builder.of(FluidConnectorBlockEntity::new, fluidConnector.get()).build(null));

    private static <B extends Block> DeferredHolder<Block, B> blockWithItem(String name, Supplier<B> block) {
        DeferredHolder<Block, B> holder = BLOCKS.register(name, block);
        ITEMS.register(name, () -> new BlockItem(holder.get(), new Item.Properties()));
        return holder;
    }

    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
    }
}
