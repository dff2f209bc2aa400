package com.dalvovik.storage.inventory;

import com.dalvovik.storage.inventory.filter.IFilter;
import com.dalvovik.storage.inventory.filter.ItemFilter;
import com.dalvovik.storage.inventory.filter.ItemPredicate;
import com.dalvovik.storage.util.Priority;

import net.minecraft.class_1263;
import net.minecraft.class_1264;
import net.minecraft.class_1277;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_7225;

/**
 * The filter a player put on a block: the item in its one slot is the only item the network
 * stores in the block; an empty slot lets everything in.
 */
public class BlockFilter implements IFilter {
    /** Bumped whenever a block filter is added, changed or removed, so cached accesses re-wrap. */
    static volatile long configEpoch;

    private final class_2586 be;
    private final class_2338 pos;
    private ItemPredicate pred;
    private class_1799 predFor = class_1799.field_8037;

    public final class_1263 filter = new class_1277(1) {
        @Override
        public void method_5431() {
            markUnsaved();
            bumpConfigEpoch();
        }
    };

    public BlockFilter(class_2586 be) {
        this.be = be;
        this.pos = be.method_11016();
    }

    public BlockFilter(class_2338 pos) {
        this.be = null;
        this.pos = pos;
    }

    @Override
    public ItemPredicate getItemPred() {
        class_1799 stack = filter.method_5438(0);
        if (pred == null || stack != predFor) {
            predFor = stack;
            pred = stack.method_7960() ? ItemFilter.TRUE : ItemPredicate.sameItemSameTags(stack);
        }
        return pred;
    }

    @Override
    public Priority getPriority() {
        return Priority.NORMAL;
    }

    @Override
    public boolean isKeepLast() {
        return false;
    }

    public class_2487 serializeNBT(class_7225.class_7874 provider) {
        class_2487 tag = new class_2487();
        class_1799 stack = filter.method_5438(0);
        tag.method_10566("filter", stack.method_7960() ? new class_2487() : stack.method_57358(provider));
        return tag;
    }

    public void deserializeNBT(class_7225.class_7874 provider, class_2487 tag) {
        filter.method_5447(0, class_1799.method_57359(provider, tag.method_10562("filter")));
    }

    /** Drops the filter's items at the position and empties it. */
    public void dropContents(class_1937 level, class_2338 pos) {
        class_1799 stack = filter.method_5438(0);
        filter.method_5447(0, class_1799.field_8037);
        class_1264.method_5449(level, pos.method_10263(), pos.method_10264(), pos.method_10260(), stack);
    }

    /** The owning block entity must be saved again. */
    public void markUnsaved() {
        if (be != null) be.method_5431();
    }

    public static void bumpConfigEpoch() {
        configEpoch++;
    }
}
