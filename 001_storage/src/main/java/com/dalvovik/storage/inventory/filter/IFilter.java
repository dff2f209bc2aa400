package com.dalvovik.storage.inventory.filter;

import com.dalvovik.storage.util.Priority;

import java.util.List;

/**
 * A filter placed on an inventory: what it lets in, the priority it gives the inventory, and
 * whether the last item of a kind stays in.
 */
public interface IFilter {

    ItemPredicate getItemPred();

    Priority getPriority();

    boolean isKeepLast();

    /** A filter that combines others. */
    interface MultiFilter {
        List<IFilter> getFilters();
    }
}
