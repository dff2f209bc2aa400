// The host's console commands: vanilla setblock, give and data get block, and "player use|break"
// that act as the host's one player does (using the held item on a block's top face, breaking a
// block), since the host has no client window to play in.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

final class HostCommands {
    private HostCommands() {}

    static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.literal("stop").executes(c -> {
            c.getSource().getServer().halt(false);
            return 1;
        }));
        d.register(Commands.literal("setblock").then(Commands.argument("pos", BlockPosArgument.blockPos())
                .then(Commands.argument("block", ResourceLocationArgument.id()).executes(c -> {
                    BlockPos pos = BlockPosArgument.getBlockPos(c, "pos");
                    c.getSource().getLevel().setBlockAndUpdate(pos, BuiltInRegistries.BLOCK.get(ResourceLocationArgument.getId(c, "block")).defaultBlockState());
                    return say(c, "Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ());
                }))));
        d.register(Commands.literal("give").then(Commands.argument("item", ResourceLocationArgument.id())
                .executes(c -> give(c, 1))
                .then(Commands.argument("count", IntegerArgumentType.integer(1)).executes(c -> give(c, IntegerArgumentType.getInteger(c, "count"))))));
        d.register(Commands.literal("data").then(Commands.literal("get").then(Commands.literal("block")
                .then(Commands.argument("pos", BlockPosArgument.blockPos()).executes(c -> {
                    BlockEntity be = c.getSource().getLevel().getBlockEntity(BlockPosArgument.getBlockPos(c, "pos"));
                    if (be == null) return say(c, "The target block is not a block entity");
                    return say(c, be.saveWithFullMetadata(c.getSource().getLevel().registryAccess()).toString());
                })))));
        d.register(Commands.literal("player")
                .then(Commands.literal("use").then(Commands.argument("pos", BlockPosArgument.blockPos()).executes(c -> {
                    ServerPlayer p = player(c);
                    BlockPos pos = BlockPosArgument.getBlockPos(c, "pos");
                    return say(c, "Used: " + p.gameMode.useItemOn(p, p.serverLevel(), p.getMainHandItem(), InteractionHand.MAIN_HAND,
                            new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
                })))
                .then(Commands.literal("break").then(Commands.argument("pos", BlockPosArgument.blockPos()).executes(c ->
                        say(c, "Broken: " + player(c).gameMode.destroyBlock(BlockPosArgument.getBlockPos(c, "pos")))))));
    }

    private static ServerPlayer player(CommandContext<CommandSourceStack> c) {
        return c.getSource().getServer().getPlayers().get(0);
    }

    /** Into the player's hand when it is empty, else into the inventory. */
    private static int give(CommandContext<CommandSourceStack> c, int count) {
        ServerPlayer p = player(c);
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocationArgument.getId(c, "item")), count);
        if (p.getMainHandItem().isEmpty()) p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        else p.getInventory().placeItemBackInInventory(stack);
        return say(c, "Gave " + count + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " to the player");
    }

    private static int say(CommandContext<CommandSourceStack> c, String text) {
        c.getSource().sendSuccess(() -> Component.literal(text), false);
        return 1;
    }
}
