// Stand-in for the Fabric Transfer API's item storage lookup: the item storage of a block, asked with a side.
package net.fabricmc.fabric.api.transfer.v1.item;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;

public final class ItemStorage {
    public static final BlockApiLookup<Storage<ItemVariant>, Direction> SIDED = new BlockApiLookup<>();

    static {
        // Any block entity that is a vanilla Container has an item storage, unless a provider for its block answers first.
        SIDED.registerFallback((level, pos, state, blockEntity, side) ->
                blockEntity instanceof Container container ? InventoryStorage.of(container, side) : null);
    }

    private ItemStorage() {
    }
}
