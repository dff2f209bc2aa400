/*
 * Contract for remote terminal items; BoundTerminal uses getRange to find the longest reach and
 * isInRange to decide whether a bound terminal resolves.
 */
package com.dalvovik.storage.item;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;

public interface WirelessTerminal {

    int getRange(class_1657 player, class_1799 stack);

    void open(class_1657 player, class_1799 stack);

    boolean canOpen(class_1799 stack);

    boolean isInRange(class_1657 player, class_1799 stack, class_1937 level, class_2338 pos);

}
