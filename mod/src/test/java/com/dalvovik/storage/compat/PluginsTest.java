/*
 * Checks the mod's hooks into other mods against a server started in a fresh temporary game
 * directory: the config screen reached through ModMenu, the REI plugin list, JEI ghost-ingredient
 * drops and Jade tooltips. Each test starts its own server with Host.start and stops it when done,
 * so the shared positions never carry state between tests. The second test relies on its order:
 * chest first, then the exporter used onto the chest, then the disposal, with ticks before each
 * read so the world and client catch up.
 */
package com.dalvovik.storage.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalvovik.storage.Host;
import com.dalvovik.storage.StorageMod;
import com.dalvovik.storage.block.entity.ExporterBlockEntity;
import com.dalvovik.storage.rei.REIPlugin;
import com.dalvovik.storage.screen.AbstractFilteredScreen;
import com.dalvovik.storage.util.IAutoFillTerminal;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.ModMenu;

import me.shedaniel.autoconfig.gui.ConfigScreen;
import me.shedaniel.rei.impl.ClientPluginLoader;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.library.load.PluginLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import snownee.jade.impl.WailaRegistry;

class PluginsTest {
    static final BlockPos CHEST = new BlockPos(0, 64, 0);
    /**
     * Using the exporter item on CHEST's east face puts the exporter one block east, so its block
     * entity and tooltip are looked up here.
     */
    static final BlockPos EXPORTER = new BlockPos(1, 64, 0);
    static final BlockPos DISPOSAL = new BlockPos(0, 64, 2);

    /**
     * JUnit gives each test a new directory, so the config file read back below is the one this
     * test's save wrote.
     */
    @TempDir
    Path gameDir;

    @Test
    void modMenusConfigScreenSavesTheConfigAndReiGetsOnePlugin() throws Exception {
        MinecraftServer server = Host.start(gameDir);
        ConfigScreen screen = assertInstanceOf(ConfigScreen.class, ModMenu.getConfigScreenFactory(StorageMod.MODID).create(null));
        Minecraft.getInstance().setScreen(screen);
        // The box is keyed by the config field's name and takes text, so "100" must be parsed into
        // the int field when saved.
        screen.boxes.get("wirelessRange").setValue("100");
        screen.save();
        assertEquals(100, StorageMod.CONFIG.wirelessRange);
        // The save must reach both the live CONFIG object and the JSON file under the game
        // directory; checking only one would miss a screen that updates memory without writing.
        assertEquals(100, JsonParser.parseString(Files.readString(gameDir.resolve("config/obscuras_storage.json")))
                .getAsJsonObject().get("wirelessRange").getAsInt());

        // Exactly one REI plugin is expected, so a second registration of REIPlugin would fail
        // this count.
        assertEquals(1, ClientPluginLoader.plugins().size());
        assertInstanceOf(REIPlugin.class, ClientPluginLoader.plugins().get(0));
        assertTrue(IAutoFillTerminal.hasSync());
        server.stopServer();
    }

    @Test
    void jeiDropsIntoTheExportersFilterAndJadeShowsTheFilterBlocksStatus() throws Exception {
        MinecraftServer server = Host.start(gameDir);
        Host.place(server, Items.CHEST, CHEST);
        Host.use(server, new ItemStack(Host.modItem("exporter")), CHEST, Direction.EAST);
        Host.place(server, Host.modItem("disposal"), DISPOSAL);
        Host.tick(server, 5);
        List<String> status = WailaRegistry.tooltip(server.overworld(), Host.player(server), EXPORTER, false);
        // Before any filter is set, the exporter's tooltip is this single status line.
        assertEquals(List.of("Status: Nothing in front"), status);
        List<String> disposal = WailaRegistry.tooltip(server.overworld(), Host.player(server), DISPOSAL, false);
        assertEquals(2, disposal.size());
        // The disposal's second tooltip line starts with its destroyed count, 0 since nothing was
        // fed in; the list is passed as the failure message to show every line.
        assertTrue(disposal.get(1).startsWith("Destroyed: 0"), disposal.toString());

        // An empty-hand use on the exporter's top opens its filter screen; the ticks let the menu
        // reach the client.
        Host.use(server, ItemStack.EMPTY, EXPORTER, Direction.UP);
        Host.tick(server, 5);
        AbstractFilteredScreen<?> screen = assertInstanceOf(AbstractFilteredScreen.class, Minecraft.getInstance().screen);
        // JEI asks the open filter screen where a cobblestone may be dropped; the first target is
        // assumed to be a filter slot.
        List<IGhostIngredientHandler.Target<ItemStack>> targets = PluginLoader.ghostTargets(screen, new ItemStack(Items.COBBLESTONE));
        assertFalse(targets.isEmpty());
        targets.get(0).accept(new ItemStack(Items.COBBLESTONE));
        Host.tick(server, 5);
        ExporterBlockEntity exporter = (ExporterBlockEntity) server.overworld().getBlockEntity(EXPORTER);
        // The filter is refreshed with updateState before test is asked, so the check reads the
        // slot the drop just set.
        exporter.getFilter().updateState();
        assertTrue(exporter.getFilter().test(new ItemStack(Items.COBBLESTONE)));
        server.stopServer();
    }
}
