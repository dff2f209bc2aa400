/*
 * Declares what a link exposes: whether it is accessible from a level, position and index, its
 * channel UUID, and its connector block entity, which may be null.
 */
package com.dalvovik.storage.util;

import com.dalvovik.storage.tile.InventoryConnectorBlockEntity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

public interface IInventoryLink {
  boolean isAccessibleFrom(ServerLevel level, BlockPos pos, int index);

  UUID getChannel();

  @Nullable
  InventoryConnectorBlockEntity getLinkedNetwork();
}
