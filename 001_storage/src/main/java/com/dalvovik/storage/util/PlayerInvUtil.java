package com.dalvovik.storage.util;

import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;

/** Searches a player's items: the hands first, then the inventory in slot order. */
public class PlayerInvUtil {

    /** The first matching stack mapped through {@code map}, or {@code def} when none matches. */
    public static <R> R findItem(class_1657 player, Predicate<class_1799> match, R def, Function<class_1799, R> map) {
        if (match.test(player.method_6047())) return map.apply(player.method_6047());
        if (match.test(player.method_6079())) return map.apply(player.method_6079());
        class_1661 inv = player.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (match.test(stack)) return map.apply(stack);
        }
        return def;
    }
}
