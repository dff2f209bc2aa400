/*
 * Runs the storage terminal's tidy button on a started server with two chests on one connector. It
 * clicks the button, then checks that the cobblestone is gathered into one chest and that the menu
 * reports a cooldown. It then sends start requests straight to the menu and reads the refusals
 * shown to the player. The first refusal comes during the cooldown and the second after tidying is
 * turned off in the config.
 */
package com.dalvovik.storage.tidy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalvovik.storage.Config;
import com.dalvovik.storage.Host;
import com.dalvovik.storage.menu.StorageTerminalMenu;
import com.dalvovik.storage.screen.StorageTerminalScreen;
import com.dalvovik.storage.screen.widget.TidyButton;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class TidyTest {
    static final BlockPos CHEST_A = new BlockPos(0, 64, 0);
    static final BlockPos CONNECTOR = new BlockPos(1, 64, 0);
    static final BlockPos CHEST_B = new BlockPos(2, 64, 0);
    static final BlockPos TERMINAL = new BlockPos(1, 64, -1);

    @TempDir
    Path gameDir;

    /**
     * Returns the text of the last message shown to the player; with no messages, get(-1) throws
     * IndexOutOfBoundsException.
     */
    static String lastMessage(ServerPlayer player) {
        return player.shownMessages.get(player.shownMessages.size() - 1).getString();
    }

    @Test
    void theTidyButtonGathersTheCobblestoneIntoOneChestThenCoolsDownAndRefusesStarts() throws Exception {
        MinecraftServer server = Host.start(gameDir);
        ServerPlayer player = Host.player(server);
        Host.place(server, Items.CHEST, CHEST_A);
        Host.place(server, Items.CHEST, CHEST_B);
        Container a = (Container) server.overworld().getBlockEntity(CHEST_A);
        Container b = (Container) server.overworld().getBlockEntity(CHEST_B);
        // Chest A holds 20 cobblestone and chest B holds 5 + 5 in two slots, so gathering
        // everything gives 30.
        a.setItem(0, new ItemStack(Items.COBBLESTONE, 20));
        b.setItem(0, new ItemStack(Items.COBBLESTONE, 5));
        b.setItem(3, new ItemStack(Items.COBBLESTONE, 5));
        Host.place(server, Host.modItem("inventory_connector"), CONNECTOR);
        Host.use(server, new ItemStack(Host.modItem("storage_terminal")), CONNECTOR, Direction.NORTH);
        Host.tick(server, 20);
        Host.use(server, ItemStack.EMPTY, TERMINAL, Direction.UP);
        Host.tick(server, 5);
        StorageTerminalScreen screen = assertInstanceOf(StorageTerminalScreen.class, Minecraft.getInstance().screen);
        TidyButton button = (TidyButton) screen.children().stream().filter(TidyButton.class::isInstance).findFirst().orElseThrow();

        // mouseClicked returns true when the button took the click. After 100 ticks all 30
        // cobblestone are in A's slot 0 and none is left in B.
        assertTrue(button.mouseClicked(button.getX() + 1, button.getY() + 1, 0));
        Host.tick(server, 100);
        assertEquals(30, a.getItem(0).getCount());
        assertEquals(0, Host.count(b, Items.COBBLESTONE));
        assertTrue(lastMessage(player).startsWith("Tidy finished"), lastMessage(player));
        StorageTerminalMenu menu = screen.getMenu();
        // tidyStatus packs a state and a value, read back through TidyStatus.state and
        // TidyStatus.value; in COOLDOWN the value is positive and the button is inactive.
        assertEquals(TidyStatus.COOLDOWN, TidyStatus.state(menu.tidyStatus));
        assertTrue(TidyStatus.value(menu.tidyStatus) > 0);
        assertFalse(button.active);

        // A message with tidy set to true asks for a start without the button; during the cooldown
        // it is refused with a wait message.
        CompoundTag start = new CompoundTag();
        start.putBoolean("tidy", true);
        menu.sendMessage(start);
        Host.tick(server, 2);
        assertTrue(lastMessage(player).startsWith("Tidy can run again in"), lastMessage(player));

        // Turning tidyEnabled off changes the refusal, and the same start message now gets the
        // turned-off text.
        Config.get().tidyEnabled = false;
        Host.tick(server, 5);
        menu.sendMessage(start);
        Host.tick(server, 2);
        assertEquals("Tidy is turned off on this server", lastMessage(player));
        server.stopServer();
    }
}
