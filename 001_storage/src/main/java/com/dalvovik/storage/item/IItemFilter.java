/*
 * Contract for filter items: createFilter builds an ItemFilter for a block face from the stack,
 * and openGui opens its editor with a validity check and a refresh callback.
 */
package com.dalvovik.storage.item;

import com.dalvovik.storage.inventory.filter.ItemFilter;
import com.dalvovik.storage.util.BlockFaceReference;

import java.util.function.BooleanSupplier;

import net.minecraft.class_1657;
import net.minecraft.class_1799;

public interface IItemFilter {

    ItemFilter createFilter(BlockFaceReference face, class_1799 stack);

    void openGui(class_1799 stack, class_1657 player, BooleanSupplier isValid, Runnable refresh);

}
