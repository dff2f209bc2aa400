package com.dalvovik.storage.inventory.filter;

import java.util.List;

import net.minecraft.class_1799;

/**
 * Matches the stacks of an item filter: the same item, and with {@code matchNbt} the same
 * components too. An allow list lets only matches through, a deny list everything else.
 */
public class SimpleItemFilter implements ItemFilter {
    private final List<class_1799> stacks;
    private final boolean matchNbt;
    private final boolean allowList;

    public SimpleItemFilter(List<class_1799> stacks, boolean matchNbt, boolean allowList) {
        this.stacks = stacks;
        this.matchNbt = matchNbt;
        this.allowList = allowList;
    }

    @Override
    public boolean test(class_1799 stack) {
        for (class_1799 s : stacks) {
            if (!s.method_7960() && (matchNbt ? class_1799.method_31577(s, stack) : s.method_7909() == stack.method_7909())) return allowList;
        }
        return !allowList;
    }

    public boolean isAllowList() {
        return allowList;
    }
}
