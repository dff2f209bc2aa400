/*
 * Builds the mod's game objects lazily. Five deferred registers are created first, each public
 * holder below adds a supplier to one of them as the class initialises, and register(modEventBus)
 * hooks the registers to the mod event bus, so the suppliers run when the game fills each
 * registry. The holders are the handles the rest of the mod reads with get(), and a holder only
 * has a value once its registry has been filled. Blocks get a matching block item from
 * blockWithItem. Block entity types and menus are tied to their blocks and menu classes by
 * constructor references, and most data components are built by component() from a save codec.
 */
package com.dalvovik.storage;

import java.util.function.Supplier;

import com.mojang.serialization.Codec;

import com.dalvovik.storage.block.DisposalBlock;
import com.dalvovik.storage.block.EjectorBlock;
import com.dalvovik.storage.block.ExporterBlock;
import com.dalvovik.storage.block.ExtractorBlock;
import com.dalvovik.storage.block.FluidConnectorBlock;
import com.dalvovik.storage.block.InventoryConnectorBlock;
import com.dalvovik.storage.block.InventoryInterfaceBlock;
import com.dalvovik.storage.block.StorageTerminalBlock;
import com.dalvovik.storage.block.entity.DisposalBlockEntity;
import com.dalvovik.storage.block.entity.EjectorBlockEntity;
import com.dalvovik.storage.block.entity.ExporterBlockEntity;
import com.dalvovik.storage.block.entity.ExtractorBlockEntity;
import com.dalvovik.storage.block.entity.FilingCabinetBlockEntity;
import com.dalvovik.storage.block.entity.FluidConnectorBlockEntity;
import com.dalvovik.storage.block.entity.InventoryConnectorBlockEntity;
import com.dalvovik.storage.block.entity.InventoryInterfaceBlockEntity;
import com.dalvovik.storage.block.entity.OpenCrateBlockEntity;
import com.dalvovik.storage.block.entity.StorageTerminalBlockEntity;
import com.dalvovik.storage.components.ConditionFilterComponent;
import com.dalvovik.storage.components.ConfiguratorComponent;
import com.dalvovik.storage.components.SimpleItemFilterComponent;
import com.dalvovik.storage.components.TagFilterComponent;
import com.dalvovik.storage.components.WorldPos;
import com.dalvovik.storage.item.AdvWirelessTerminalItem;
import com.dalvovik.storage.item.ConditionFilterItem;
import com.dalvovik.storage.item.WirelessTerminalItem;
import com.dalvovik.storage.migration.LegacyItemComponents;
import com.dalvovik.storage.menu.ConditionFilterMenu;
import com.dalvovik.storage.menu.WorkshopTerminalMenu;
import com.dalvovik.storage.block.WorkshopTerminalBlock;
import com.dalvovik.storage.block.ShulkerDockBlock;
import com.dalvovik.storage.block.entity.ShulkerDockBlockEntity;
import com.dalvovik.storage.block.CompressedBookshelfBlock;
import com.dalvovik.storage.block.entity.WorkshopTerminalBlockEntity;
import com.dalvovik.storage.menu.DisposalMenu;
import com.dalvovik.storage.menu.EjectorMenu;
import com.dalvovik.storage.menu.ExporterMenu;
import com.dalvovik.storage.menu.ExtractorMenu;
import com.dalvovik.storage.menu.FilingCabinetMenu;
import com.dalvovik.storage.menu.StorageTerminalMenu;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's registrations: blocks with their block items, items, block entity types, menu types
 * and item data components.
 */
