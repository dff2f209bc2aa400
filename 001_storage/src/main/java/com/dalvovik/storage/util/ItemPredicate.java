package com.dalvovik.storage.util;

import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;

public interface ItemPredicate extends Predicate<ItemStack> {

    @Override
    boolean test(ItemStack stack);

    /**
     * Accepts every stack unless overridden.
     */
    default boolean configMatch(ItemStack stack) {
        return true;
    }

    /**
     * Defaults to test, so implementations only override this when whole-stack checks differ.
     */
    default boolean testStack(ItemStack stack) {
        return test(stack);
    }

    static ItemPredicate sameItemSameTags(ItemStack ref) {
        return stack -> ItemStack.m_150942_(stack, ref);
    }
}
