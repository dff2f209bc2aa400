/*
 * Lets an implementing object hand back the inventory connector it refers to.
 */
package com.dalvovik.storage.inventory;

import com.dalvovik.storage.block.entity.IInventoryConnector;

public interface IInventoryConnectorReference {

    IInventoryConnector getConnectorRef();
}
