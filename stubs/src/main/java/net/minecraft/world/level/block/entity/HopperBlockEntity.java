// Stand-in for Minecraft's hopper block entity: 5 slots; after a move it waits 8 ticks, then pushes one item into
// the block below and pulls one from the block above, both through the item storage lookup.
package net.minecraft.world.level.block.entity;

import net.fabricmc.fabric.api.transfer.v1.item.InventoryStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class HopperBlockEntity extends BaseContainerBlockEntity {
    private int cooldownTime;

    public HopperBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.HOPPER, pos, state, 5);
    }

    public static void pushItemsTick(Level level, BlockPos pos, BlockState state, HopperBlockEntity hopper) {
        if (--hopper.cooldownTime > 0) return;
        hopper.cooldownTime = 0;
        Storage<ItemVariant> own = InventoryStorage.of(hopper, Direction.UP);
        Storage<ItemVariant> below = ItemStorage.SIDED.find(level, pos.below(), Direction.UP);
        Storage<ItemVariant> above = ItemStorage.SIDED.find(level, pos.above(), Direction.DOWN);
        boolean moved = below != null && StorageUtil.move(own, below, v -> true, 1, null) > 0;
        moved |= above != null && StorageUtil.move(above, own, v -> true, 1, null) > 0;
        if (moved) hopper.cooldownTime = 8;
    }
}
