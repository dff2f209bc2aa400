package com.dalvovik.storage.util;

import com.dalvovik.storage.Config;
import com.dalvovik.storage.StorageTags;

import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/** Shared checks for whether an inventory connector should attach to a given block. */
public class InventoryConnectorConfigUtil {

    /**
     * @return true if the connector should treat {@code blockState} as a valid neighbour to
     *         attach an inventory from. Returns false for blocks tagged to be skipped and for
     *         blocks or mods blocked in the config.
     */
    public static boolean canConnect(class_2680 blockState) {
        // The tag check runs first and needs no config lookup.
        if(blockState.method_26164(StorageTags.INV_CONNECTOR_SKIP)) return false;
        class_2248 block = blockState.method_26204();
        if(Config.get().getBlockedBlocks().contains(block)) return false;
        // The registry lookup for the mod id only happens when some mod is blocked. The mod id is
        // the namespace of the block's id, so "minecraft:chest" gives "minecraft".
        if(!Config.get().getBlockedMods().isEmpty()) {
            class_2960 blockId = class_7923.field_41175.method_10221(block);
            String modid = blockId.method_12836();
            if(Config.get().getBlockedMods().contains(modid)) return false;
        }
        return true;
    }

    /**
     * @return true if {@code blockState} is tagged as no storage (a machine): the connector doesn't
     *         merge it, and filter blocks don't count it as the network's storage.
     */
    public static boolean isNotStorage(class_2680 blockState) {
        return blockState.method_26164(StorageTags.INV_CONFIG_SKIP);
    }
}
