/*
 * Checks that a fluid connector counts the fluid-holding blocks beside it as tanks, that
 * connectors touching each other share one network whose count sums their tanks, and that breaking
 * a tank lowers both counts after a rescan. The cauldrons and connectors are placed before each
 * wait of ticks so the scan sees them.
 */
package com.dalvovik.storage.fluid;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalvovik.storage.Host;
import com.dalvovik.storage.block.entity.FluidConnectorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

class FluidConnectorTest {
    static final BlockPos CONNECTOR = new BlockPos(1, 64, 0);
    /**
     * SECOND is one block south of CONNECTOR, so the two connectors touch and join one network.
     */
    static final BlockPos SECOND = new BlockPos(1, 64, 1);

    @TempDir
    Path gameDir;

    @Test
    void connectorsMergeTheTanksAroundThemAndOfTheConnectorsTheyTouch() throws Exception {
        MinecraftServer server = Host.start(gameDir);
        ServerLevel level = server.overworld();
        ServerPlayer player = server.getPlayers().get(0);
        level.setBlockAndUpdate(new BlockPos(0, 64, 0), Blocks.WATER_CAULDRON.defaultBlockState());
        // Water cauldrons west and east of CONNECTOR give it two tanks.
        level.setBlockAndUpdate(new BlockPos(2, 64, 0), Blocks.WATER_CAULDRON.defaultBlockState());
        Host.place(server, Host.modItem("fluid_connector"), CONNECTOR);
        Host.tick(server, 40);

        FluidConnectorBlockEntity first = (FluidConnectorBlockEntity) level.getBlockEntity(CONNECTOR);
        assertEquals(2, first.getTankCount());
        Host.use(server, ItemStack.EMPTY, CONNECTOR, Direction.UP);
        // The reply to an empty-hand use is the newest message; its key and its arguments, both 2
        // here, are compared exactly.
        Component message = player.shownMessages.get(player.shownMessages.size() - 1);
        assertEquals("chat.simple_storage_remastered.fluid_connector.tanks", message.key());
        assertArrayEquals(new Object[] {2, 2}, message.args());

        // This lava cauldron touches only SECOND, so SECOND has one tank and the network 2 + 1 =
        // 3, seen the same from either connector.
        level.setBlockAndUpdate(new BlockPos(1, 64, 2), Blocks.LAVA_CAULDRON.defaultBlockState());
        Host.place(server, Host.modItem("fluid_connector"), SECOND);
        Host.tick(server, 40);
        FluidConnectorBlockEntity second = (FluidConnectorBlockEntity) level.getBlockEntity(SECOND);
        assertEquals(1, second.getTankCount());
        assertEquals(3, first.getNetwork().tankCount());
        assertEquals(3, second.getNetwork().tankCount());

        player.gameMode.destroyBlock(new BlockPos(0, 64, 0));
        // After the west cauldron is broken, the first connector is left with 1 tank and the
        // network with 1 + 1 = 2.
        Host.tick(server, 25);
        assertEquals(1, first.getTankCount());
        assertEquals(2, second.getNetwork().tankCount());
        server.stopServer();
    }
}
