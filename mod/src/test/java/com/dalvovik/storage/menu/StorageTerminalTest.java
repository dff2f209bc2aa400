/*
 * Drives a storage terminal end to end through a started server and its client screen. network
 * places a chest holding cobblestone and dirt, a connector, and a terminal against the connector,
 * and open uses the terminal and returns the client's screen. The tests then act on that screen
 * and check both the client grid, read through grid, and the server-side chests and block
 * entities. They cover searching, taking and returning items, sorting kept across a restart, a
 * terminal on a lone chest, and an interface feeding a hopper and a comparator.
 */
package com.dalvovik.storage.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalvovik.storage.Host;
import com.dalvovik.storage.block.entity.StorageTerminalBlockEntity;
import com.dalvovik.storage.inventory.StoredItemStack;
import com.dalvovik.storage.screen.StorageTerminalScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComparatorBlock;

class StorageTerminalTest {
    /**
     * The three positions lie in a row along x; TERMINAL is where the terminal lands when it is
     * used on the connector's east face in network, so the two must change together.
     */
    static final BlockPos CHEST = new BlockPos(0, 64, 0);
    static final BlockPos CONNECTOR = new BlockPos(1, 64, 0);
    static final BlockPos TERMINAL = new BlockPos(2, 64, 0);

    @TempDir
    Path gameDir;

    /**
     * Keys are each entry's item as text, such as "minecraft:dirt", and values its quantity;
     * Collectors.toMap throws IllegalStateException on a repeated key, so a grid showing one item
     * in two entries fails the calling test.
     */
    static Map<String, Long> grid(StorageTerminalMenu menu) {
        return menu.itemListClientSorted.stream().collect(Collectors.toMap(s -> s.getStack().getItem().toString(), StoredItemStack::getQuantity));
    }

    /** A chest, a connector beside it, and a terminal placed against the connector's east face. */
    static MinecraftServer network(Path gameDir) throws Exception {
        MinecraftServer server = Host.start(gameDir);
        Host.place(server, Items.CHEST, CHEST);
        Container chest = (Container) server.overworld().getBlockEntity(CHEST);
        // Slot 0 gets 5 cobblestone and slot 1 gets 3 dirt, the counts the grid assertions check
        // against.
        chest.setItem(0, new ItemStack(Items.COBBLESTONE, 5));
        chest.setItem(1, new ItemStack(Items.DIRT, 3));
        Host.place(server, Host.modItem("inventory_connector"), CONNECTOR);
        // The terminal is used on the connector's east face, so it lands at (2, 64, 0), the
        // TERMINAL constant.
        Host.use(server, new ItemStack(Host.modItem("storage_terminal")), CONNECTOR, Direction.EAST);
        Host.tick(server, 20);
        return server;
    }

    static StorageTerminalScreen open(MinecraftServer server, BlockPos terminal) {
        // An empty hand on the terminal's top face opens it; assertInstanceOf fails if the client
        // shows any other screen and otherwise returns the screen already cast.
        Host.use(server, ItemStack.EMPTY, terminal, Direction.UP);
        Host.tick(server, 10);
        return assertInstanceOf(StorageTerminalScreen.class, Minecraft.getInstance().screen);
    }

    /** Presses the screen's n-th button: 0 sorting, ..., 5 tall mode. */
    static void press(StorageTerminalScreen screen, int n) {
        // Only Button widgets are counted, in the order children() gives them; orElseThrow fails
        // when fewer than n + 1 buttons exist.
        screen.children().stream().filter(w -> w instanceof net.minecraft.client.gui.components.Button).skip(n).findFirst()
                .map(w -> (net.minecraft.client.gui.components.Button) w).orElseThrow().onPress();
    }

