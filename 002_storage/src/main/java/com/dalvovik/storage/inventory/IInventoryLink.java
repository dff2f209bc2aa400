/*
 * Describes a link: its IInventoryConnector, its UUID channel, and whether a world position within
 * a given diameter can reach it.
 */
package com.dalvovik.storage.inventory;

import com.dalvovik.storage.block.entity.IInventoryConnector;

import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_3218;

public interface IInventoryLink {

    IInventoryConnector getConnector();

    boolean isAccessibleFrom(class_3218 world, class_2338 vantagePoint, int diameter);

    UUID getChannel();

}
