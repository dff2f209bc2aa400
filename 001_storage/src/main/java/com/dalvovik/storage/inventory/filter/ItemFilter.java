package com.dalvovik.storage.inventory.filter;


/**
 * A filter built from a filter item or a filter setting; {@link #TRUE} lets everything through.
 */
public interface ItemFilter extends ItemPredicate {

    ItemFilter TRUE = stack -> true;
}
