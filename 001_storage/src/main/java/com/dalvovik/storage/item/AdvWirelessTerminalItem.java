package com.dalvovik.storage.item;

import com.dalvovik.storage.Config;
import com.dalvovik.storage.Content;

import net.minecraft.class_1657;
import net.minecraft.class_1799;

/**
 * The advanced wireless terminal: a longer range, and restocking the held stack from the network
 * while turned on.
 */
public class AdvWirelessTerminalItem extends WirelessTerminalItem {

    @Override
    public int getRange(class_1657 player, class_1799 stack) {
        return Config.get().advWirelessRange;
    }

    public static boolean isRestockOn(class_1799 stack) {
        return stack.method_57825(Content.restockComponent.get(), false);
    }

    public static void setRestock(class_1799 stack, boolean on) {
        stack.method_57379(Content.restockComponent.get(), on);
    }
}
