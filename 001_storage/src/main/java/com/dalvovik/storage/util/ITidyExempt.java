package com.dalvovik.storage.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

/**
 * A marker for block entities that are exempt from tidying.
 *
 * <p>Check it with {@link #isExempt(BlockGetter, BlockPos)} (or {@code instanceof ITidyExempt} on
 * the block entity directly).
 */
public interface ITidyExempt {

    /** Whether the block entity at {@code pos} in {@code world} is exempt from tidying. */
    static boolean isExempt(BlockGetter world, BlockPos pos) {
        // A null world or position gives false instead of throwing, and a null lookup result fails
        // instanceof.
        return world != null && pos != null && world.m_7702_(pos) instanceof ITidyExempt;
    }
}
