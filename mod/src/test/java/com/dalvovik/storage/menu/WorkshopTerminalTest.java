package com.dalvovik.storage.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalvovik.storage.Host;
import com.dalvovik.storage.screen.WorkshopTerminalScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class WorkshopTerminalTest {
    static final BlockPos CHEST = new BlockPos(0, 64, 0);
    static final BlockPos CONNECTOR = new BlockPos(1, 64, 0);
    static final BlockPos TERMINAL = new BlockPos(1, 64, -1);

    @TempDir
    Path gameDir;

    /** A chest with the items on a connector, and a workshop terminal against it, opened. */
    static WorkshopTerminalScreen workshop(MinecraftServer server, ItemStack... items) {
        Host.place(server, Items.CHEST, CHEST);
        Container chest = (Container) server.overworld().getBlockEntity(CHEST);
        for (int i = 0; i < items.length; i++) chest.setItem(i, items[i]);
        Host.place(server, Host.modItem("inventory_connector"), CONNECTOR);
        Host.use(server, new ItemStack(Host.modItem("workshop_terminal")), CONNECTOR, Direction.NORTH);
        Host.tick(server, 20);
        Host.use(server, ItemStack.EMPTY, TERMINAL, Direction.UP);
        Host.tick(server, 5);
        return assertInstanceOf(WorkshopTerminalScreen.class, Minecraft.getInstance().screen);
    }

    static void click(WorkshopTerminalScreen screen, Slot slot, int button) {
        Minecraft.getInstance().clickScreen(screen.getGuiLeft() + slot.x + 1, screen.getGuiTop() + slot.y + 1, button);
    }

    static void clickCell(WorkshopTerminalScreen screen, int button) {
        Minecraft.getInstance().clickScreen(screen.getGuiLeft() + screen.slotStartX + 1, screen.getGuiTop() + screen.slotStartY + 1, button);
    }

    @Test
    void twoPlanksInTheGridMakeSticksTheGridRefillsAndClearsIntoTheNetwork() throws Exception {
        MinecraftServer server = Host.start(gameDir);
        ServerPlayer player = Host.player(server);
        WorkshopTerminalScreen screen = workshop(server, new ItemStack(Items.OAK_PLANKS, 10));
        Container chest = (Container) server.overworld().getBlockEntity(CHEST);
        var menu = screen.getMenu();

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

        click(screen, menu.slots.get(0), 0);
        Host.tick(server, 5);
        assertEquals(4, player.containerMenu.getCarried().getCount());
        assertEquals(6, Host.count(chest, Items.OAK_PLANKS));
        assertEquals(1, player.containerMenu.getSlot(1).getItem().getCount());
        assertEquals(1, player.containerMenu.getSlot(4).getItem().getCount());

        Minecraft.getInstance().gameMode.handleInventoryButtonClick(menu.containerId, 0);
        Host.tick(server, 5);
        assertEquals(8, Host.count(chest, Items.OAK_PLANKS));
        assertTrue(player.containerMenu.getSlot(1).getItem().isEmpty());
        server.stopServer();
    }
}
