/*
 * Filter item whose data component marks each FilterCondition with a state: 1 lists the condition
 * as required in the tooltip and 2 as excluded. The tooltip falls back to an empty component and
 * joins the names for each state. Using the item opens a ConditionFilterMenu on the held stack,
 * and createFilter turns a stack into a ConditionFilter for a block face. Loading a stack also
 * runs LegacyItemComponents.onLoad after the base behaviour.
 */
package com.dalvovik.storage.item;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.inventory.filter.ItemFilter;
import com.dalvovik.storage.menu.ConditionFilterMenu;
import com.dalvovik.storage.util.BlockFaceReference;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.minecraft.class_747;

public class ConditionFilterItem extends class_1792 implements IItemFilter {

    @Override
    public void method_7860(class_1799 stack) {
        super.method_7860(stack);
        com.dalvovik.storage.migration.LegacyItemComponents.onLoad(stack);
    }

    public ConditionFilterItem() {
        super(new class_1792.class_1793().method_7889(1));
    }

    @Override
    public void method_7851(class_1799 itemStack, class_1792.class_9635 tooltipContext, List<class_2561> tooltip, class_1836 tooltipFlag) {
        com.dalvovik.storage.client.ClientUtil.tooltip("condition_filter", tooltip);
        // Falling back to ConditionFilterComponent.EMPTY means c is never null, so a stack without
        // the component shows the red "none" line.
        var c = itemStack.method_57825(Content.conditionFilterComponent.get(), com.dalvovik.storage.components.ConditionFilterComponent.EMPTY);

        if (c.isEmpty()) {
            tooltip.add(class_2561.method_43471("tooltip.simple_storage_remastered.condition_filter.none").method_27692(class_124.field_1061));
            return;
        }

        // States other than 1 and 2 are never named in the tooltip.
        class_2561 req = names(c, 1);
        class_2561 exc = names(c, 2);

        if (req != null && exc != null) {
            tooltip.add(class_2561.method_43469("tooltip.simple_storage_remastered.condition_filter.requires_excludes", req, exc)
                    .method_27692(class_124.field_1080));
        } else if (req != null) {
            tooltip.add(class_2561.method_43469("tooltip.simple_storage_remastered.condition_filter.requires", req)
                    .method_27692(class_124.field_1080));
        } else {
            tooltip.add(class_2561.method_43469("tooltip.simple_storage_remastered.condition_filter.excludes", exc)
                    .method_27692(class_124.field_1080));
        }
    }

    /**
     * Collects the name keys of every condition index whose state equals state, joined with ", ".
     * For example, with conditions 0 and 3 at state 1, state 1 gives "name0, name3". It returns
     * null when no index matches, which lets the caller pick the tooltip key.
     */
    private static class_2561 names(com.dalvovik.storage.components.ConditionFilterComponent c, int state) {
        List<class_2561> list = new ArrayList<>();
        for (int i = 0; i < com.dalvovik.storage.util.FilterCondition.COUNT; i++) {
            if (c.getState(i) == state) {
                list.add(class_2561.method_43471(com.dalvovik.storage.util.FilterCondition.byIndex(i).nameKey()));
            }
        }
        if (list.isEmpty()) return null;
        class_5250 out = class_2561.method_43473();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) out.method_27693(", ");
            out.method_10852(list.get(i));
        }
        return out;
    }

    @Override
    public ItemFilter createFilter(BlockFaceReference face, class_1799 stack) {
        return new com.dalvovik.storage.inventory.filter.ConditionFilter(face, stack);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 player, class_1268 hand) {
        class_1799 is = player.method_5998(hand);
        // The validity check looks up the hand again on each call, so the menu stays usable only
        // while that hand still holds this item; no refresh callback is passed.
        openGui(is, player, () -> player.method_5998(hand).method_7909() == this, null);
        return class_1271.method_29237(is, world.field_9236);
    }

    @Override
    public void openGui(class_1799 is, class_1657 player, java.util.function.BooleanSupplier isValid, Runnable refresh) {
        // The menu is created by the factory with the same stack, check and refresh, and is titled
        // from is.method_7964().
        player.method_17355(new class_747(
                (id, pi, pl) -> new ConditionFilterMenu(id, pi, is, isValid, refresh),
                is.method_7964()));
    }
}
