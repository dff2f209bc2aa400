/*
 * Declares access to an IInventoryAccess.IInventoryChangeTracker through a single tracker method.
 */
package com.dalvovik.storage.inventory;

public interface IChangeTrackerAccess {

    IInventoryAccess.IInventoryChangeTracker tracker();

}
