/*
 * Shows a block's item filter in a Jade tooltip. When details are shown, it draws a red-bordered
 * box holding the item icon and the item's own tooltip lines. Otherwise it adds a single
 * translated line with the item's name.
 */
package com.dalvovik.storage.jade;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_241;
import net.minecraft.class_2561;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.ITooltip;
import snownee.jade.api.ui.BoxStyle;
import snownee.jade.api.ui.IElement;
import snownee.jade.api.ui.IElementHelper;

public class JadeUtil {
    public static void addFilterInfo(ITooltip tooltip, BlockAccessor accessor, class_1799 filter) {
        IElementHelper elements = IElementHelper.get();
        if (accessor.showDetails()) {
            ITooltip group = elements.tooltip();

            // The icon is 18×18 and shifted up one unit, and its message is cleared.
            IElement icon = elements.item(filter, 1f).size(new class_241(18f, 18f)).translate(new class_241(0f, -1f));
            icon.message(null);
            group.add(icon);

            filter.method_7950(class_1792.class_9635.method_59528(accessor.getLevel()),
                            accessor.getPlayer(),
                            class_1836.class_1837.field_41070)
                            .forEach(group::add);

            BoxStyle.GradientBorder border = BoxStyle.getTransparent().clone();
            // The four border entries are each opaque red in ARGB, drawn one unit wide over a
            // transparent clone of the box style.
            border.borderColor = new int[]{0xffff0000, 0xffff0000, 0xffff0000, 0xffff0000};
            border.borderWidth = 1f;
            tooltip.add(elements.box(group, border));

        } else {
            tooltip.add(class_2561.method_43469("tooltip.simple_storage_remastered.block_filter.item", filter.method_7964()));
        }
    }

}
