package com.dalvovik.storage.inventory.filter;

/**
 * A filter whose matches depend on more than the stack itself, so its results are never cached.
 */
public interface PolyFilter extends ItemFilter {
}
