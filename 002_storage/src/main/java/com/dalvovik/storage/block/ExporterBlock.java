/*
 * Exporter variant of the filter block: it hands the name "exporter" to the base class and pairs
 * each placed block with an ExporterBlockEntity, while its codec discards the decoded properties
 * and builds a new block.
 */
package com.dalvovik.storage.block;

import com.mojang.serialization.MapCodec;
import com.dalvovik.storage.block.entity.ExporterBlockEntity;

import net.minecraft.class_2237;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

public class ExporterBlock extends AbstractFilterBlock {

    public static final MapCodec<ExporterBlock> CODEC =
            class_2281.method_54094(properties -> new ExporterBlock());

    public ExporterBlock() {
        super("exporter");
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new ExporterBlockEntity(pos, state);
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }
}
