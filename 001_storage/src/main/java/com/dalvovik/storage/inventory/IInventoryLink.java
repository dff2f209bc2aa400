/*
 * Links to an inventory connector on a channel, and answers whether that link is reachable from a
 * given server world position within a maximum range.
 */
package com.dalvovik.storage.inventory;

import com.dalvovik.storage.block.entity.IInventoryConnector;

import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_3218;

public interface IInventoryLink {

    IInventoryConnector getConnector();

    boolean isAccessibleFrom(class_3218 accessWorld, class_2338 accessPos, int maxRange);

    UUID getChannel();
}
