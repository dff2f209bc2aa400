/*
 * Empty marker interface that tags a block as an inventory node.
 */
package com.dalvovik.storage.block;

public interface IInventoryNode {
}
