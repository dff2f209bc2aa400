package com.dalvovik.storage.inventory.filter;

import com.dalvovik.storage.inventory.StoredItemStack;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;

public interface ItemPredicate extends Predicate<ItemStack> {

    /** Source of {@link #nextStateVersion()}. */
    AtomicLong STATE_VERSIONS = new AtomicLong();

    @Override
    boolean test(ItemStack stack);

    default boolean test(StoredItemStack stack) {
        return test(stack.getStack());
    }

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

    /** Re-reads whatever outside state the predicate depends on; nothing by default. */
    default void updateState() {
    }

    /** Changes whenever what the predicate accepts changes; {@code Long.MIN_VALUE} means unknown. */
    default long stateVersion() {
        return Long.MIN_VALUE;
    }

    /** A version no predicate has had before. */
    static long nextStateVersion() {
        return STATE_VERSIONS.incrementAndGet();
    }

    static ItemPredicate sameItemSameTags(ItemStack ref) {
        return stack -> ItemStack.isSameItemSameComponents(stack, ref);
    }
}
