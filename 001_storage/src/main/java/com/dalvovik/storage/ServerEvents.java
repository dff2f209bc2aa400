/*
 * Routes NeoForge server, world and player events to the storage mod's subsystems; the class holds
 * no state and every handler is static. Lifecycle handlers prepare legacy data and registry access
 * before start, reset static state while stopping and save legacy filters after stop. Per-tick,
 * entity and interaction handlers feed restocking, frame labels and tidying. Chunk handlers
 * convert block filters between the Fabric and NeoForge save forms and apply legacy block filters
 * to the raw chunk tag and to the loaded chunk.
 */
package com.dalvovik.storage;

import com.dalvovik.storage.doctor.DoctorCommand;
import com.dalvovik.storage.doctor.NetworkDoctor;
import com.dalvovik.storage.inventory.FrameLabels;
import com.dalvovik.storage.inventory.PlatformInventoryAccess;
import com.dalvovik.storage.inventory.filter.TagFilter;
import com.dalvovik.storage.item.ILeftClickListener;
import com.dalvovik.storage.migration.LegacyBlockFilters;
import com.dalvovik.storage.migration.LegacyItemComponents;
import com.dalvovik.storage.platform.FabricDataCompat;
import com.dalvovik.storage.tidy.TidyManager;
import com.dalvovik.storage.util.BuildersReach;
import com.dalvovik.storage.util.WorldStates;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkDataEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "simple_storage_remastered")
public class ServerEvents {
    /**
     * LOWEST priority runs this after other handlers have had their chance to cancel the break, so
     * the isCanceled check skips removal for a break that will not happen; the side check keeps
     * removal on the server.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!event.isCanceled() && event.getLevel() instanceof Level level && !level.isClientSide()) {
            PlatformInventoryAccess.removeBlockFilterAt(level, event.getPos());
        }
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLeftClick(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity().level().isClientSide()) return;
        ItemStack is = event.getEntity().getItemInHand(InteractionHand.MAIN_HAND);
        // When the held item's listener returns true, the event is canceled so the normal
        // left-click handling of the block does not go on.
        if (is.getItem() instanceof ILeftClickListener l && l.onLeftClick(is, event.getPos(), event.getEntity())) {
            event.setCanceled(true);
        }
    }

    // Migrates legacy config files and loads the legacy block filter data before the server starts.
    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        LegacyConfigFiles.migrateWorld(event.getServer());
        // Registry access is set before the legacy filters load and is cleared again in
        // onServerStopped.
        LegacyItemComponents.setRegistries(event.getServer().registryAccess());
        LegacyBlockFilters.load(event.getServer().getWorldPath(LevelResource.ROOT).resolve("data"));
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // Drops the cached blocked-block set so it is built again for the server now starting.
        Config.get().invalidateBlockedBlocks();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Static caches are cleared while stopping, so a later server started in the same process
        // does not see this world's state.
        WorldStates.clearWorldStates();
        NetworkDoctor.clear();
        FrameLabels.clear();
        TidyManager.clear();
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Runs after the server has stopped, so the legacy filter data is saved last, before the
        // registry access set at startup is dropped.
        LegacyBlockFilters.save();
        LegacyItemComponents.setRegistries(null);
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        DoctorCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public static void onTagsUpdated(TagsUpdatedEvent event) {
        TagFilter.onTagsReloaded();
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Post fires once per server tick, after that tick's own work.
        BuildersReach.tickRestock(event.getServer());
        FrameLabels.tick(event.getServer());
        TidyManager.tick(event.getServer());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Joins and leaves both go to frame labels, which track frame entities as they load and
        // unload.
        FrameLabels.onEntityLoad(event.getEntity(), event.getLevel());
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        FrameLabels.onEntityUnload(event.getEntity(), event.getLevel());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // A right-click on an entity and an attack on it both reach the same frame handler.
        FrameLabels.onFrameInteract(event.getEntity(), event.getTarget());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onAttackEntity(AttackEntityEvent event) {
        FrameLabels.onFrameInteract(event.getEntity(), event.getTarget());
    }

    @SubscribeEvent
    public static void onChunkSave(ChunkDataEvent.Save event) {
        // The attachment is copied into the Fabric container first; legacy filters are then
        // written into the same chunk tag.
        FabricDataCompat.onChunkSave(event.getData());
        LegacyBlockFilters.onChunkWrite(event.getChunk(), event.getData());
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkDataEvent.Load event) {
        // Converts Fabric filter data to attachments in the raw tag before legacy filters read it.
        FabricDataCompat.onChunkLoad(event.getData());
        if (event.getLevel() instanceof Level level) {
            // The dimension key is needed, so this runs only when the level is a Level.
            LegacyBlockFilters.onChunkRead(level.dimension(), event.getChunk(), event.getData());
        }
    }

    @SubscribeEvent
    public static void onChunkLoaded(ChunkEvent.Load event) {
        // Only full chunks on a server level are handed on; other levels or chunk kinds are
        // ignored.
        if (event.getLevel() instanceof ServerLevel level
                && event.getChunk() instanceof LevelChunk chunk) {
            LegacyBlockFilters.onChunkLoaded(level, chunk);
        }
    }
}
