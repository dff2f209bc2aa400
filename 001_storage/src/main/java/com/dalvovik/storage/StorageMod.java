package com.dalvovik.storage;

import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.dalvovik.storage.platform.Platform;

import me.shedaniel.autoconfig.AutoConfig;
import me.shedaniel.autoconfig.serializer.GsonConfigSerializer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;

@Mod("simple_storage_remastered")
public class StorageMod {
    public static final String MODID = "simple_storage_remastered";
    public static final Logger LOGGER = LogManager.getLogger(MODID);

    public static Config CONFIG;
    /** The resolved blocked blocks, cached by {@link Config#getBlockedBlocks()}; null until resolved. */
    public static Set<Block> blockedBlocks;

    public StorageMod(IEventBus modEventBus) {
        // The legacy config file is renamed first, so AutoConfig reads it under the current name.
        LegacyConfigFiles.migrate(FMLPaths.CONFIGDIR.get());
        CONFIG = AutoConfig.register(Config.class, GsonConfigSerializer::new).getConfig();
        Content.register(modEventBus);
        Platform.ATTACHMENT_TYPES.register(modEventBus);
    }

    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
