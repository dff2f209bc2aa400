/*
 * Checks how an inventory connector merges the containers beside it into one network: counts of
 * inventories, slots and items, a broken barrel dropping out, and a per-block filter that is saved
 * with the world, limits what its barrel accepts and drops its item when the barrel is broken.
 * twoBarrelsAndAConnector builds the shared setup, barrels west and east of a connector with 10
 * stone in the west one, and waits 40 ticks for the connector to scan. networkAt builds a fresh
 * NetworkInventory at a position, so each call reads the network as the world stands then.
 */
package com.dalvovik.storage.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalvovik.storage.Host;
import com.dalvovik.storage.block.entity.InventoryConnectorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

class StorageNetworkTest {
    static final BlockPos BARREL_A = new BlockPos(0, 64, 0);
    static final BlockPos CONNECTOR = new BlockPos(1, 64, 0);
    static final BlockPos BARREL_B = new BlockPos(2, 64, 0);

    @TempDir
    Path gameDir;

    static IInventoryAccess networkAt(ServerLevel level, BlockPos pos) {
        NetworkInventory inv = new NetworkInventory();
        // Loaded at pos facing up with null as the last argument, then asked for its access at the
        // same position.
        inv.onLoad(level, pos, Direction.UP, null);
        return inv.getAccess(level, pos);
    }

    static MinecraftServer twoBarrelsAndAConnector(Path gameDir) throws Exception {
        MinecraftServer server = Host.start(gameDir);
        Host.place(server, Items.BARREL, BARREL_A);
        Host.place(server, Items.BARREL, BARREL_B);
        ((Container) server.overworld().getBlockEntity(BARREL_A)).setItem(0, new ItemStack(Items.STONE, 10));
        Host.place(server, Host.modItem("inventory_connector"), CONNECTOR);
        Host.tick(server, 40);
        return server;
    }

    @Test
    void theConnectorMergesTheBarrelsAroundItAndDropsABrokenOne() throws Exception {
        MinecraftServer server = twoBarrelsAndAConnector(gameDir);
        ServerLevel level = server.overworld();
        InventoryConnectorBlockEntity connector = (InventoryConnectorBlockEntity) level.getBlockEntity(CONNECTOR);
        assertEquals(2, connector.getInventoryCount());
        assertEquals(54, connector.getSlotCount());
        // Two barrels of 27 slots give 54; the only stone is A's 10.
        assertEquals(10, networkAt(level, CONNECTOR).tracker().countItems(new StoredItemStack(new ItemStack(Items.STONE))));

        assertTrue(Host.player(server).gameMode.destroyBlock(BARREL_A));
        Host.tick(server, 10);
        assertEquals(1, connector.getInventoryCount());
        // Once barrel A is gone its stone leaves the network, so the count drops from 10 to 0.
        assertEquals(0, networkAt(level, CONNECTOR).tracker().countItems(new StoredItemStack(new ItemStack(Items.STONE))));
        server.stopServer();
    }

    @Test
    void aBlockFilterIsSavedKeepsOtherItemsOutAndDropsItsItemWhenRemoved() throws Exception {
        MinecraftServer server = twoBarrelsAndAConnector(gameDir);
        // true creates the filter on barrel B; the server is stopped straight after so the
        // filter's stone is saved with the world.
        PlatformInventoryAccess.getBlockFilter(server.overworld().getBlockEntity(BARREL_B), true)
                .filter.setItem(0, new ItemStack(Items.STONE));
        server.stopServer();

        server = Host.start(gameDir);
        ServerLevel level = server.overworld();
        Host.tick(server, 40);
        // Called with false this time; the assert shows the saved filter came back on reload.
        BlockFilter filter = PlatformInventoryAccess.getBlockFilter(level.getBlockEntity(BARREL_B), false);
        assertEquals(Items.STONE, filter.filter.getItem(0).getItem());
        // With barrel A full, only the filtered barrel B has room: it takes stone and refuses dirt.
        Container a = (Container) level.getBlockEntity(BARREL_A);
        for (int i = 1; i < 27; i++) a.setItem(i, new ItemStack(Items.CHEST, 64));
        // All 27 slots of A hold 64 chests, slot 0 last, replacing the 10 stone.
        a.setItem(0, new ItemStack(Items.CHEST, 64));
        IInventoryAccess network = networkAt(level, CONNECTOR);
        // A full and B filtered to stone, none of the 16 dirt fits, so all 16 come back.
        assertEquals(16, network.pushStack(new ItemStack(Items.DIRT, 16)).getCount());
        assertTrue(network.pushStack(new ItemStack(Items.STONE, 16)).isEmpty());
        assertEquals(16, ((Container) level.getBlockEntity(BARREL_B)).getItem(0).getCount());

        // Broken, the barrel drops its 16 stone and its filter's one.
        Host.player(server).gameMode.destroyBlock(BARREL_B);
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(BARREL_B));
        // 16 stone stored in the barrel plus the 1 in its filter make 17 dropped.
        assertEquals(17, drops.stream().filter(e -> e.getItem().is(Items.STONE)).mapToInt(e -> e.getItem().getCount()).sum());
        server.stopServer();
    }
}
