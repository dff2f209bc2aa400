/*
 * Callback for items that react to a left click on a block position, returning a boolean.
 */
package com.dalvovik.storage.item;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2338;

public interface ILeftClickListener {

    boolean onLeftClick(class_1799 stack, class_2338 pos, class_1657 player);

}
