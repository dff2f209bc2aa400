/*
 * Checks that data in older formats is read into the current one on a started server. The first
 * test writes a legacy block-filter file into a stopped world, restarts it, and pushes items into
 * the network to see the filter applied. It then restarts again to see the file renamed as
 * migrated. The second test parses a wireless terminal stack in the older NBT shape and reads its
 * bound position.
 */
package com.dalvovik.storage.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.Host;
import com.dalvovik.storage.components.WorldPos;
import com.dalvovik.storage.inventory.IInventoryAccess;
import com.dalvovik.storage.block.entity.InventoryConnectorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class MigrationTest {
    /**
     * FILTERED and OTHER are chests on either side of the connector; the legacy filter names
     * FILTERED's position.
     */
    static final BlockPos FILTERED = new BlockPos(0, 64, 0);
    static final BlockPos CONNECTOR = new BlockPos(1, 64, 0);
    static final BlockPos OTHER = new BlockPos(2, 64, 0);

    @TempDir
    Path gameDir;

    /**
     * Builds an item in the older NBT shape: a string "id", a byte "Count" of 1 and, when tag is
     * not null, a "tag" compound.
     */
    static CompoundTag legacyStack(String id, CompoundTag tag) {
        CompoundTag stack = new CompoundTag();
        stack.putString("id", id);
        stack.putByte("Count", (byte) 1);
        if (tag != null) stack.put("tag", tag);
        return stack;
    }

    @Test
    void aWorldsLegacyBlockFilterIsAppliedWhenItsChunkLoadsAndConfirmedOnTheNextRun() throws Exception {
        MinecraftServer server = Host.start(gameDir);
        Host.place(server, Items.CHEST, FILTERED);
        Host.place(server, Items.CHEST, OTHER);
        Host.place(server, Host.modItem("inventory_connector"), CONNECTOR);
        server.stopServer();
        // The entry holds the dimension and the x, y, z of FILTERED plus a stone filter under
        // data.filter; it goes into root.data.filters, written compressed to the world's data
        // folder while the server is stopped.
        CompoundTag entry = new CompoundTag();
        entry.putString("dim", "minecraft:overworld");
        entry.putInt("x", 0);
        entry.putInt("y", 64);
        entry.putInt("z", 0);
        CompoundTag data = new CompoundTag();
        data.put("filter", legacyStack("minecraft:stone", null));
        entry.put("data", data);
        ListTag filters = new ListTag();
        filters.add(entry);
        CompoundTag root = new CompoundTag();
        root.put("data", new CompoundTag());
        root.getCompound("data").put("filters", filters);
        Path file = gameDir.resolve("world/data/toms_storage_block_filters.dat");
        Files.createDirectories(file.getParent());
        NbtIo.writeCompressed(root, file);

        server = Host.start(gameDir);
        Host.tick(server, 40);
        IInventoryAccess network = ((InventoryConnectorBlockEntity) server.overworld().getBlockEntity(CONNECTOR)).getNetworkHandler();
        // Ten dirt and ten stone are pushed into the network: FILTERED takes none of the dirt but
        // all of the stone, which shows the filter was applied.
        network.pushStack(new ItemStack(Items.DIRT, 10));
        network.pushStack(new ItemStack(Items.STONE, 10));
        assertEquals(0, Host.count((Container) server.overworld().getBlockEntity(FILTERED), Items.DIRT));
        assertEquals(10, Host.count((Container) server.overworld().getBlockEntity(FILTERED), Items.STONE));
        server.stopServer();
        // After the run that applied the filter, the legacy file is still there; only the
        // following start and stop renames it with a .migrated suffix.
        assertTrue(Files.exists(file));

        Host.start(gameDir).stopServer();
        assertFalse(Files.exists(file));
        assertTrue(Files.exists(file.resolveSibling("toms_storage_block_filters.dat.migrated")));
    }

    @Test
    void aLegacyWirelessTerminalStackLoadsWithItsBinding() throws Exception {
        MinecraftServer server = Host.start(gameDir);
        CompoundTag tag = new CompoundTag();
        tag.putInt("BindX", 3);
        tag.putInt("BindY", 64);
        tag.putInt("BindZ", -2);
        tag.putString("BindDim", "minecraft:overworld");
        // parseOptional reads the legacy stack, and the Bind keys come out as the bound position
        // component with pos (3, 64, -2).
        ItemStack stack = ItemStack.parseOptional(server.registryAccess(), legacyStack("toms_storage:wireless_terminal", tag));
        assertTrue(stack.is(Content.wirelessTerminal.get()));
        WorldPos bound = stack.get(Content.boundPosComponent.get());
        assertEquals(new BlockPos(3, 64, -2), bound.pos());
        server.stopServer();
    }
}
