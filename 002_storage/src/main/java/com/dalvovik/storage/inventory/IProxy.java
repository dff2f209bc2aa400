/*
 * getRootHandler returns an IInventoryAccess for a proxy, given a set of IProxy as parent.
 */
package com.dalvovik.storage.inventory;

import java.util.Set;

public interface IProxy {

    IInventoryAccess getRootHandler(Set<IProxy> parent);

}
