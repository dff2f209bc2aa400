package com.dalvovik.storage.fluid;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalvovik.storage.StorageMod;
import com.dalvovik.storage.block.entity.FluidConnectorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

class FluidConnectorTest {
    static final BlockPos CONNECTOR = new BlockPos(1, 64, 0);
    static final BlockPos SECOND = new BlockPos(1, 64, 1);

    @TempDir
    Path gameDir;

    static void use(ServerPlayer player, ItemStack held, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        player.gameMode.useItemOn(player, player.serverLevel(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    @Test
    void connectorsMergeTheTanksAroundThemAndOfTheConnectorsTheyTouch() throws Exception {
        MinecraftServer server = Main.createServer(gameDir);
        server.startServer();
        ServerLevel level = server.overworld();
        ServerPlayer player = server.getPlayers().get(0);
        level.setBlockAndUpdate(new BlockPos(0, 64, 0), Blocks.WATER_CAULDRON.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(2, 64, 0), Blocks.WATER_CAULDRON.defaultBlockState());
        use(player, new ItemStack(BuiltInRegistries.ITEM.get(StorageMod.id("fluid_connector"))), CONNECTOR);
        tick(server, 40);

        FluidConnectorBlockEntity first = (FluidConnectorBlockEntity) level.getBlockEntity(CONNECTOR);
        assertEquals(2, first.getTankCount());
        use(player, ItemStack.EMPTY, CONNECTOR);
        Component message = player.shownMessages.get(player.shownMessages.size() - 1);
        assertEquals("chat.simple_storage_remastered.fluid_connector.tanks", message.key());
        assertArrayEquals(new Object[] {2, 2}, message.args());

        level.setBlockAndUpdate(new BlockPos(1, 64, 2), Blocks.LAVA_CAULDRON.defaultBlockState());
        use(player, new ItemStack(BuiltInRegistries.ITEM.get(StorageMod.id("fluid_connector"))), SECOND);
        tick(server, 40);
        FluidConnectorBlockEntity second = (FluidConnectorBlockEntity) level.getBlockEntity(SECOND);
        assertEquals(1, second.getTankCount());
        assertEquals(3, first.getNetwork().tankCount());
        assertEquals(3, second.getNetwork().tankCount());

        player.gameMode.destroyBlock(new BlockPos(0, 64, 0));
        tick(server, 25);
        assertEquals(1, first.getTankCount());
        assertEquals(2, second.getNetwork().tankCount());
        server.stopServer();
    }
}
