/*
 * Routes NeoForge game events to the storage subsystems: block breaks, left clicks, server start
 * and stop, command registration, tag reloads, per-tick work, frame entity tracking and raw chunk
 * NBT. On the server lifecycle, about-to-start runs config migration, hands registry access to the
 * legacy item-component code and loads legacy block filters from the world's data folder. Stopping
 * clears several static caches, and stopped saves the legacy filters and drops the registry
 * reference. On chunk load, cardinal_components filter data is turned into attachment data before
 * legacy filters are injected through the same target.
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

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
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
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "obscuras_storage")
public class ServerEvents {

    /**
     * LOWEST priority lets every other listener decide on cancellation first, so the filter is
     * removed only when the break is really going ahead.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.isCanceled())
            return;
        // The event's level is an accessor that need not be a full Level; non-Level accessors and
        // the client side are skipped.
        if (!(event.getLevel() instanceof Level level) || level.isClientSide)
            return;
        // Drop any block filter attached to the broken block at break time.
        PlatformInventoryAccess.removeBlockFilterAt(level, event.getPos());
    }

    /**
     * If the main-hand item listens for left clicks and reports that it handled the click, the
     * event is cancelled so the normal block-click handling does not also run.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLeftClick(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity().level().isClientSide)
            return;
        ItemStack is = event.getEntity().getItemInHand(InteractionHand.MAIN_HAND);
        if (is.getItem() instanceof ILeftClickListener listener) {
            if (listener.onLeftClick(is, event.getPos(), event.getEntity())) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        // Runs before the world's levels load, so the legacy filters are in memory by the time
        // chunk loads call inject.
        LegacyConfigFiles.migrateWorld(event.getServer());
        LegacyItemComponents.setRegistries(event.getServer().registryAccess());
        LegacyBlockFilters.load(
                event.getServer().getWorldPath(LevelResource.ROOT).resolve("data")
        );
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // Invalidates the config's cached blocked blocks so the starting server does not reuse a
        // set built earlier.
        Config.get().invalidateBlockedBlocks();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // These stores are static, so they are cleared here to keep state from one world leaking
        // into the next server started in the same process.
        WorldStates.clearWorldStates();
        NetworkDoctor.clear();
        FrameLabels.clear();
        TidyManager.clear();
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Saving happens after the server has fully stopped; the registry reference is then set to
        // null so it is not kept past this server.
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

    /**
     * Post phase: these run once after each server tick completes.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        BuildersReach.tickRestock(event.getServer());
        FrameLabels.tick(event.getServer());
        TidyManager.tick(event.getServer());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Join and leave feed the same frame-label tracking, so every load notification has a
        // matching unload.
        FrameLabels.onEntityLoad(event.getEntity(), event.getLevel());
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        FrameLabels.onEntityUnload(event.getEntity(), event.getLevel());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Right-clicking and attacking an entity both go to the same frame interaction handler.
        FrameLabels.onFrameInteract(event.getEntity(), event.getTarget());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onAttackEntity(AttackEntityEvent event) {
        FrameLabels.onFrameInteract(event.getEntity(), event.getTarget());
    }

    @SubscribeEvent
    public static void onChunkSave(ChunkDataEvent.Save event) {
        // Before the chunk is written, attachment filters are also copied into the
        // cardinal_components layout, so the saved data holds both forms.
        FabricDataCompat.onChunkSave(event.getData());
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkDataEvent.Load event) {
        // Conversion runs first so the target's filter check also sees filters that only existed
        // in the cardinal_components layout.
        FabricDataCompat.onChunkLoad(event.getData());
        if (event.getLevel() instanceof Level level) {
            LegacyBlockFilters.inject(
                    level.dimension(),
                    event.getChunk().getPos(),
                    event.getData(),
                    FabricDataCompat.LEGACY_TARGET
            );
        }
    }
}
