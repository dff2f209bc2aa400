/*
 * Exercises the exporter, extractor, ejector and disposal blocks, and a condition card, on a
 * running server. Each test uses a row of three positions along x: a chest, the block, and a
 * second chest. layout builds that row, and openAndSetFilter opens the block's menu as the player
 * and puts a ghost item into filter cell 0. The tests then tick the server and count items in the
 * chests or on the ground. Settings are changed by sending one-int tags through the menu's
 * receive, and one test restarts the server on the same directory to check what was saved.
 */
package com.dalvovik.storage.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalvovik.storage.Host;
import com.dalvovik.storage.menu.AbstractFilterBlockMenu;
import com.dalvovik.storage.screen.DisposalScreen;
import com.dalvovik.storage.screen.widget.ToggleButton;
import com.dalvovik.storage.util.EjectorMode;
import com.dalvovik.storage.util.FilterAmount;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

class FilterBlocksTest {
    /**
     * The three positions run west to east one block apart, so a block placed against the east
     * face of BEHIND lands on BLOCK and faces FRONT.
     */
    static final BlockPos BEHIND = new BlockPos(0, 64, 0);
    static final BlockPos BLOCK = new BlockPos(1, 64, 0);
    static final BlockPos FRONT = new BlockPos(2, 64, 0);

    @TempDir
    Path gameDir;

    /**
     * A position with no block entity gives null here; any other non-container fails the cast.
     */
    static Container chest(MinecraftServer server, BlockPos pos) {
        return (Container) server.overworld().getBlockEntity(pos);
    }

    /** A chest behind (filled), the filter block placed against its east face (so facing east), an empty chest in front. */
    static MinecraftServer layout(Path gameDir, String block, ItemStack... behind) throws Exception {
        MinecraftServer server = Host.start(gameDir);
        Host.place(server, Items.CHEST, BEHIND);
        // Stacks go into slots 0, 1, and so on in argument order, and this happens before the
        // filter block exists.
        for (int i = 0; i < behind.length; i++) chest(server, BEHIND).setItem(i, behind[i]);
        // Using the item on BEHIND's east face puts the block at BLOCK.
        Host.use(server, new ItemStack(Host.modItem(block)), BEHIND, Direction.EAST);
        Host.place(server, Items.CHEST, FRONT);
        return server;
    }

    /** The player opens the block's menu and clicks the stack into ghost cell 0. */
    static AbstractFilterBlockMenu openAndSetFilter(MinecraftServer server, ItemStack ghost) {
        ServerPlayer player = Host.player(server);
        // A bare-hand use on the block opens its menu, which then becomes the player's
        // containerMenu.
        Host.use(server, ItemStack.EMPTY, BLOCK, Direction.UP);
        AbstractFilterBlockMenu menu = (AbstractFilterBlockMenu) player.containerMenu;
        if (!ghost.isEmpty()) {
            // With the ghost on the cursor, a left PICKUP click on slot 0 sets the filter cell.
            // The cursor is emptied afterwards so no stack stays carried. An empty ghost skips the
            // click and leaves the filter as it was.
            menu.setCarried(ghost);
            menu.clicked(0, 0, ClickType.PICKUP, player);
            menu.setCarried(ItemStack.EMPTY);
        }
        return menu;
    }

    static CompoundTag tag(String key, int value) {
        CompoundTag t = new CompoundTag();
        t.putInt(key, value);
        return t;
    }

    @Test
    void theExporterMovesOnlyTheFilteredItemKeepsNStopsUnderRedstoneAndKeepsItsSettings() throws Exception {
        MinecraftServer server = layout(gameDir, "exporter", new ItemStack(Items.COBBLESTONE, 64), new ItemStack(Items.DIRT, 10));
        AbstractFilterBlockMenu menu = openAndSetFilter(server, new ItemStack(Items.COBBLESTONE));
        // With cobblestone as the filter, all 64 cobblestone are expected in front after 30 ticks,
        // and none of the 10 dirt.
        Host.tick(server, 30);
        assertEquals(64, Host.count(chest(server, FRONT), Items.COBBLESTONE));
        assertEquals(0, Host.count(chest(server, FRONT), Items.DIRT));

        chest(server, FRONT).clearContent();
        chest(server, BEHIND).setItem(0, new ItemStack(Items.COBBLESTONE, 64));
        // Modes travel as enum ordinals. With KEEP and a keep of 10, the front chest is expected
        // to hold exactly 10 of the refilled 64 after 60 ticks.
        menu.receive(tag("amount", FilterAmount.KEEP.ordinal()));
        menu.receive(tag("keep", 10));
        Host.tick(server, 60);
        assertEquals(10, Host.count(chest(server, FRONT), Items.COBBLESTONE));

        chest(server, FRONT).clearContent();
        // A redstone block on top powers the exporter. With the front emptied, it is expected to
        // move nothing in 30 ticks.
        server.overworld().setBlockAndUpdate(BLOCK.above(), Blocks.REDSTONE_BLOCK.defaultBlockState());
        Host.tick(server, 30);
        assertEquals(0, Host.count(chest(server, FRONT), Items.COBBLESTONE));
        server.stopServer();

        // A restart on the same directory reloads the world, so the amount, keep and filter must
        // have been saved. The filter is refreshed with updateState before it is queried.
        server = Host.start(gameDir);
        ExporterBlockEntity exporter = (ExporterBlockEntity) server.overworld().getBlockEntity(BLOCK);
        assertEquals(FilterAmount.KEEP, exporter.getAmount());
        assertEquals(10, exporter.getKeep());
        exporter.getFilter().updateState();
        assertTrue(exporter.getFilter().test(new ItemStack(Items.COBBLESTONE)));
        server.stopServer();
    }

