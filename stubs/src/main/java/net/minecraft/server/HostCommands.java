// The host's console commands: vanilla setblock, give, data get block and summon (a glow item frame
// at a block position, facing a direction), and "player ..." that act as the host's one player does
// (using the held item in the air or on a block's top face, sneaking, moving, breaking a block,
// pick-block, pressing a key, using or attacking the item frame at a block position, clicking a
// recipe in the recipe book), since the host
// has no client window to play in.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.GlowItemFrame;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

/**
 * Registers the commands on the dispatcher handed to register; every command but stop answers
 * through say, which sends one success line and returns 1, and each "player" command acts on the
 * server's first player, taken by player. Brigadier picks the branch from the words typed: "give
 * x" runs with count 1, "give x 5" with 5, and "player use" without a position uses the held item
 * in the air.
 */
final class HostCommands {
    private HostCommands() {}

    static void register(CommandDispatcher<CommandSourceStack> d) {
        // Vanilla reload reloads all data packs; this one reloads only the tags, then posts
        // TagsUpdatedEvent.
        d.register(Commands.literal("reload").executes(c -> {
            TagLoader.loadAll();
            NeoForge.EVENT_BUS.post(new TagsUpdatedEvent(c.getSource().getServer().registryAccess()));
            return say(c, "Reloading!");
        }));
        // Vanilla op and deop take target players; these take none and set the one player's
        // permission level to 4 or 0.
        d.register(Commands.literal("op").executes(c -> {
            player(c).setPermissionLevel(4);
            return say(c, "Made the player a server operator");
        }));
        d.register(Commands.literal("deop").executes(c -> {
            player(c).setPermissionLevel(0);
            return say(c, "The player is no longer a server operator");
        }));
        // Unlike vanilla stop, no "Stopping the server" line is sent; halt only clears the running
        // flag, so the server ends after its current tick.
        d.register(Commands.literal("stop").executes(c -> {
            c.getSource().getServer().halt(false);
            return 1;
        }));
        // Vanilla setblock takes a block state with properties and a mode; this takes a bare block
        // id and places its default state.
        d.register(Commands.literal("setblock").then(Commands.argument("pos", BlockPosArgument.blockPos())
                .then(Commands.argument("block", ResourceLocationArgument.id()).executes(c -> {
                    BlockPos pos = BlockPosArgument.getBlockPos(c, "pos");
                    var id = ResourceLocationArgument.getId(c, "block");
                    if (!BuiltInRegistries.BLOCK.containsKey(id)) return say(c, "Unknown block " + id);
                    c.getSource().getLevel().setBlockAndUpdate(pos, BuiltInRegistries.BLOCK.get(id).defaultBlockState());
                    return say(c, "Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ());
                }))));
        // Vanilla give needs target players; here the item goes to the one player, with a count of
        // at least 1.
        d.register(Commands.literal("give").then(Commands.argument("item", ResourceLocationArgument.id())
                .executes(c -> give(c, 1))
                .then(Commands.argument("count", IntegerArgumentType.integer(1)).executes(c -> give(c, IntegerArgumentType.getInteger(c, "count"))))));
        d.register(Commands.literal("data").then(Commands.literal("get").then(Commands.literal("block")
                .then(Commands.argument("pos", BlockPosArgument.blockPos()).executes(c -> {
                    BlockEntity be = c.getSource().getLevel().getBlockEntity(BlockPosArgument.getBlockPos(c, "pos"));
                    if (be == null) return say(c, "The target block is not a block entity");
                    return say(c, be.saveWithFullMetadata(c.getSource().getLevel().registryAccess()).toString());
                })))));
        // Vanilla summon takes any entity with an optional position and data; this accepts only
        // the glow item frame and requires both the position and a facing word.
        d.register(Commands.literal("summon").then(Commands.argument("entity", ResourceLocationArgument.id()).then(summon())));
        d.register(Commands.literal("player")
                .then(Commands.literal("interact").then(Commands.argument("pos", BlockPosArgument.blockPos()).executes(c -> onFrame(c, false))))
                .then(Commands.literal("attack").then(Commands.argument("pos", BlockPosArgument.blockPos()).executes(c -> onFrame(c, true))))
                .then(Commands.literal("use").executes(c -> {
                    ServerPlayer p = player(c);
                    return say(c, "Used: " + p.gameMode.useItem(p, p.serverLevel(), p.getMainHandItem(), InteractionHand.MAIN_HAND));
                }).then(useOn()))
                .then(Commands.literal("sneak").then(Commands.literal("on").executes(c -> sneak(c, true))).then(Commands.literal("off").executes(c -> sneak(c, false))))
                .then(Commands.literal("tp").then(Commands.argument("pos", BlockPosArgument.blockPos()).executes(c -> {
                    BlockPos pos = BlockPosArgument.getBlockPos(c, "pos");
                    player(c).setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
                    return say(c, "Moved the player to " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
                })))
                .then(Commands.literal("pick").then(Commands.argument("pos", BlockPosArgument.blockPos()).executes(c -> {
                    BlockPos pos = BlockPosArgument.getBlockPos(c, "pos");
                    Minecraft client = Minecraft.getInstance();
                    client.hitResult = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
                    client.pickBlock();
                    return say(c, "Picked " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
                })))
                .then(Commands.literal("key").then(Commands.argument("key", ResourceLocationArgument.id()).executes(c -> {
                    var id = ResourceLocationArgument.getId(c, "key");
                    String name = "key." + id.getNamespace() + "." + id.getPath();
                    for (KeyMapping key : RegisterKeyMappingsEvent.MAPPINGS) {
                        if (key.getName().equals(name)) {
                            key.press();
                            return say(c, "Pressed " + name);
                        }
                    }
                    return say(c, "No key " + name);
                })))
                .then(Commands.literal("recipe").then(Commands.argument("recipe", ResourceLocationArgument.id())
                        .executes(c -> recipe(c, false)).then(Commands.literal("all").executes(c -> recipe(c, true)))))
                .then(Commands.literal("break").then(Commands.argument("pos", BlockPosArgument.blockPos()).executes(c ->
                        say(c, "Broken: " + player(c).gameMode.startDestroyBlock(BlockPosArgument.getBlockPos(c, "pos"), Direction.UP))))));
    }

    /** "player use x y z [face]": the held item on the block's face (the top by default). */
    private static com.mojang.brigadier.builder.ArgumentBuilder<CommandSourceStack, ?> useOn() {
        var pos = Commands.argument("pos", BlockPosArgument.blockPos()).executes(c -> useOn(c, Direction.UP));
        for (Direction face : Direction.values()) pos.then(Commands.literal(face.getName()).executes(c -> useOn(c, face)));
        return pos;
    }

    private static int useOn(CommandContext<CommandSourceStack> c, Direction face) {
        ServerPlayer p = player(c);
        BlockPos pos = BlockPosArgument.getBlockPos(c, "pos");
        return say(c, "Used: " + p.gameMode.useItemOn(p, p.serverLevel(), p.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false)));
    }

    /** "summon minecraft:glow_item_frame x y z facing": the frame there, hanging on the block behind it. */
    private static com.mojang.brigadier.builder.ArgumentBuilder<CommandSourceStack, ?> summon() {
        var pos = Commands.argument("pos", BlockPosArgument.blockPos());
        for (Direction facing : Direction.values()) pos.then(Commands.literal(facing.getName()).executes(c -> {
            var id = ResourceLocationArgument.getId(c, "entity");
            if (!id.equals(EntityType.getKey(EntityType.GLOW_ITEM_FRAME))) return say(c, "Unable to summon " + id);
            c.getSource().getLevel().addFreshEntity(new GlowItemFrame(c.getSource().getLevel(), BlockPosArgument.getBlockPos(c, "pos"), facing));
            return say(c, "Summoned new Glow Item Frame");
        }));
        return pos;
    }

    /** The player uses (right click, main hand) or attacks the item frame at the block position. */
    private static int onFrame(CommandContext<CommandSourceStack> c, boolean attack) {
        ServerPlayer p = player(c);
        BlockPos pos = BlockPosArgument.getBlockPos(c, "pos");
        var frames = p.serverLevel().getEntitiesOfClass(ItemFrame.class, new AABB(pos));
        if (frames.isEmpty()) return say(c, "No item frame at " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
        if (!attack) return say(c, "Interacted: " + p.interactOn(frames.get(0), InteractionHand.MAIN_HAND));
        p.attack(frames.get(0));
        return say(c, "Attacked the item frame");
    }

    /** "player recipe id [all]": the recipe book click on the client's open menu. */
    private static int recipe(CommandContext<CommandSourceStack> c, boolean all) {
        var id = ResourceLocationArgument.getId(c, "recipe");
        var recipe = c.getSource().getLevel().getRecipeManager().byKey(id);
        if (recipe.isEmpty()) return say(c, "Unknown recipe " + id);
        Minecraft client = Minecraft.getInstance();
        client.gameMode.handlePlaceRecipe(client.player.containerMenu.containerId, recipe.get(), all);
        return say(c, "Clicked the recipe " + id);
    }

    private static int sneak(CommandContext<CommandSourceStack> c, boolean on) {
        player(c).setShiftKeyDown(on);
        return say(c, on ? "The player sneaks" : "The player stands");
    }

    private static ServerPlayer player(CommandContext<CommandSourceStack> c) {
        return c.getSource().getServer().getPlayers().get(0);
    }

    /** Into the player's hand when it is empty, else into the inventory. */
    private static int give(CommandContext<CommandSourceStack> c, int count) {
        ServerPlayer p = player(c);
        var id = ResourceLocationArgument.getId(c, "item");
        if (!BuiltInRegistries.ITEM.containsKey(id)) return say(c, "Unknown item " + id);
        var item = BuiltInRegistries.ITEM.get(id);
        ItemStack stack = new ItemStack(item, count);
        if (p.getMainHandItem().isEmpty()) p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        else p.getInventory().placeItemBackInInventory(stack);
        return say(c, "Gave " + count + " " + BuiltInRegistries.ITEM.getKey(item) + " to the player");
    }

    private static int say(CommandContext<CommandSourceStack> c, String text) {
        c.getSource().sendSuccess(() -> Component.literal(text), false);
        return 1;
    }
}