public class Content {
    /**
     * The registers must stay declared above the holders. Java runs static initialisers in textual
     * order, and every holder below calls register on one of these at class load; declared lower,
     * they would still be null at that point.
     */
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, StorageMod.MODID);
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, StorageMod.MODID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, StorageMod.MODID);
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, StorageMod.MODID);
    private static final DeferredRegister<DataComponentType<?>> COMPONENTS = DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, StorageMod.MODID);

    /**
     * Each call registers the block and a block item under the same id. The same path may appear
     * in several registries (inventory_connector is also a block entity id below) because an id
     * only has to be unique within one registry.
     */
    public static final DeferredHolder<Block, InventoryConnectorBlock> connector = blockWithItem("inventory_connector", InventoryConnectorBlock::new);
    public static final DeferredHolder<Block, FluidConnectorBlock> fluidConnector = blockWithItem("fluid_connector", FluidConnectorBlock::new);
    public static final DeferredHolder<Block, StorageTerminalBlock> terminal = blockWithItem("storage_terminal", StorageTerminalBlock::new);
    public static final DeferredHolder<Block, WorkshopTerminalBlock> workshopTerminal = blockWithItem("workshop_terminal", WorkshopTerminalBlock::new);
    public static final DeferredHolder<Block, CompressedBookshelfBlock> compressedBookshelf = blockWithItem("compressed_bookshelf", CompressedBookshelfBlock::new);
    public static final DeferredHolder<Block, ShulkerDockBlock> shulkerDock = blockWithItem("shulker_dock", ShulkerDockBlock::new);
    public static final DeferredHolder<Block, InventoryInterfaceBlock> invInterface = blockWithItem("inventory_interface", InventoryInterfaceBlock::new);
    public static final DeferredHolder<Block, ExporterBlock> exporter = blockWithItem("exporter", ExporterBlock::new);
    public static final DeferredHolder<Block, ExtractorBlock> extractor = blockWithItem("extractor", ExtractorBlock::new);
    public static final DeferredHolder<Block, EjectorBlock> ejector = blockWithItem("ejector", EjectorBlock::new);
    public static final DeferredHolder<Block, DisposalBlock> disposal = blockWithItem("disposal", DisposalBlock::new);

    /**
     * Registered through no-argument constructor references; unlike the blocks above, these items
     * have no block.
     */
    public static final DeferredHolder<Item, WirelessTerminalItem> wirelessTerminal = ITEMS.register("wireless_terminal", WirelessTerminalItem::new);
    public static final DeferredHolder<Item, AdvWirelessTerminalItem> advWirelessTerminal = ITEMS.register("adv_wireless_terminal", AdvWirelessTerminalItem::new);
    public static final DeferredHolder<Item, ConditionFilterItem> conditionFilter = ITEMS.register("condition_filter", ConditionFilterItem::new);
    // Named by the legacy item data: stacks of these items carry settings that migrate to components
    // when they load; their own item classes and menus are not in this program.
    public static final DeferredHolder<Item, Item> itemFilter = ITEMS.register("item_filter", Content::legacyDataItem);
    /**
     * Each of these ids gets its own Item instance from a separate call to legacyDataItem.
     * item_filter is also the name of a data component below, which does not collide because that
     * is another registry.
     */
    public static final DeferredHolder<Item, Item> tagItemFilter = ITEMS.register("tag_item_filter", Content::legacyDataItem);
    public static final DeferredHolder<Item, Item> invConfig = ITEMS.register("inventory_configurator", Content::legacyDataItem);
    public static final DeferredHolder<Item, Item> paintingKit = ITEMS.register("painting_kit", Content::legacyDataItem);

    /**
     * The block is looked up inside the supplier, so connector.get() runs only while block entity
     * types are being registered, not when this class loads. Passing null to build attaches no
     * data-fixer type to the block entity type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<InventoryConnectorBlockEntity>> connectorBE =
            BLOCK_ENTITIES.register("inventory_connector", () -> BlockEntityType.Builder.of(InventoryConnectorBlockEntity::new, connector.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FluidConnectorBlockEntity>> fluidConnectorBE =
            BLOCK_ENTITIES.register("fluid_connector", () -> BlockEntityType.Builder.of(FluidConnectorBlockEntity::new, fluidConnector.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StorageTerminalBlockEntity>> terminalTile =
            BLOCK_ENTITIES.register("storage_terminal", () -> BlockEntityType.Builder.of(StorageTerminalBlockEntity::new, terminal.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WorkshopTerminalBlockEntity>> workshopTerminalBE =
            BLOCK_ENTITIES.register("workshop_terminal", () -> BlockEntityType.Builder.of(WorkshopTerminalBlockEntity::new, workshopTerminal.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ShulkerDockBlockEntity>> shulkerDockBE =
            BLOCK_ENTITIES.register("shulker_dock", () -> BlockEntityType.Builder.of(ShulkerDockBlockEntity::new, shulkerDock.get()).build(null));
    /**
     * StorageMod also hands this type to InventoryInterfaceBlockEntity.registerStorage once block
     * entity types are registered, so renaming or removing it affects that lookup as well.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<InventoryInterfaceBlockEntity>> invInterfaceTile =
            BLOCK_ENTITIES.register("inventory_interface", () -> BlockEntityType.Builder.of(InventoryInterfaceBlockEntity::new, invInterface.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ExporterBlockEntity>> exporterBE =
            BLOCK_ENTITIES.register("exporter", () -> BlockEntityType.Builder.of(ExporterBlockEntity::new, exporter.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ExtractorBlockEntity>> extractorBE =
            BLOCK_ENTITIES.register("extractor", () -> BlockEntityType.Builder.of(ExtractorBlockEntity::new, extractor.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EjectorBlockEntity>> ejectorBE =
            BLOCK_ENTITIES.register("ejector", () -> BlockEntityType.Builder.of(EjectorBlockEntity::new, ejector.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DisposalBlockEntity>> disposalBE =
            BLOCK_ENTITIES.register("disposal", () -> BlockEntityType.Builder.of(DisposalBlockEntity::new, disposal.get()).build(null));
    // No block of this program places these two; their block entities and the filing cabinet's menu name them.
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FilingCabinetBlockEntity>> filingCabinetTile =
            BLOCK_ENTITIES.register("filing_cabinet", () -> BlockEntityType.Builder.of(FilingCabinetBlockEntity::new).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OpenCrateBlockEntity>> openCrateTile =
            BLOCK_ENTITIES.register("open_crate", () -> BlockEntityType.Builder.of(OpenCrateBlockEntity::new).build(null));

    /**
     * Each MenuType pairs a menu class's constructor, which takes a container id and the player's
     * inventory, with the vanilla feature set. A new menu type here is only shown on the client
     * once a screen is bound to it in StorageModClient's RegisterMenuScreensEvent listener.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<StorageTerminalMenu>> storageTerminal =
            MENUS.register("storage_terminal", () -> new MenuType<>(StorageTerminalMenu::new, FeatureFlags.VANILLA_SET));
    public static final DeferredHolder<MenuType<?>, MenuType<ExporterMenu>> exporterMenu =
            MENUS.register("exporter", () -> new MenuType<>(ExporterMenu::new, FeatureFlags.VANILLA_SET));
    public static final DeferredHolder<MenuType<?>, MenuType<ExtractorMenu>> extractorMenu =
            MENUS.register("extractor", () -> new MenuType<>(ExtractorMenu::new, FeatureFlags.VANILLA_SET));
    public static final DeferredHolder<MenuType<?>, MenuType<EjectorMenu>> ejectorMenu =
            MENUS.register("ejector", () -> new MenuType<>(EjectorMenu::new, FeatureFlags.VANILLA_SET));
    public static final DeferredHolder<MenuType<?>, MenuType<DisposalMenu>> disposalMenu =
            MENUS.register("disposal", () -> new MenuType<>(DisposalMenu::new, FeatureFlags.VANILLA_SET));
    public static final DeferredHolder<MenuType<?>, MenuType<WorkshopTerminalMenu>> workshopTerminalMenu =
            MENUS.register("workshop_terminal", () -> new MenuType<>(WorkshopTerminalMenu::new, FeatureFlags.VANILLA_SET));
    public static final DeferredHolder<MenuType<?>, MenuType<ConditionFilterMenu>> conditionFilterMenu =
            MENUS.register("condition_filter", () -> new MenuType<>(ConditionFilterMenu::new, FeatureFlags.VANILLA_SET));
    public static final DeferredHolder<MenuType<?>, MenuType<FilingCabinetMenu>> filingCabinetContainer =
            MENUS.register("filing_cabinet", () -> new MenuType<>(FilingCabinetMenu::new, FeatureFlags.VANILLA_SET));

    /**
     * These go through component(), which passes only the save codec. conditionFilterComponent
     * below is built inline instead, because it also supplies its own STREAM_CODEC for the
     * network.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<WorldPos>> boundPosComponent = component("bound_pos", WorldPos.CODEC);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> restockComponent = component("restock", Codec.BOOL);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<SimpleItemFilterComponent>> simpleItemFilterComponent = component("item_filter", SimpleItemFilterComponent.CODEC);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<TagFilterComponent>> tagFilterComponent = component("tag_filter", TagFilterComponent.CODEC);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ConditionFilterComponent>> conditionFilterComponent =
            COMPONENTS.register("condition_filter", () -> DataComponentType.<ConditionFilterComponent>builder().persistent(ConditionFilterComponent.CODEC).networkSynchronized(ConditionFilterComponent.STREAM_CODEC).build());
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ConfiguratorComponent>> configuratorComponent = component("configurator", ConfiguratorComponent.CODEC);
    /**
     * paint holds a whole block state, so a stack saves the chosen block together with all of its
     * property values.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BlockState>> paintComponent = component("paint", BlockState.CODEC);

    /**
     * Registers the block, then a BlockItem with default properties under the same name. The item
     * supplier reads holder.get(), and that read is deferred until items are registered; the game
     * fills the block registry before the item registry, so the block is already there by then.
     */
    private static <B extends Block> DeferredHolder<Block, B> blockWithItem(String name, Supplier<B> block) {
        DeferredHolder<Block, B> holder = BLOCKS.register(name, block);
        ITEMS.register(name, () -> new BlockItem(holder.get(), new Item.Properties()));
        return holder;
    }

    /**
     * Builds a persistent component from the codec alone. The name becomes the component id in
     * this mod's namespace.
     */
    private static <T> DeferredHolder<DataComponentType<?>, DataComponentType<T>> component(String name, Codec<T> codec) {
        return COMPONENTS.register(name, () -> DataComponentType.<T>builder().persistent(codec).build());
    }

    /**
     * Called once, from StorageMod's constructor, before the registry events fire. Each call only
     * subscribes a DeferredRegister to the bus, so none of the suppliers above runs here.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        MENUS.register(modEventBus);
        COMPONENTS.register(modEventBus);
    }

    /** An item that only converts its legacy data when a stack of it loads. */
    private static Item legacyDataItem() {
        // Each stack of these items holds at most one item. The anonymous subclass runs the normal
        // verifyComponentsAfterLoad first and then LegacyItemComponents.onLoad, so the migration
        // sees the stack after the base check has run.
        return new Item(new Item.Properties().stacksTo(1)) {
            @Override
            public void verifyComponentsAfterLoad(ItemStack stack) {
                super.verifyComponentsAfterLoad(stack);
                LegacyItemComponents.onLoad(stack);
            }
        };
    }
}
