/*
 * Gives access to the inventory change tracker held by an implementing object.
 */
package com.dalvovik.storage.inventory;

public interface IChangeTrackerAccess {

    IInventoryAccess.IInventoryChangeTracker tracker();
}
