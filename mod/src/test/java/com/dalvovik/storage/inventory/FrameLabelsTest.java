/*
 * Checks item-frame labels on chests: a glow item frame on a chest marks which item the network
 * sends there, the client learns the label's status, and the label survives a save and reload.
 * Commands are run from the console with one tick after each, and the player's newest chat line
 * shows each label change. The test places two chests around a connector, frames one, fills the
 * frame by a player interaction, and then pushes items through the connector's merged handler to
 * see where they land. A second server started on the same game directory reloads the chunk, and
 * the same checks run against the reloaded frame.
 */
package com.dalvovik.storage.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.Host;
import com.dalvovik.storage.block.entity.InventoryConnectorBlockEntity;
import com.dalvovik.storage.client.FrameLabelsClient;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.decoration.GlowItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

class FrameLabelsTest {
    /**
     * The two chests lie west and east of the connector, which merges them into one network.
     */
    static final BlockPos WEST = new BlockPos(-1, 64, 0), CONNECTOR = new BlockPos(0, 64, 0), EAST = new BlockPos(1, 64, 0);
    // The labelled chest is east, after the unlabelled west one in scan order.
    static final BlockPos FRAME = new BlockPos(1, 64, -1);

    @TempDir
    Path gameDir;

    static void console(MinecraftServer server, String line) {
        // The tick lets the command's effects, such as a summon or a player interaction, be
        // processed before the caller reads the world.
        server.handleConsoleInput(line);
        Host.tick(server, 1);
    }

    static String last(ServerPlayer p) {
        // Text of the player's most recent chat message.
        return p.shownMessages.get(p.shownMessages.size() - 1).getString();
    }

    /** The statuses the client holds, as the server sent them. */
    @SuppressWarnings("unchecked")
    static Map<BlockPos, Integer> clientStatus() throws Exception {
        // The client keeps the statuses in a private static field, so reflection reads it and
        // get(null) needs no instance.
        Field f = FrameLabelsClient.class.getDeclaredField("status");
        f.setAccessible(true);
        return (Map<BlockPos, Integer>) f.get(null);
    }

    @Test
    void aGlowFrameLabelsItsChestForTheNetworkAndTheConfiguratorShowsIt() throws Exception {
        MinecraftServer server = Host.start(gameDir);
        ServerLevel level = server.overworld();
        ServerPlayer player = Host.player(server);
        Host.place(server, Items.CHEST, WEST);
        Host.place(server, Items.CHEST, EAST);
        Host.place(server, Host.modItem("inventory_connector"), CONNECTOR);
        console(server, "summon minecraft:glow_item_frame 1 64 -1 north");
        GlowItemFrame frame = level.getEntitiesOfClass(GlowItemFrame.class, new AABB(FRAME)).get(0);
        assertEquals(EAST, FrameLabels.anchorOf(frame));

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIRT, 5));
        // The configurator is held in the off hand while the main hand frames the dirt.
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Content.invConfig.get()));
        console(server, "player interact 1 64 -1");
        assertEquals(Items.DIRT, frame.getItem().getItem());
        // Framing takes one dirt from the main hand: 5 becomes 4.
        assertEquals(4, player.getMainHandItem().getCount());
        Host.tick(server, 40);

        IInventoryAccess network = ((InventoryConnectorBlockEntity) level.getBlockEntity(CONNECTOR)).getMergedHandler();
        assertTrue(network.pushStack(new ItemStack(Items.COBBLESTONE, 8)).isEmpty());
        // The labelled east chest takes the dirt and refuses cobblestone, so all 8 cobblestone go
        // west and all 8 dirt east.
        assertTrue(network.pushStack(new ItemStack(Items.DIRT, 8)).isEmpty());
        assertEquals(8, Host.count((Container) level.getBlockEntity(EAST), Items.DIRT));
        assertEquals(0, Host.count((Container) level.getBlockEntity(EAST), Items.COBBLESTONE));
        assertEquals(8, Host.count((Container) level.getBlockEntity(WEST), Items.COBBLESTONE));
        // The client's map holds CONNECTED for the east chest, as the server sent it.
        assertEquals(FrameLabels.CONNECTED, clientStatus().get(EAST));

        // Swap the label: knock the dirt out, then frame cobblestone.
        console(server, "player attack 1 64 -1");
        assertTrue(frame.getItem().isEmpty());
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(FRAME));
        // The attack knocks the dirt out of the frame as one dropped item.
        assertEquals(1, drops.size());
        Host.tick(server, 12);
        assertEquals("Label removed", last(player));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COBBLESTONE, 3));
        console(server, "player interact 1 64 -1");
        Host.tick(server, 12);
        // The message carries the item's translation key, not its display name.
        assertEquals("Label set: block.minecraft.cobblestone", last(player));
        Host.tick(server, 10);
        assertTrue(network.pushStack(new ItemStack(Items.COBBLESTONE, 2)).isEmpty());
        // With cobblestone as the new label the east chest takes it: 2 now, up from none.
        assertEquals(2, Host.count((Container) level.getBlockEntity(EAST), Items.COBBLESTONE));
        server.stopServer();

        // Saved with its chunk, loaded again and indexed again.
        server = Host.start(gameDir);
        level = server.overworld();
        Host.tick(server, 40);
        assertEquals(Items.COBBLESTONE, level.getEntitiesOfClass(GlowItemFrame.class, new AABB(FRAME)).get(0).getItem().getItem());
        network = ((InventoryConnectorBlockEntity) level.getBlockEntity(CONNECTOR)).getMergedHandler();
        assertTrue(network.pushStack(new ItemStack(Items.COBBLESTONE, 5)).isEmpty());
        // The chest had 2 cobblestone before the restart; 5 more make 7.
        assertEquals(7, Host.count((Container) level.getBlockEntity(EAST), Items.COBBLESTONE));
        // Here the status is read on the server with statusAt, not from the client's map.
        assertEquals(FrameLabels.CONNECTED, FrameLabels.statusAt(level, EAST));

        server.stopServer();
    }
}