    @Test
    void theTerminalListsSearchesTakesAndPutsBackTheNetworksItems() throws Exception {
        MinecraftServer server = network(gameDir);
        StorageTerminalScreen screen = open(server, TERMINAL);
        StorageTerminalMenu menu = screen.getMenu();
        assertInstanceOf(StorageTerminalMenu.class, Host.player(server).containerMenu);
        assertEquals(Map.of("minecraft:cobblestone", 5L, "minecraft:dirt", 3L), grid(menu));

        screen.searchField.setFocused(true);
        "dirt".chars().forEach(c -> screen.charTyped((char) c, 0));
        assertEquals(Map.of("minecraft:dirt", 3L), grid(menu));
        Host.tick(server, 2);
        StorageTerminalBlockEntity te = (StorageTerminalBlockEntity) server.overworld().getBlockEntity(TERMINAL);
        // The block entity is read only after the ticks above, giving the typed search time to
        // reach the server.
        assertEquals("dirt", te.getLastSearch());
        screen.searchField.setValue("");

        // The cobblestone cell: the grid sorts by count, so it comes first.
        int x = screen.getGuiLeft() + screen.slotStartX + 1, y = screen.getGuiTop() + screen.slotStartY + 1;
        // The +1 offsets put the click one pixel inside the cell. A left click takes the whole
        // 5-cobblestone stack and empties the chest; the repeat click on the same cell puts it
        // back.
        screen.mouseClicked(x, y, 0);
        Host.tick(server, 2);
        ItemStack carried = Host.player(server).containerMenu.getCarried();
        assertEquals(Items.COBBLESTONE, carried.getItem());
        assertEquals(5, carried.getCount());
        Container chest = (Container) server.overworld().getBlockEntity(CHEST);
        assertEquals(0, Host.count(chest, Items.COBBLESTONE));
        screen.mouseClicked(x, y, 0);
        Host.tick(server, 2);
        assertTrue(Host.player(server).containerMenu.getCarried().isEmpty());
        assertEquals(5, Host.count(chest, Items.COBBLESTONE));
        // A right click takes half; the kind stays, and the open grid follows the count.
        screen.mouseClicked(x, y, 1);
        Host.tick(server, 5);
        // The chest and the client grid must agree after the ticks: if the right click took 3 of
        // the 5, both show 2.
        assertEquals((long) Host.count(chest, Items.COBBLESTONE), grid(menu).get("minecraft:cobblestone"));
        assertTrue(grid(menu).get("minecraft:cobblestone") < 5);
        // Left clicking the cell while carrying puts the taken part back before the sand step.
        screen.mouseClicked(x, y, 0);
        Host.tick(server, 2);

        // Inventory slot 9 is the first slot past the hotbar; the menu slot holding the sand is
        // then found by its item rather than by index.
        Host.player(server).getInventory().setItem(9, new ItemStack(Items.SAND, 4));
        Host.tick(server, 2);
        Slot sand = menu.slots.stream().filter(s -> s.getItem().is(Items.SAND)).findFirst().orElseThrow();
        // shiftDown is a static flag, so it is reset right after the click to keep later input
        // unshifted.
        Screen.shiftDown = true;
        screen.mouseClicked(screen.getGuiLeft() + sand.x + 1, screen.getGuiTop() + sand.y + 1, 0);
        Screen.shiftDown = false;
        Host.tick(server, 2);
        assertEquals(4, Host.count(chest, Items.SAND));
        // The sand lands in the network's only chest, and the grid now lists all three items.
        assertEquals(Map.of("minecraft:cobblestone", 5L, "minecraft:dirt", 3L, "minecraft:sand", 4L), grid(menu));
        server.stopServer();
    }

    @Test
    void theBlockKeepsItsSortingAcrossARestartAndATerminalOnAPlainChestListsIt() throws Exception {
        MinecraftServer server = network(gameDir);
        StorageTerminalScreen screen = open(server, TERMINAL);
        // Button 0 changes the sorting; the low two bits of the stored value are checked below to
        // be 1.
        press(screen, 0);
        Host.tick(server, 2);
        // The tall mode button grows the grid, and the taller grid is drawn.
        press(screen, 5);
        Host.tick(server, 2);
        assertTrue(screen.rowCount > screen.textureSlotCount);
        int sorting = ((StorageTerminalBlockEntity) server.overworld().getBlockEntity(TERMINAL)).getSorting();
        assertEquals(1, sorting & 3);
        server.stopServer();

        // The restart reuses the same game directory, so the terminal's saved sorting value must
        // load back unchanged.
        server = Host.start(gameDir);
        ServerLevel level = server.overworld();
        assertEquals(sorting, ((StorageTerminalBlockEntity) level.getBlockEntity(TERMINAL)).getSorting());
        // A chest at (0, 64, 5) with 7 stone in slot 3 and no connector; the terminal used on its
        // east face lands at (1, 64, 5), and its grid lists only that stone, none of the first
        // network's cobblestone or dirt.
        BlockPos plain = new BlockPos(0, 64, 5);
        Host.place(server, Items.CHEST, plain);
        ((Container) level.getBlockEntity(plain)).setItem(3, new ItemStack(Items.STONE, 7));
        Host.use(server, new ItemStack(Host.modItem("storage_terminal")), plain, Direction.EAST);
        Host.tick(server, 5);
        assertEquals(Map.of("minecraft:stone", 7L), grid(open(server, plain.relative(Direction.EAST)).getMenu()));
        server.stopServer();
    }

    @Test
    void anInterfaceOffersTheNetworkToAHopperAndAComparatorReadsItsFill() throws Exception {
        MinecraftServer server = network(gameDir);
        ServerLevel level = server.overworld();
        // The interface goes on the connector's south face at (1, 64, 1), the hopper sits just
        // below it, and the comparator used on the interface's west face lands at (0, 64, 1).
        BlockPos iface = new BlockPos(1, 64, 1), hopper = new BlockPos(1, 63, 1), comparator = new BlockPos(0, 64, 1);
        Host.use(server, new ItemStack(Host.modItem("inventory_interface")), CONNECTOR, Direction.SOUTH);
        Host.place(server, Items.HOPPER, hopper);
        Host.use(server, new ItemStack(Items.COMPARATOR), iface, Direction.WEST);
        Host.tick(server, 60);
        // After 60 ticks the hopper below must have pulled some cobblestone, and the comparator
        // must give a signal above zero.
        assertTrue(Host.count((Container) level.getBlockEntity(hopper), Items.COBBLESTONE) > 0);
        assertTrue(((ComparatorBlock) Blocks.COMPARATOR).getOutputSignal(level, comparator, level.getBlockState(comparator)) > 0);

        ((Container) level.getBlockEntity(CHEST)).clearContent();
        Host.tick(server, 10);
        assertEquals(0, ((ComparatorBlock) Blocks.COMPARATOR).getOutputSignal(level, comparator, level.getBlockState(comparator)));
        server.stopServer();
    }

}
