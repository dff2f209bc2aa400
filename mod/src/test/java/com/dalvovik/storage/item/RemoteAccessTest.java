/*
 * Checks items that reach a storage network from afar: a wireless terminal bound to a placed
 * terminal, its advanced form's restock, pick-block from the network, and the client keys that
 * open the terminal and outline the network's inventories. network builds the shared setup, two
 * chests on a connector with a terminal on its east face, with 5 cobblestone and 100 stone in the
 * first chest, then binds the named item by using it on the terminal while sneaking. useInAir
 * moves the player along x and uses the held item without a target block, which is how range and
 * claims are tested. The two outlines helpers read the client's drawn outline boxes and test
 * whether one is a single-block box around a given position.
 */
package com.dalvovik.storage.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalvovik.storage.Host;
import com.dalvovik.storage.StorageModClient;
import com.dalvovik.storage.client.CustomRenderTypes;
import com.dalvovik.storage.menu.StorageTerminalMenu;
import com.dalvovik.storage.screen.StorageTerminalScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import xaero.pac.common.server.api.OpenPACServerAPI;

class RemoteAccessTest {
    static final BlockPos CHEST = new BlockPos(0, 64, 0);
    /**
     * One block south of the connector, so it joins the network alongside CHEST.
     */
    static final BlockPos CHEST_2 = new BlockPos(1, 64, 1);
    static final BlockPos CONNECTOR = new BlockPos(1, 64, 0);
    /**
     * Using the terminal item on the connector's east face places the terminal here.
     */
    static final BlockPos TERMINAL = new BlockPos(2, 64, 0);

    @TempDir
    Path gameDir;

    /** Two chests (5 cobblestone, 100 stone) on a connector with a terminal; the player holds the item, bound to it. */
    static MinecraftServer network(Path gameDir, String terminalItem) throws Exception {
        MinecraftServer server = Host.start(gameDir);
        Host.place(server, Items.CHEST, CHEST);
        Host.place(server, Items.CHEST, CHEST_2);
        Container chest = (Container) server.overworld().getBlockEntity(CHEST);
        chest.setItem(0, new ItemStack(Items.COBBLESTONE, 5));
        chest.setItem(1, new ItemStack(Items.STONE, 64));
        // 64 + 36 puts 100 stone in the network across two slots.
        chest.setItem(2, new ItemStack(Items.STONE, 36));
        Host.place(server, Host.modItem("inventory_connector"), CONNECTOR);
        Host.use(server, new ItemStack(Host.modItem("storage_terminal")), CONNECTOR, Direction.EAST);
        ServerPlayer player = Host.player(server);
        // Sneaking while using the item on the terminal binds it; sneaking is released again so
        // later uses are not sneaking.
        player.setShiftKeyDown(true);
        Host.use(server, new ItemStack(Host.modItem(terminalItem)), TERMINAL, Direction.UP);
        player.setShiftKeyDown(false);
        Host.tick(server, 20);
        return server;
    }

    static String lastMessage(net.minecraft.world.entity.player.Player player) {
        return player.shownMessages.get(player.shownMessages.size() - 1).getString();
    }

