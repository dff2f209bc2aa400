package com.dalvovik.storage;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** The tests' way into the host: start it with the mod, and act as its player does. */
public final class Host {
    private Host() {}

    public static MinecraftServer start(Path gameDir) throws Exception {
        MinecraftServer server = Main.createServer(gameDir);
        server.startServer();
        return server;
    }

    public static ServerPlayer player(MinecraftServer server) {
        return server.getPlayers().get(0);
    }

    public static Item modItem(String id) {
        return BuiltInRegistries.ITEM.get(StorageMod.id(id));
    }

    /** The player uses the stack (empty for a bare hand) on the face of the block at pos. */
    public static void use(MinecraftServer server, ItemStack held, BlockPos pos, Direction face) {
        ServerPlayer player = player(server);
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        player.gameMode.useItemOn(player, player.serverLevel(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    /** The player places the item's block at pos (clicking the top of the air there). */
    public static void place(MinecraftServer server, Item item, BlockPos pos) {
        use(server, new ItemStack(item), pos, Direction.UP);
    }

    public static int count(net.minecraft.world.Container c, Item item) {
        int n = 0;
        for (int i = 0; i < c.getContainerSize(); i++) if (c.getItem(i).is(item)) n += c.getItem(i).getCount();
        return n;
    }

    public static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }
}