    @Test
    void theExtractorEmptiesTheBlockInFrontIntoTheNetworkBehind() throws Exception {
        MinecraftServer server = layout(gameDir, "extractor");
        // Slot 4 puts the dirt past the first slot. All 3 dirt are expected to end up behind.
        chest(server, FRONT).setItem(4, new ItemStack(Items.DIRT, 3));
        openAndSetFilter(server, new ItemStack(Items.DIRT));
        Host.tick(server, 40);
        assertEquals(0, Host.count(chest(server, FRONT), Items.DIRT));
        assertEquals(3, Host.count(chest(server, BEHIND), Items.DIRT));
        server.stopServer();
    }

    @Test
    void thePoweredEjectorDropsItemsInFrontContinuouslyOrOncePerRisingEdge() throws Exception {
        MinecraftServer server = layout(gameDir, "ejector", new ItemStack(Items.DIRT, 20));
        ServerLevel level = server.overworld();
        // Without a chest in front, ejected items fall into the world as item entities, which are
        // counted within one block around FRONT.
        level.removeBlock(FRONT, false);
        AbstractFilterBlockMenu menu = openAndSetFilter(server, new ItemStack(Items.DIRT));
        level.setBlockAndUpdate(BLOCK.above(), Blocks.REDSTONE_BLOCK.defaultBlockState());
        Host.tick(server, 40);
        List<ItemEntity> dropped = level.getEntitiesOfClass(ItemEntity.class, new AABB(FRONT).inflate(1));
        assertTrue(dropped.size() > 1);

        // In PULSE mode the power is removed for 20 ticks so that restoring it makes a rising
        // edge. Over the next 40 ticks, exactly one dirt is expected to leave the chest behind.
        menu.receive(tag("mode", EjectorMode.PULSE.ordinal()));
        level.removeBlock(BLOCK.above(), false);
        Host.tick(server, 20);
        int before = Host.count(chest(server, BEHIND), Items.DIRT);
        level.setBlockAndUpdate(BLOCK.above(), Blocks.REDSTONE_BLOCK.defaultBlockState());
        Host.tick(server, 40);
        assertEquals(before - 1, Host.count(chest(server, BEHIND), Items.DIRT));
        server.stopServer();
    }

    @Test
    void theDisposalVoidsWhatReachesItOnceUnpausedThroughItsButtonAndItsScreenGetsTheCount() throws Exception {
        MinecraftServer server = layout(gameDir, "disposal", new ItemStack(Items.DIRT, 64));
        openAndSetFilter(server, new ItemStack(Items.DIRT));
        Host.tick(server, 20);
        // Until its button is pressed, the disposal is expected to leave all 64 dirt behind.
        assertEquals(64, Host.count(chest(server, BEHIND), Items.DIRT));
        // The screen is read from the client instance, and reduce keeps the last ToggleButton in
        // children order.
        DisposalScreen screen = (DisposalScreen) Minecraft.getInstance().screen;
        // The exact toggle comes first, then the disposal's pause toggle.
        screen.children().stream().filter(w -> w instanceof ToggleButton).map(w -> (ToggleButton) w).reduce((a, b) -> b).orElseThrow().onPress();
        Host.tick(server, 60);
        assertEquals(0, Host.count(chest(server, BEHIND), Items.DIRT));
        assertEquals(64, ((DisposalBlockEntity) server.overworld().getBlockEntity(BLOCK)).getDestroyed().getTotal());
        // The screen's private total is read by reflection and must equal the server-side count,
        // as the long 64.
        Field total = DisposalScreen.class.getDeclaredField("total");
        total.setAccessible(true);
        assertEquals(64L, total.get(screen));
        server.stopServer();
    }

    @Test
    void aConditionCardSetToBlockItemsLetsOnlyBlockItemsThroughTheExporter() throws Exception {
        MinecraftServer server = layout(gameDir, "exporter", new ItemStack(Items.STICK, 5), new ItemStack(Items.COBBLESTONE, 5));
        ServerPlayer player = Host.player(server);
        // Using the card opens its own menu. Button 22 is clicked there and the menu is closed
        // before a copy of the card, as the click left it, becomes the exporter's ghost filter.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Host.modItem("condition_filter")));
        player.getMainHandItem().getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
        player.containerMenu.clickMenuButton(player, 22);
        player.closeContainer();
        openAndSetFilter(server, player.getMainHandItem().copy());
        Host.tick(server, 60);
        // Sticks are expected to stay behind while some cobblestone gets through.
        assertEquals(0, Host.count(chest(server, FRONT), Items.STICK));
        assertTrue(Host.count(chest(server, FRONT), Items.COBBLESTONE) > 0);
        server.stopServer();
    }
}
