package com.dalvovik.storage.inventory.filter;

import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_6862;

/**
 * Matches stacks whose item is in any of the tags. An allow list lets only matches through, a
 * deny list everything else. Tags are read live, so after a reload the filter follows the new
 * contents; {@link #onTagsReloaded()} gives every tag filter a new state version.
 */
public class TagFilter implements ItemFilter {
    private static volatile long tagEpoch = ItemPredicate.nextStateVersion();

    private final List<class_6862<class_1792>> tags;
    private final boolean allowList;

    public TagFilter(List<class_6862<class_1792>> tags, boolean allowList) {
        this.tags = tags;
        this.allowList = allowList;
    }

    public static void onTagsReloaded() {
        tagEpoch = ItemPredicate.nextStateVersion();
    }

    @Override
    public boolean test(class_1799 stack) {
        for (class_6862<class_1792> tag : tags) {
            if (stack.method_31573(tag)) return allowList;
        }
        return !allowList;
    }

    @Override
    public long stateVersion() {
        return tagEpoch;
    }

    public boolean isAllowList() {
        return allowList;
    }
}
