/*
 * Declares access to an IInventoryConnector through the single method getConnectorRef.
 */
package com.dalvovik.storage.inventory;

import com.dalvovik.storage.block.entity.IInventoryConnector;

public interface IInventoryConnectorReference {

    IInventoryConnector getConnectorRef();

}
