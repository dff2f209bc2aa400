/*
 * Drives the storage terminal's fluid tab through real client clicks against a running server.
 * fluidTab builds the setup shared by both tests: a water cauldron south of a fluid connector,
 * which sits south of an inventory connector carrying a terminal on its north face, then opens the
 * terminal and clicks the fluid tab. The first test moves a bucket in and out of the cauldron
 * through the tab; the second deposits and withdraws experience through the tab's side buttons
 * into an experience tank placed beside the fluid connector. Ticks are run after each click so the
 * server acts and the client screen refreshes.
 */
package com.dalvovik.storage.fluid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalvovik.storage.Host;
import com.dalvovik.storage.screen.StorageTerminalScreen;

import host.ExperienceTank;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

class TerminalFluidsTest {
    static final BlockPos CONNECTOR = new BlockPos(1, 64, 0);
    /**
     * Using the terminal item on the connector's north face places the terminal here, one block
     * north.
     */
    static final BlockPos TERMINAL = new BlockPos(1, 64, -1);
    static final BlockPos FLUID_CONNECTOR = new BlockPos(1, 64, 1);
    static final BlockPos CAULDRON = new BlockPos(1, 64, 2);

    @TempDir
    Path gameDir;

    /** A terminal on a connector beside a fluid connector with a water cauldron; the terminal opened, the fluid tab shown. */
    static StorageTerminalScreen fluidTab(MinecraftServer server) {
        // The cauldron is set before the fluid connector is placed so the connector finds it as a
        // tank.
        server.overworld().setBlockAndUpdate(CAULDRON, Blocks.WATER_CAULDRON.defaultBlockState());
        Host.place(server, Host.modItem("fluid_connector"), FLUID_CONNECTOR);
        Host.place(server, Host.modItem("inventory_connector"), CONNECTOR);
        Host.use(server, new ItemStack(Host.modItem("storage_terminal")), CONNECTOR, Direction.NORTH);
        Host.tick(server, 40);
        // An empty-hand use on the terminal's top opens it; the 20 ticks let the screen open on
        // the client.
        Host.use(server, ItemStack.EMPTY, TERMINAL, Direction.UP);
        Host.tick(server, 20);
        StorageTerminalScreen screen = assertInstanceOf(StorageTerminalScreen.class, Minecraft.getInstance().screen);
        // The fluids tab, right of the panel under the items tab.
        Minecraft.getInstance().clickScreen(screen.getGuiLeft() + 194 + 5, screen.getGuiTop() + 18 + 28 + 5, 0);
        // Offsets: 5 pixels into a tab whose top is 18 + 28 below the panel's top, so the click
        // must land on the fluid tab and switch the view.
        assertTrue(screen.fluidView.isActive());
        return screen;
    }

    @Test
    void theFluidTabListsWaterFillsABucketFromItAndEmptiesItBack() throws Exception {
        MinecraftServer server = Host.start(gameDir);
        ServerPlayer player = Host.player(server);
        // Slot 9 is the first inventory slot after the hotbar, so the bucket shows in the
        // terminal's player slots.
        player.getInventory().setItem(9, new ItemStack(Items.BUCKET));
        StorageTerminalScreen screen = fluidTab(server);
        assertEquals(1, screen.getMenu().fluidsClient.size());
        // A full water cauldron holds one bucket, which the list shows as 81000.
        assertEquals(81000L, screen.getMenu().fluidsClient.get(0).getValue());
        Minecraft client = Minecraft.getInstance();
        Slot bucket = screen.getMenu().slots.stream().filter(s -> s.getItem().is(Items.BUCKET)).findFirst().orElseThrow();
        // The slot click, 1 pixel inside the bucket's slot, picks the bucket onto the cursor.
        client.clickScreen(screen.getGuiLeft() + bucket.x + 1, screen.getGuiTop() + bucket.y + 1, 0);
        Host.tick(server, 2);
        // The first fluid cell, 1 pixel inside the grid's top-left corner.
        int cellX = screen.getGuiLeft() + screen.slotStartX + 1, cellY = screen.getGuiTop() + screen.slotStartY + 1;
        client.clickScreen(cellX, cellY, 0);
        Host.tick(server, 10);
        // Clicking the cell while holding an empty bucket fills it: the cursor holds a water
        // bucket, the cauldron turns into an empty one and the fluid list empties.
        assertTrue(player.containerMenu.getCarried().is(Items.WATER_BUCKET));
        assertEquals(Blocks.CAULDRON, server.overworld().getBlockState(CAULDRON).getBlock());
        assertTrue(screen.getMenu().fluidsClient.isEmpty());

        // Clicking the same cell with the water bucket pours it back into the network.
        client.clickScreen(cellX, cellY, 0);
        Host.tick(server, 10);
        assertTrue(player.containerMenu.getCarried().is(Items.BUCKET));
        assertEquals(Blocks.WATER_CAULDRON, server.overworld().getBlockState(CAULDRON).getBlock());
        server.stopServer();
    }

    @Test
    void xpGoesIntoAnExperienceTankOnTheNetworkAndComesBack() throws Exception {
        MinecraftServer server = Host.start(gameDir);
        ServerPlayer player = Host.player(server);
        // Next to the fluid connector at 1 64 1, so the tank joins the fluid network.
        BlockPos tankPos = new BlockPos(0, 64, 1);
        server.overworld().setBlockAndUpdate(tankPos, ExperienceTank.TANK.defaultBlockState());
        ExperienceTank.Tank tank = (ExperienceTank.Tank) server.overworld().getBlockEntity(tankPos);
        player.setExperienceLevels(10);
        StorageTerminalScreen screen = fluidTab(server);
        Minecraft client = Minecraft.getInstance();
        // The two experience buttons sit 18 pixels left of the panel, deposit at 149 and withdraw
        // at 167 down, each click 2 pixels inside.
        int x = screen.getGuiLeft() - 18 + 2, deposit = screen.getGuiTop() + 149 + 2, withdraw = screen.getGuiTop() + 167 + 2;

        assertTrue(client.clickScreen(x, deposit, 0));
        Host.tick(server, 10);
        // One deposit takes one level, 10 down to 9.
        assertEquals(9, player.experienceLevel);
        assertEquals(ExperienceTank.EXPERIENCE, tank.getFluid());
        // The tank holds the level's points times 1620: pointsForLevel(10) - pointsForLevel(9),
        // times 1620, equals its amount.
        assertEquals(XpMath.pointsForLevel(10) - XpMath.pointsForLevel(9), tank.getAmount() / 1620);

        assertTrue(client.clickScreen(x, withdraw, 0));
        Host.tick(server, 10);
        // Withdrawing returns that level and leaves the tank empty.
        assertEquals(10, player.experienceLevel);
        assertEquals(0, tank.getAmount());

        // With the tank empty the click is still handled, returning true, but neither the level
        // nor the tank changes.
        assertTrue(client.clickScreen(x, withdraw, 0));
        Host.tick(server, 10);
        assertEquals(10, player.experienceLevel);
        assertEquals(0, tank.getAmount());
        server.stopServer();
    }
}
