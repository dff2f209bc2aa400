/*
 * Plain storage terminal built on the abstract terminal base: each placed block gets a
 * StorageTerminalBlockEntity, ClientUtil fills its tooltip from the "storage_terminal" key, and
 * its codec builds a new block while ignoring the decoded properties.
 */
package com.dalvovik.storage.block;

import com.mojang.serialization.MapCodec;
import com.dalvovik.storage.block.entity.StorageTerminalBlockEntity;
import com.dalvovik.storage.client.ClientUtil;

import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2237;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

public class StorageTerminalBlock extends AbstractStorageTerminalBlock {
    public static final MapCodec<StorageTerminalBlock> CODEC =
            class_2281.method_54094(properties -> new StorageTerminalBlock());
    
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new StorageTerminalBlockEntity(pos, state);
    }
    
    @Override
    public void method_9568(class_1799 itemStack, class_1792.class_9635 tooltipContext, List<class_2561> tooltip, class_1836 tooltipFlag) {
        // This replaces the inherited tooltip entirely, because the parent method is never called.
        ClientUtil.tooltip("storage_terminal", tooltip);
    }
    
    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }
}
