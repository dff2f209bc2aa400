/*
 * isExempt is true only for a non-null level and pos whose method_8321 result implements
 * ITidyExempt.
 */
package com.dalvovik.storage.inventory;

import net.minecraft.class_1922;
import net.minecraft.class_2338;

public interface ITidyExempt {

    static boolean isExempt(class_1922 level, class_2338 pos) {
        return level != null && pos != null && level.method_8321(pos) instanceof ITidyExempt;
    }

}
