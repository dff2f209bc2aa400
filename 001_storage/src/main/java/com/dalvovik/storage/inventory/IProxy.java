/*
 * Resolves an implementing proxy to its root inventory access, given a set of proxies.
 */
package com.dalvovik.storage.inventory;

import java.util.Set;

public interface IProxy {

    IInventoryAccess getRootHandler(Set<IProxy> proxies);
}
