/*
 * Looks up the first item in a player's Curios slots that passes the given test, falling back to
 * the fixed default stack when the player has no Curios inventory or no slot matches.
 */
package com.dalvovik.storage.platform;

import java.util.function.Predicate;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

final class CuriosCompat {

    private CuriosCompat() {}

    static ItemStack findFirst(Player player, Predicate<ItemStack> test) {
        return CuriosApi.getCuriosInventory(player)
                .resolve()
                .flatMap(inv -> inv.findFirstCurio(test))
                .map(SlotResult::stack)
                .orElse(ItemStack.f_41583_);
    }
}
