/*
 * Sets the mod up in its constructor. Legacy config files are renamed, the config is loaded
 * through AutoConfig, Content's registers are attached, and listeners are added to the mod bus for
 * storage lookups and for legacy id aliases. The alias listener runs at LOWEST priority, so it
 * sees each registry after the mod's entries are in. registerPayloads declares the packet types
 * for both directions and routes each client-to-server packet either to the player's open menu or
 * to the utility class that handles it.
 */
package com.dalvovik.storage;

import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.dalvovik.storage.block.entity.InventoryInterfaceBlockEntity;
import com.dalvovik.storage.block.entity.ShulkerDockBlockEntity;
import com.dalvovik.storage.item.WirelessTerminal;
import com.dalvovik.storage.migration.LegacyIds;
import com.dalvovik.storage.network.DataPacket;
import com.dalvovik.storage.network.HighlightNetworkPacket;
import com.dalvovik.storage.network.LocateResultPacket;
import com.dalvovik.storage.network.OpenTerminalPacket;
import com.dalvovik.storage.network.PickFromStoragePacket;
import com.dalvovik.storage.network.ToggleRestockPacket;
import com.dalvovik.storage.platform.LegacyRegistryAliases;
import com.dalvovik.storage.platform.Platform;
import com.dalvovik.storage.util.BuildersReach;
import com.dalvovik.storage.util.HighlightNetwork;
import com.dalvovik.storage.util.IDataReceiver;
import com.dalvovik.storage.util.PlayerInvUtil;

import me.shedaniel.autoconfig.AutoConfig;
import me.shedaniel.autoconfig.serializer.GsonConfigSerializer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.transfer.v1.item.InventoryStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.registries.RegisterEvent;

@Mod("simple_storage_remastered")
public class StorageMod {
    public static final String MODID = "simple_storage_remastered";
    public static final Logger LOGGER = LogManager.getLogger(MODID);

    /**
     * Assigned in the constructor and read through this static field; it is null until the mod has
     * been constructed.
     */
    public static Config CONFIG;
    /** The resolved blocked blocks, cached by {@link Config#getBlockedBlocks()}; null until resolved. */
    public static Set<Block> blockedBlocks;

    public StorageMod(IEventBus modEventBus) {
        // The legacy config file is renamed first, so AutoConfig reads it under the current name.
        LegacyConfigFiles.migrate(FMLPaths.CONFIGDIR.get());
        CONFIG = AutoConfig.register(Config.class, GsonConfigSerializer::new).getConfig();
        Content.register(modEventBus);
        // The interface offers the network as item storage once its block entity type exists, and
        // the shulker dock its docked box's slots, on every side.
        modEventBus.addListener(RegisterEvent.class, e -> {
            // RegisterEvent fires once for each registry in turn; this check limits the work to
            // the block entity type registry.
            if (e.getRegistryKey() != Registries.BLOCK_ENTITY_TYPE) return;
            InventoryInterfaceBlockEntity.registerStorage(Content.invInterfaceTile.get());
            // For a block entity that is not a dock, the lookup returns null, which means no
            // storage is found. side is passed on so that InventoryStorage exposes the slots for
            // that face.
            ItemStorage.SIDED.registerForBlocks((level, pos, state, be, side) ->
                    be instanceof ShulkerDockBlockEntity dock ? InventoryStorage.of(dock.getInv(), side) : null, Content.shulkerDock.get());
        });
        // Once the mod's entries are registered, their ids of the older versions become aliases.
        modEventBus.addListener(EventPriority.LOWEST, RegisterEvent.class, e -> addLegacyAliases(e.getRegistryKey(), e.getRegistry()));
        Platform.ATTACHMENT_TYPES.register(modEventBus);
        registerPayloads();
    }

    /** Each old-namespace or renamed 1.20.1 id that LegacyRegistryAliases resolves to one of the mod's entries. */
    private static void addLegacyAliases(ResourceKey<? extends Registry<?>> key, Registry<?> registry) {
        // Registries that are not listed in LegacyRegistryAliases.REGISTRIES get no aliases.
        if (!LegacyRegistryAliases.REGISTRIES.contains(key)) return;
        // The key set is copied, so the loop walks a fixed snapshot while aliases are being added.
        for (ResourceLocation id : List.copyOf(registry.keySet())) {
            if (!id.getNamespace().equals(MODID)) continue;
            // Tries the current path first, then every path that LegacyIds records this entry as
            // renamed from.
            for (String path : Stream.concat(Stream.of(id.getPath()), LegacyIds.renamedFrom(key, id.getPath()).stream()).toList()) {
                // MODID is included alongside the old namespaces, so a renamed path in the current
                // namespace is aliased too.
                for (String namespace : Stream.concat(LegacyIds.OLD_NAMESPACES.stream(), Stream.of(MODID)).toList()) {
                    ResourceLocation legacy = ResourceLocation.fromNamespaceAndPath(namespace, path);
                    // An id is never made its own alias, and a candidate is only added when
                    // resolve maps it back to this same id. Example: one old path and two old
                    // namespaces give 2 paths × 3 namespaces = 6 candidates, and the one equal to
                    // the id is skipped.
                    if (!legacy.equals(id) && LegacyRegistryAliases.resolve(key, legacy, registry::containsKey).equals(id)) registry.addAlias(legacy, id);
                }
            }
        }
    }

    private static void registerPayloads() {
        PayloadTypeRegistry.playC2S().register(DataPacket.ID, DataPacket.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(DataPacket.ID, DataPacket.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(OpenTerminalPacket.ID, OpenTerminalPacket.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(PickFromStoragePacket.ID, PickFromStoragePacket.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(ToggleRestockPacket.ID, ToggleRestockPacket.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(HighlightNetworkPacket.ID, HighlightNetworkPacket.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(LocateResultPacket.ID, LocateResultPacket.STREAM_CODEC);
        // Data from a client goes to its open menu, if that takes data.
        ServerPlayNetworking.registerGlobalReceiver(DataPacket.ID, (packet, context) -> {
            if (context.player().containerMenu instanceof IDataReceiver receiver) receiver.receive(packet.tag());
        });
        // The open-terminal key opens the first wireless terminal the player carries that can open.
        ServerPlayNetworking.registerGlobalReceiver(OpenTerminalPacket.ID, (packet, context) -> {
            // When nothing matches, findItem returns ItemStack.EMPTY, whose item is not a
            // WirelessTerminal, so the next line does nothing.
            ItemStack stack = PlayerInvUtil.findItem(context.player(), s -> s.getItem() instanceof WirelessTerminal t && t.canOpen(s), ItemStack.EMPTY, Function.identity());
            if (stack.getItem() instanceof WirelessTerminal terminal) terminal.open(context.player(), stack);
        });
        // The player always comes from the context; these packets carry only the positions or
        // nothing.
        ServerPlayNetworking.registerGlobalReceiver(PickFromStoragePacket.ID, (packet, context) ->
                BuildersReach.pickFromStorage(context.player(), packet.pos(), packet.face(), packet.offset()));
        ServerPlayNetworking.registerGlobalReceiver(ToggleRestockPacket.ID, (packet, context) -> BuildersReach.toggleRestock(context.player()));
        ServerPlayNetworking.registerGlobalReceiver(HighlightNetworkPacket.ID, (packet, context) -> HighlightNetwork.request(context.player(), packet.pos()));
    }

    /**
     * Builds an id in the mod's namespace; StorageTags uses it for each of its tags.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
