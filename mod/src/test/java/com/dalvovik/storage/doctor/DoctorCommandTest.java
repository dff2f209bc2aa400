/*
 * Runs the mod's "doctor" diagnostic command as the test player through Brigadier's dispatcher and
 * checks both its chat output and the files its export writes. run records how many messages the
 * player already had, executes, then copies only the newer lines, so each call sees just its own
 * command's output; text joins those lines with newlines for substring checks. The first test
 * builds one network, two chests joined by a connector between them, and waits 40 ticks before
 * querying it.
 */
package com.dalvovik.storage.doctor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalvovik.storage.Host;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

class DoctorCommandTest {
    @TempDir
    Path gameDir;

    /** The player types the command; its return value, and the lines it was shown. */
    static int run(MinecraftServer server, String command, List<String> shown) throws CommandSyntaxException {
        ServerPlayer player = Host.player(server);
        // The count before execution bounds the subList below, so messages left over from earlier
        // commands are not collected.
        int before = player.shownMessages.size();
        // Brigadier's execute returns the command's int result; a command it can't parse or whose
        // argument is out of range throws CommandSyntaxException instead.
        int result = server.getCommands().getDispatcher().execute(command, new CommandSourceStack(server, player, 2));
        player.shownMessages.subList(before, player.shownMessages.size()).stream().map(Component::getString).forEach(shown::add);
        return result;
    }

    static String text(MinecraftServer server, String command) throws CommandSyntaxException {
        List<String> shown = new java.util.ArrayList<>();
        run(server, command, shown);
        return String.join("\n", shown);
    }

    @Test
    void theDoctorListsReportsChecksPrintsAndExportsTheNetwork() throws Exception {
        MinecraftServer server = Host.start(gameDir);
        Host.place(server, Items.CHEST, new BlockPos(0, 64, 0));
        Host.place(server, Items.CHEST, new BlockPos(2, 64, 0));
        Host.place(server, Host.modItem("inventory_connector"), new BlockPos(1, 64, 0));
        // The wait gives the connector time to find both chests before any report is asked for.
        Host.tick(server, 40);

        String top = text(server, "simple_storage_remastered doctor top");
        // Two single chests of 27 slots each make the 54 slots reported for the network at the
        // connector's position.
        assertTrue(top.contains("[1, 64, 0]") && top.contains("54"), top);
        String at = text(server, "simple_storage_remastered doctor at 1 64 0");
        assertTrue(at.contains("54"), at);
        String chest = text(server, "simple_storage_remastered doctor block at 0 64 0");
        // A chest's block report both says the block joins and names the connector that merged it.
        assertTrue(chest.contains("joins") && chest.contains("Merged by the network at [1, 64, 0]"), chest);
        // By block id rather than position: chests are reported as able to join, stone as not.
        assertTrue(text(server, "simple_storage_remastered doctor block minecraft:chest").contains("joins"));
        assertTrue(text(server, "simple_storage_remastered doctor block minecraft:stone").contains("can't join"));
        assertTrue(text(server, "simple_storage_remastered doctor config").contains("wirelessRange"));

        // Export writes into the world's doctor folder; at least one CSV and one JSON file are
        // expected, and the JSON's networkCount is 1 because both chests share the one connector.
        text(server, "simple_storage_remastered doctor export");
        Path dir = gameDir.resolve("world/simple_storage_remastered/doctor");
        try (Stream<Path> files = Files.list(dir)) {
            List<Path> written = files.toList();
            assertTrue(written.stream().anyMatch(p -> p.toString().endsWith(".csv")));
            Path json = written.stream().filter(p -> p.toString().endsWith(".json")).findFirst().orElseThrow();
            assertEquals(1, JsonParser.parseString(Files.readString(json)).getAsJsonObject().get("networkCount").getAsInt());
        }
        server.stopServer();
    }

    @Test
    void atAPlaceWithNoNetworkReturnsZeroAndTopRefusesZero() throws Exception {
        MinecraftServer server = Host.start(gameDir);
        List<String> shown = new java.util.ArrayList<>();
        // No network exists at 9 64 9, so the command returns 0 yet still shows exactly one line.
        assertEquals(0, run(server, "simple_storage_remastered doctor at 9 64 9", shown));
        assertEquals(1, shown.size());
        // A count of 0 is rejected while the command is parsed, so it throws rather than returning
        // 0.
        assertThrows(CommandSyntaxException.class, () -> run(server, "simple_storage_remastered doctor top 0", shown));
        server.stopServer();
    }
}
