package com.dalvovik.storage.inventory;

import net.minecraft.class_1922;
import net.minecraft.class_2338;

/**
 * Marks a block entity that tidying must leave alone.
 */
public interface ITidyExempt {

    /**
     * Whether the block entity at {@code pos} is exempt; false for a null level or position.
     */
    static boolean isExempt(class_1922 level, class_2338 pos) {
        // Only the block entity's type is checked. Where there is no block entity, the result is
        // false.
        return level != null && pos != null && level.method_8321(pos) instanceof ITidyExempt;
    }
}