    /** The player, moved to x, uses the held item in the air. */
    static void useInAir(MinecraftServer server, double x) {
        ServerPlayer player = Host.player(server);
        // Only x changes; y 65 and z 0.5 stand the player on the row of the network.
        player.setPos(x, 65, 0.5);
        player.gameMode.useItem(player, player.serverLevel(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    static List<AABB> outlines() {
        // Boxes the client drew with the no-depth line type.
        return Minecraft.getInstance().renderBuffers().bufferSource().drawn(CustomRenderTypes.linesNoDepth());
    }

    static boolean outlines(AABB box, BlockPos pos) {
        // The box must hold the block's center and be under 1.01 wide, so a box spanning several
        // blocks doesn't count as this block's outline.
        return box.contains(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) && box.maxX - box.minX < 1.01;
    }

    @Test
    void aBoundWirelessTerminalOpensInRangeAndIsRefusedFarAwayOrInAClaim() throws Exception {
        MinecraftServer server = network(gameDir, "wireless_terminal");
        ServerPlayer player = Host.player(server);
        assertEquals("Terminal bound", lastMessage(player));

        // At x 22.5 the player is about 20 blocks from the terminal at x 2, close enough to open
        // it.
        useInAir(server, 22.5);
        Host.tick(server, 5);
        assertInstanceOf(StorageTerminalMenu.class, player.containerMenu);
        StorageTerminalScreen screen = assertInstanceOf(StorageTerminalScreen.class, Minecraft.getInstance().screen);
        // The client's item list shows the chest's 5 cobblestone, so the opened terminal is the
        // bound network.
        assertTrue(screen.getMenu().itemListClient.stream().anyMatch(s -> s.getStack().is(Items.COBBLESTONE) && s.getQuantity() == 5));
        player.closeContainer();
        Host.tick(server, 2);

        // At x 302.5, about 300 blocks out, opening is refused and no menu is opened.
        useInAir(server, 302.5);
        assertEquals("The bound terminal is out of range", lastMessage(player));
        assertEquals(player.inventoryMenu, player.containerMenu);

        // A claim at the terminal refuses the player even at the distance that worked above.
        OpenPACServerAPI.get(server).claim(server.overworld(), TERMINAL);
        useInAir(server, 22.5);
        assertEquals("A claim stops you here", lastMessage(player));
        assertEquals(player.inventoryMenu, player.containerMenu);
        server.stopServer();
    }

    @Test
    void restockTopsUpTheHeldBlocksWhileTheKeyHasItOn() throws Exception {
        MinecraftServer server = network(gameDir, "adv_wireless_terminal");
        ServerPlayer player = Host.player(server);
        // The wireless item moves to hotbar slot 8 so the main hand can hold the 5 stone to be
        // topped up.
        player.getInventory().setItem(8, player.getMainHandItem());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE, 5));
        StorageModClient.toggleRestock.press();
        Host.tick(server, 25);
        assertEquals("Restock on", lastMessage(player));
        // With restock on, the 5 stone are filled up to 64 from the network's 100.
        assertEquals(64, player.getMainHandItem().getCount());

        StorageModClient.toggleRestock.press();
        Host.tick(server, 3);
        assertEquals("Restock off", lastMessage(player));
        player.getMainHandItem().setCount(5);
        Host.tick(server, 25);
        // With restock off, the lowered stack stays at 5 through the same wait.
        assertEquals(5, player.getMainHandItem().getCount());
        server.stopServer();
    }

    @Test
    void pickBlockOnABlockThePlayerLacksTakesItFromTheNetwork() throws Exception {
        MinecraftServer server = network(gameDir, "wireless_terminal");
        ServerPlayer player = Host.player(server);
        BlockPos stone = new BlockPos(0, 64, 2);
        server.overworld().setBlockAndUpdate(stone, Blocks.STONE.defaultBlockState());
        Minecraft client = Minecraft.getInstance();
        // The client's target is set directly to the stone block so pickBlock acts on it.
        client.hitResult = new BlockHitResult(Vec3.atCenterOf(stone), Direction.UP, stone, false);
        client.pickBlock();
        Host.tick(server, 3);
        assertEquals(1, player.getInventory().selected);
        // Both the server and client players select hotbar slot 1, where the picked stone goes.
        assertEquals(1, client.player.getInventory().selected);
        assertTrue(player.getMainHandItem().is(Items.STONE));
        assertEquals(64, player.getMainHandItem().getCount());
        // The full stack of 64 came from the chest's 100 stone, leaving 36.
        assertEquals(36, Host.count((Container) server.overworld().getBlockEntity(CHEST), Items.STONE));
        server.stopServer();
    }

    @Test
    void theKeyOpensTheTerminalWhereLocateOutlinesTheChestHoldingTheItemAndTheHighlightKeyTheNetworksInventories() throws Exception {
        MinecraftServer server = network(gameDir, "wireless_terminal");
        StorageModClient.openTerminal.press();
        Host.tick(server, 5);
        StorageTerminalScreen screen = assertInstanceOf(StorageTerminalScreen.class, Minecraft.getInstance().screen);
        screen.searchField.setFocused(true);
        "cobble".chars().forEach(c -> screen.charTyped((char) c, 0));
        Screen.altDown = true;
        // Alt held while the first cell is clicked locates the item: the screen closes and one
        // outline is drawn around CHEST, its only holder.
        screen.mouseClicked(screen.getGuiLeft() + screen.slotStartX + 1, screen.getGuiTop() + screen.slotStartY + 1, 0);
        Screen.altDown = false;
        Host.tick(server, 3);
        assertEquals(null, Minecraft.getInstance().screen);
        assertEquals(1, outlines().size());
        assertTrue(outlines(outlines().get(0), CHEST), outlines().toString());

        // The bound wireless terminal is in the hand; the server's and the client's cooldowns pass.
        Host.tick(server, 25);
        Thread.sleep(1000);
        StorageModClient.highlightNetwork.press();
        Host.tick(server, 3);
        // Both chests are outlined, and one box is around CHEST_2.
        assertEquals("The network has 2 inventories", lastMessage(Minecraft.getInstance().player));
        assertEquals(2, outlines().size());
        assertTrue(outlines().stream().anyMatch(b -> outlines(b, CHEST_2)), outlines().toString());
        server.stopServer();
    }
}
