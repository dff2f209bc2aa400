/*
 * Checks the shulker dock from docking to dropping on a running server. A box of 64 stone is put
 * into the dock, seen through a comparator and an inventory connector beside it, taken back by
 * hand, docked again, carried over a restart and dropped when the dock is broken. The BOX
 * block-state property is read to tell whether a box is docked.
 */
package com.dalvovik.storage.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalvovik.storage.Host;
import com.dalvovik.storage.block.ShulkerDockBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.phys.AABB;

class ShulkerDockTest {
    /**
     * The comparator sits west of the dock and faces east toward it, and the connector sits east
     * of the dock.
     */
    static final BlockPos DOCK = new BlockPos(0, 64, 0);
    static final BlockPos CONNECTOR = new BlockPos(1, 64, 0);
    static final BlockPos COMPARATOR = new BlockPos(-1, 64, 0);

    @TempDir
    Path gameDir;

    static ItemStack boxOfStone() {
        ItemStack box = new ItemStack(Items.SHULKER_BOX);
        // Holds one stack of 64 stone in the box's container component.
        box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(new ItemStack(Items.STONE, 64))));
        return box;
    }

    static int stoneIn(ItemStack box) {
        ItemContainerContents c = box.get(DataComponents.CONTAINER);
        // A box without the component counts as 0; otherwise stone is summed over every non-empty
        // stack.
        return c == null ? 0 : c.nonEmptyStream().filter(s -> s.is(Items.STONE)).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void aDockedBoxIsAnInventoryComesBackOutSurvivesARestartAndDropsWithTheDock() throws Exception {
        MinecraftServer server = Host.start(gameDir);
        ServerPlayer player = Host.player(server);
        Host.place(server, Host.modItem("shulker_dock"), DOCK);
        server.overworld().setBlockAndUpdate(COMPARATOR, Blocks.COMPARATOR.defaultBlockState().setValue(ComparatorBlock.FACING, Direction.EAST));
        Host.place(server, Host.modItem("inventory_connector"), CONNECTOR);
        // Using the box on the dock's top face docks it and empties the hand. The connector is
        // then expected to see all 27 box slots and 64 stone, and the comparator a non-zero
        // signal.
        Host.use(server, boxOfStone(), DOCK, Direction.UP);
        Host.tick(server, 40);
        assertTrue(player.getMainHandItem().isEmpty());
        assertEquals(ShulkerDockBlock.Box.PLAIN, server.overworld().getBlockState(DOCK).getValue(ShulkerDockBlock.BOX));
        assertTrue(((ComparatorBlock) Blocks.COMPARATOR).getOutputSignal(server.overworld(), COMPARATOR, server.overworld().getBlockState(COMPARATOR)) > 0);
        InventoryConnectorBlockEntity connector = (InventoryConnectorBlockEntity) server.overworld().getBlockEntity(CONNECTOR);
        assertEquals(27, connector.getNetworkHandler().getSlotCount());
        assertEquals(64, connector.getNetworkHandler().tracker().countItems(new com.dalvovik.storage.inventory.StoredItemStack(new ItemStack(Items.STONE))));

        // Dirt is no box: the dock keeps its box (the dirt is placed on top, as any block would be).
        Host.use(server, new ItemStack(Items.DIRT), DOCK, Direction.UP);
        assertEquals(ShulkerDockBlock.Box.PLAIN, server.overworld().getBlockState(DOCK).getValue(ShulkerDockBlock.BOX));
        // A bare-hand use takes the box back with its contents, and BOX returns to NONE.
        Host.use(server, ItemStack.EMPTY, DOCK, Direction.UP);
        assertTrue(player.getMainHandItem().is(Items.SHULKER_BOX));
        assertEquals(64, stoneIn(player.getMainHandItem()));
        assertEquals(ShulkerDockBlock.Box.NONE, server.overworld().getBlockState(DOCK).getValue(ShulkerDockBlock.BOX));

        // Docking the box again before stopping makes the restart show whether the docked state
        // was saved.
        Host.use(server, player.getMainHandItem(), DOCK, Direction.UP);
        server.stopServer();
        server = Host.start(gameDir);
        assertNotEquals(ShulkerDockBlock.Box.NONE, server.overworld().getBlockState(DOCK).getValue(ShulkerDockBlock.BOX));
        // Breaking the dock as the player is expected to drop the box, with its 64 stone, within
        // one block of the dock.
        Host.player(server).gameMode.destroyBlock(DOCK);
        List<ItemEntity> drops = server.overworld().getEntitiesOfClass(ItemEntity.class, new AABB(DOCK).inflate(1));
        assertEquals(64, drops.stream().filter(e -> e.getItem().is(Items.SHULKER_BOX)).mapToInt(e -> stoneIn(e.getItem())).sum());
        server.stopServer();
    }
}
