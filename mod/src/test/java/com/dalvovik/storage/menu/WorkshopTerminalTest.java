/*
 * Tests a workshop terminal on a started server by clicking through its client screen as a player
 * would. workshop builds a chest of given items on a connector, places the terminal on the
 * connector's north face and opens it. put moves a stack from the player's inventory into a chosen
 * slot, and mode seats an upgrade in its socket and switches to that tab. The tests then check
 * crafting with refill and clearing into the network, the anvil, stonecutter and enchanting tabs,
 * and what comes back when an upgrade is removed.
 */
package com.dalvovik.storage.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalvovik.storage.Host;
import com.dalvovik.storage.menu.workshop.EnchantingArea;
import com.dalvovik.storage.menu.workshop.WorkshopMode;
import com.dalvovik.storage.screen.WorkshopTerminalScreen;

import host.ExperienceTank;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.inventory.StonecutterMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class WorkshopTerminalTest {
    static final BlockPos CHEST = new BlockPos(0, 64, 0);
    static final BlockPos CONNECTOR = new BlockPos(1, 64, 0);
    /**
     * TERMINAL is the cell north of the connector, where the terminal lands when used on the
     * connector's north face in workshop.
     */
    static final BlockPos TERMINAL = new BlockPos(1, 64, -1);

    @TempDir
    Path gameDir;

    /** A chest with the items on a connector, and a workshop terminal against it, opened. */
    static WorkshopTerminalScreen workshop(MinecraftServer server, ItemStack... items) {
        Host.place(server, Items.CHEST, CHEST);
        Container chest = (Container) server.overworld().getBlockEntity(CHEST);
        // Items fill chest slots 0, 1, ... in order; with no items the chest stays empty, as the
        // anvil, stonecutter and enchanting tests use it.
        for (int i = 0; i < items.length; i++) chest.setItem(i, items[i]);
        Host.place(server, Host.modItem("inventory_connector"), CONNECTOR);
        Host.use(server, new ItemStack(Host.modItem("workshop_terminal")), CONNECTOR, Direction.NORTH);
        Host.tick(server, 20);
        // The terminal is opened with an empty hand on its top face, and the returned screen is
        // the client's current one.
        Host.use(server, ItemStack.EMPTY, TERMINAL, Direction.UP);
        Host.tick(server, 5);
        return assertInstanceOf(WorkshopTerminalScreen.class, Minecraft.getInstance().screen);
    }

    static void click(WorkshopTerminalScreen screen, Slot slot, int button) {
        // Clicks go through the client at a point one pixel inside the slot, as a mouse would.
        Minecraft.getInstance().clickScreen(screen.getGuiLeft() + slot.x + 1, screen.getGuiTop() + slot.y + 1, button);
    }

    static void clickCell(WorkshopTerminalScreen screen, int button) {
        // Clicks the first cell of the network grid, again one pixel inside.
        Minecraft.getInstance().clickScreen(screen.getGuiLeft() + screen.slotStartX + 1, screen.getGuiTop() + screen.slotStartY + 1, button);
    }

    @Test
    void twoPlanksInTheGridMakeSticksTheGridRefillsAndClearsIntoTheNetwork() throws Exception {
        MinecraftServer server = Host.start(gameDir);
        ServerPlayer player = Host.player(server);
        WorkshopTerminalScreen screen = workshop(server, new ItemStack(Items.OAK_PLANKS, 10));
        Container chest = (Container) server.overworld().getBlockEntity(CHEST);
        var menu = screen.getMenu();

        // The first cell holds the 10 planks and a left click picks up all of them. Right clicks
        // on grid slots 1 and 4 drop one each, leaving 8 carried, and clicking the cell puts those
        // 8 back, so the chest holds 8 and result slot 0 shows 4 sticks.
        clickCell(screen, 0);
        Host.tick(server, 2);
        assertEquals(10, player.containerMenu.getCarried().getCount());
        click(screen, menu.slots.get(1), 1);
        click(screen, menu.slots.get(4), 1);
        clickCell(screen, 0);
        Host.tick(server, 5);
        assertTrue(player.containerMenu.getCarried().isEmpty());
        assertEquals(8, Host.count(chest, Items.OAK_PLANKS));
        assertTrue(player.containerMenu.getSlot(0).getItem().is(Items.STICK));
        assertEquals(4, player.containerMenu.getSlot(0).getItem().getCount());

        // Taking the 4 sticks uses one plank from each grid slot; the grid is refilled from the
        // network, so the chest drops from 8 to 6 while slots 1 and 4 still hold 1 each.
        click(screen, menu.slots.get(0), 0);
        Host.tick(server, 5);
        assertEquals(4, player.containerMenu.getCarried().getCount());
        assertEquals(6, Host.count(chest, Items.OAK_PLANKS));
        assertEquals(1, player.containerMenu.getSlot(1).getItem().getCount());
        assertEquals(1, player.containerMenu.getSlot(4).getItem().getCount());

        // Menu button 0 clears the grid, and its 2 planks go back, bringing the chest to 8 again.
        Minecraft.getInstance().gameMode.handleInventoryButtonClick(menu.containerId, 0);
        Host.tick(server, 5);
        assertEquals(8, Host.count(chest, Items.OAK_PLANKS));
        assertTrue(player.containerMenu.getSlot(1).getItem().isEmpty());

        // The carried sticks go into the network; then a shift-click on the result with room for 2 of
        // the 4 sticks made: the other 2 drop at the player's feet.
        for (int i = 0; i < 36; i++) player.getInventory().setItem(i, i == 0 ? new ItemStack(Items.STICK, 62) : new ItemStack(Items.DIRT, 64));
        // Inventory slot 0 holds 62 sticks and every other of the 36 slots is full of dirt, so
        // only 2 more sticks fit. The first cell click stores the carried sticks, the second picks
        // up the first cell's stack, the right clicks below spread it over slots 1 and 4, and the
        // third cell click stores the rest.
        clickCell(screen, 0);
        Host.tick(server, 2);
        clickCell(screen, 0);
        Host.tick(server, 2);
        click(screen, menu.slots.get(1), 1);
        click(screen, menu.slots.get(4), 1);
        clickCell(screen, 0);
        Host.tick(server, 5);
        // The shift-click moves the result into the inventory: slot 0 reaches 64, and the 2 sticks
        // without room are counted as item entities within 2 blocks of the player.
        Screen.shiftDown = true;
        click(screen, menu.slots.get(0), 0);
        Screen.shiftDown = false;
        Host.tick(server, 5);
        assertEquals(64, player.getInventory().getItem(0).getCount());
        var dropped = server.overworld().getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(2));
        assertEquals(2, dropped.stream().filter(e -> e.getItem().is(Items.STICK)).mapToInt(e -> e.getItem().getCount()).sum());
        server.stopServer();
    }

    /** The player's stack goes into the slot: picked up from the inventory and put down, as a player does. */
    static void put(MinecraftServer server, WorkshopTerminalScreen screen, ItemStack stack, Slot target) {
        // Inventory slot 35 is the source; its menu slot is found by container and container slot
        // on the client player's inventory, since the clicks come from the client.
        ServerPlayer player = Host.player(server);
        player.getInventory().setItem(35, stack);
        Host.tick(server, 2);
        Slot own = screen.getMenu().slots.stream().filter(s -> s.container == Minecraft.getInstance().player.getInventory() && s.getContainerSlot() == 35).findFirst().orElseThrow();
        // One left click picks the stack up and the next sets it into target.
        click(screen, own, 0);
        click(screen, target, 0);
        Host.tick(server, 2);
    }

    /** The upgrade goes into its socket and the mode's tab is chosen. */
    static void mode(MinecraftServer server, WorkshopTerminalScreen screen, WorkshopMode mode, ItemStack upgrade) {
        // The socket index is UPGRADE_START plus the mode's upgradeSlot, and the tab button id is
        // MODE_BUTTON plus the mode's ordinal; the switch is then checked on the server player's
        // menu.
        put(server, screen, upgrade, screen.getMenu().slots.get(WorkshopTerminalMenu.UPGRADE_START + mode.upgradeSlot()));
        Minecraft.getInstance().gameMode.handleInventoryButtonClick(screen.getMenu().containerId, WorkshopTerminalMenu.MODE_BUTTON + mode.ordinal());
        Host.tick(server, 2);
        assertEquals(mode, ((WorkshopTerminalMenu) Host.player(server).containerMenu).getMode());
    }

    @Test
    void theAnvilTabRenamesASwordAndTakingTheAnvilOutReturnsItsItems() throws Exception {
        MinecraftServer server = Host.start(gameDir);
        ServerPlayer player = Host.player(server);
        // Five levels pay for the rename; the check below only needs the level to fall.
        player.setExperienceLevels(5);
        WorkshopTerminalScreen screen = workshop(server);
        WorkshopTerminalMenu menu = (WorkshopTerminalMenu) screen.getMenu();
        mode(server, screen, WorkshopMode.ANVIL, new ItemStack(Items.ANVIL));
        var anvil = menu.getArea(WorkshopMode.ANVIL).slots;
        put(server, screen, new ItemStack(Items.DIAMOND_SWORD), anvil.get(0));
        CompoundTag name = new CompoundTag();
        // The new name is sent as a message under the ANVIL_NAME key, after which anvil slot 2
        // holds the renamed sword.
        name.putString(WorkshopTerminalMenu.ANVIL_NAME, "Blade");
        menu.sendMessage(name);
        Host.tick(server, 2);
        click(screen, anvil.get(2), 0);
        Host.tick(server, 2);
        assertEquals("Blade", player.containerMenu.getCarried().getHoverName().getString());
        assertTrue(player.experienceLevel < 5);

        // The carried sword goes back into anvil slot 0, leaving the hand empty, so the next click
        // on the first upgrade socket picks up the anvil. Removing it switches the mode to
        // CRAFTING and sends the sword from the anvil into the network's chest.
        click(screen, anvil.get(0), 0);
        click(screen, menu.slots.get(WorkshopTerminalMenu.UPGRADE_START), 0);
        Host.tick(server, 2);
        assertTrue(player.containerMenu.getCarried().is(Items.ANVIL));
        assertEquals(WorkshopMode.CRAFTING, ((WorkshopTerminalMenu) player.containerMenu).getMode());
        assertEquals(1, Host.count((Container) server.overworld().getBlockEntity(CHEST), Items.DIAMOND_SWORD));
        server.stopServer();
    }

    @Test
    void theStonecutterTabOffersStonesChoicesAndMakesThePickedOne() throws Exception {
        MinecraftServer server = Host.start(gameDir);
        ServerPlayer player = Host.player(server);
        WorkshopTerminalScreen screen = workshop(server);
        WorkshopTerminalMenu menu = (WorkshopTerminalMenu) screen.getMenu();
        mode(server, screen, WorkshopMode.STONECUTTER, new ItemStack(Items.STONECUTTER));
        var cutter = menu.getArea(WorkshopMode.STONECUTTER).slots;
        // Stone offers exactly 3 recipes; the loop finds the index of the slab recipe, and its
        // button id is AREA_BUTTON plus that index.
        put(server, screen, new ItemStack(Items.STONE, 4), cutter.get(0));
        StonecutterMenu vanilla = (StonecutterMenu) ((WorkshopTerminalMenu) player.containerMenu).getArea(WorkshopMode.STONECUTTER).vanilla();
        assertEquals(3, vanilla.getNumRecipes());
        int slab = 0;
        while (!vanilla.getRecipes().get(slab).value().getResultItem(server.registryAccess()).is(Items.STONE_SLAB)) slab++;
        Minecraft.getInstance().gameMode.handleInventoryButtonClick(menu.containerId, WorkshopTerminalMenu.AREA_BUTTON + slab);
        Host.tick(server, 2);
        // Taking from cutter slot 1 gives the picked recipe's output, checked as 2 slabs.
        click(screen, cutter.get(1), 0);
        Host.tick(server, 2);
        assertTrue(player.containerMenu.getCarried().is(Items.STONE_SLAB));
        assertEquals(2, player.containerMenu.getCarried().getCount());
        server.stopServer();
    }

    @Test
    void enchantingPaysFromTheNetworksExperienceWithCompressedBookshelvesInTheShelfSlot() throws Exception {
        MinecraftServer server = Host.start(gameDir);
        ServerPlayer player = Host.player(server);
        BlockPos tankPos = new BlockPos(1, 64, 2);
        // The tank sits beside the fluid connector at (1, 64, 1); full is 800 * 1620 = 1,296,000
        // units, inserted and committed in one outer transaction.
        server.overworld().setBlockAndUpdate(tankPos, ExperienceTank.TANK.defaultBlockState());
        ExperienceTank.Tank tank = (ExperienceTank.Tank) server.overworld().getBlockEntity(tankPos);
        long full = 800 * 1620L;
        try (Transaction t = Transaction.openOuter()) {
            tank.storage.insert(FluidVariant.of(ExperienceTank.EXPERIENCE, DataComponentPatch.EMPTY), full, t);
            t.commit();
        }
        Host.place(server, Host.modItem("fluid_connector"), new BlockPos(1, 64, 1));
        WorkshopTerminalScreen screen = workshop(server);
        WorkshopTerminalMenu menu = (WorkshopTerminalMenu) screen.getMenu();
        mode(server, screen, WorkshopMode.ENCHANTING, new ItemStack(Items.ENCHANTING_TABLE));
        var table = menu.getArea(WorkshopMode.ENCHANTING).slots;
        // Slot 2 takes 15 compressed bookshelves, slot 1 takes 3 lapis and slot 0 takes the sword;
        // the area button with offset 0 then picks the first enchantment option.
        put(server, screen, new ItemStack(Host.modItem("compressed_bookshelf"), 15), table.get(2));
        put(server, screen, new ItemStack(Items.LAPIS_LAZULI, 3), table.get(1));
        put(server, screen, new ItemStack(Items.DIAMOND_SWORD), table.get(0));
        Host.tick(server, 5);
        Minecraft.getInstance().gameMode.handleInventoryButtonClick(menu.containerId, WorkshopTerminalMenu.AREA_BUTTON);
        Host.tick(server, 5);
                assertTrue(((EnchantingArea) ((WorkshopTerminalMenu) player.containerMenu).getArea(WorkshopMode.ENCHANTING)).getMenu().getSlot(0).getItem().isEnchanted());
        // The player has 0 levels before and after, so the cost shows only as a drop in the tank
        // below full.
        assertTrue(tank.getAmount() < full);
        assertEquals(0, player.experienceLevel);
        server.stopServer();
    }
}
