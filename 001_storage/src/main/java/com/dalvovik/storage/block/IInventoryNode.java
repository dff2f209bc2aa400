package com.dalvovik.storage.block;

/**
 * Marker interface for blocks that represent a node in an InventoryCableNetwork.
 */
public interface IInventoryNode
{
}
