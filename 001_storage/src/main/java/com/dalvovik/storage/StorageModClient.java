/*
 * Wires the client side in the constructor. Screens are bound to menu types and three key mappings
 * are created on the mod bus, while the tick, input, render, logout and payload listeners go on
 * the game bus. Key presses are drained each client tick and turned into requests through
 * NetworkHandler or ItemLocatorClient. The key mapping fields are assigned in the
 * RegisterKeyMappingsEvent listener, which has to have run before the first ClientTickEvent.Post
 * reads them.
 */
package com.dalvovik.storage;

import com.dalvovik.storage.client.FrameLabelsClient;
import com.dalvovik.storage.client.ItemLocatorClient;
import com.dalvovik.storage.inventory.FrameLabels;
import com.dalvovik.storage.menu.StorageTerminalMenu;
import com.dalvovik.storage.network.DataPacket;
import com.dalvovik.storage.network.LocateResultPacket;
import com.dalvovik.storage.network.NetworkHandler;
import com.dalvovik.storage.screen.ConditionFilterScreen;
import com.dalvovik.storage.screen.DisposalScreen;
import com.dalvovik.storage.screen.EjectorScreen;
import com.dalvovik.storage.screen.ExporterScreen;
import com.dalvovik.storage.screen.ExtractorScreen;
import com.dalvovik.storage.screen.StorageTerminalScreen;
import com.dalvovik.storage.screen.WorkshopTerminalScreen;
import com.dalvovik.storage.util.IDataReceiver;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The mod's client side: the menu screens, the key mappings and what they do, the pick-block,
 * render and HUD hooks, and the client's payload receivers.
 */
@Mod(value = StorageMod.MODID, dist = Dist.CLIENT)
public class StorageModClient {
    /**
     * A translation key shared by the three mappings, so they are listed under one heading in the
     * controls screen.
     */
    public static final String KEY_CATEGORY = "key.categories." + StorageMod.MODID;

    public static KeyMapping highlightNetwork;
    public static KeyMapping openTerminal;
    public static KeyMapping toggleRestock;

    public StorageModClient(IEventBus modEventBus) {
        modEventBus.addListener(RegisterMenuScreensEvent.class, e -> {
            e.register(Content.storageTerminal.get(), StorageTerminalScreen::new);
            e.register(WorkshopTerminalScreen.menuType(), WorkshopTerminalScreen::create);
            e.register(Content.exporterMenu.get(), ExporterScreen::new);
            e.register(Content.extractorMenu.get(), ExtractorScreen::new);
            e.register(Content.ejectorMenu.get(), EjectorScreen::new);
            e.register(Content.disposalMenu.get(), DisposalScreen::new);
            e.register(Content.conditionFilterMenu.get(), ConditionFilterScreen::new);
        });
        modEventBus.addListener(RegisterKeyMappingsEvent.class, e -> {
            // InputConstants.UNKNOWN leaves each key unbound until the player assigns one.
            highlightNetwork = new KeyMapping("key." + StorageMod.MODID + ".highlight_network", InputConstants.UNKNOWN.getValue(), KEY_CATEGORY);
            e.register(highlightNetwork);
            openTerminal = new KeyMapping("key." + StorageMod.MODID + ".open_terminal", InputConstants.UNKNOWN.getValue(), KEY_CATEGORY);
            e.register(openTerminal);
            toggleRestock = new KeyMapping("key." + StorageMod.MODID + ".toggle_restock", InputConstants.UNKNOWN.getValue(), KEY_CATEGORY);
            e.register(toggleRestock);
        });
        // Each loop drains the presses queued since the last tick. consumeClick reports one press
        // per call, so two quick presses within one tick send two requests.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, e -> {
            while (openTerminal.consumeClick()) NetworkHandler.openTerminal();
            while (toggleRestock.consumeClick()) NetworkHandler.toggleRestock();
            while (highlightNetwork.consumeClick()) ItemLocatorClient.requestNetwork(Minecraft.getInstance());
        });
        // Builder's Reach: pick-block on a block also asks the network for it.
        NeoForge.EVENT_BUS.addListener(InputEvent.InteractionKeyMappingTriggered.class, e -> {
            // This acts only when the pick-block input fires while the crosshair is on a block.
            // The event is not cancelled, so the normal pick-block still proceeds.
            if (e.isPickBlock() && Minecraft.getInstance().hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
                NetworkHandler.pickFromStorage(hit);
            }
        });
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.class, e -> {
            // This event fires at several stages of each frame; checking for
            // AFTER_TRANSLUCENT_BLOCKS draws the boxes once per frame, after translucent blocks.
            if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
                ItemLocatorClient.render();
                FrameLabelsClient.drawBoxes(e.getPoseStack());
            }
        });
        // The frame label lines go under the crosshair.
        NeoForge.EVENT_BUS.addListener(RenderGuiEvent.Post.class, e -> {
            Minecraft mc = Minecraft.getInstance();
            // A fresh list each frame, so the lines shown always match what appendHud adds for the
            // current frame.
            List<Component> lines = new ArrayList<>();
            FrameLabelsClient.appendHud(mc, lines);
            GuiGraphics g = e.getGuiGraphics();
            for (int i = 0; i < lines.size(); i++) g.drawCenteredString(mc.font, lines.get(i), g.guiWidth() / 2, g.guiHeight() / 2 + 12 + 10 * i, 0xFFFFFF);
        });
        // Clears the frame label state when leaving a world, so it does not carry over into the
        // next one.
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, e -> FrameLabelsClient.clear());
        ClientPlayNetworking.registerGlobalReceiver(LocateResultPacket.ID, (packet, context) -> ItemLocatorClient.handleResult(packet));
        // Data from the server: frame label status, else to the open screen if it takes data, else to an open terminal menu.
        ClientPlayNetworking.registerGlobalReceiver(DataPacket.ID, (packet, context) -> {
            Minecraft mc = context.client();
            // The status key is checked first, so a tag that carries it never reaches a screen or
            // menu, even when one is open.
            if (packet.tag().contains(FrameLabels.STATUS_KEY)) {
                FrameLabelsClient.receive(packet.tag());
            } else if (mc.screen instanceof IDataReceiver receiver) {
                receiver.receive(packet.tag());
            } else if (context.player().containerMenu instanceof StorageTerminalMenu menu) {
                menu.receiveClientNBTPacket(packet.tag());
            }
        });
    }
}
