/*
 * Defines the disposal variant of the filter block: it passes the name "disposal" to the filter
 * block base, creates a DisposalBlockEntity for each placed block, and puts a translated, coloured
 * warning line into the tooltip ahead of the inherited lines. The codec ignores the decoded
 * properties and always constructs a fresh block with its fixed settings.
 */
package com.dalvovik.storage.block;

import com.mojang.serialization.MapCodec;
import com.dalvovik.storage.block.entity.DisposalBlockEntity;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2237;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

public class DisposalBlock extends AbstractFilterBlock {

    public static final MapCodec<DisposalBlock> CODEC =
            class_2281.method_54094(properties -> new DisposalBlock());

    public DisposalBlock() {
        super("disposal");
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new DisposalBlockEntity(pos, state);
    }

    @Override
    public void method_9568(class_1799 itemStack, class_1792.class_9635 tooltipContext, List<class_2561> tooltip,
                                class_1836 tooltipFlag) {
        // The warning is added before the parent call, so it appears above every line the parent
        // appends.
        tooltip.add(class_2561.method_43471("tooltip.obscuras_storage.disposal.warning").method_27692(class_124.field_1061));
        super.method_9568(itemStack, tooltipContext, tooltip, tooltipFlag);
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }
}
