/*
 * Client screen for the plain storage terminal: passes 5 rows and its layout values to the shared
 * terminal screen, fixes its size on init and draws the background before the base render.
 */
package com.dalvovik.storage.screen;

import com.dalvovik.storage.menu.StorageTerminalMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class StorageTerminalScreen extends AbstractStorageTerminalScreen<StorageTerminalMenu> {

    private static final ResourceLocation gui = ResourceLocation.fromNamespaceAndPath("simple_storage_remastered", "textures/gui/storage_terminal.png");

    public StorageTerminalScreen(StorageTerminalMenu screenContainer, Inventory inv, Component titleIn) {
        super(screenContainer, inv, titleIn, 5, 18 *10+22, 7, 17);
    }

    @Override
    protected void m_7856_() {
        // The width is 192+2 = 194, and the height of 18*10+22 = 202 matches the value passed to
        // the constructor.
        this.f_97726_ = 192 + 2;
        this.f_97727_ = 18 *10+22;
        super.m_7856_();
        onPacket();
    }

    @Override
    public ResourceLocation getGui() {
        return gui;
    }

    @Override
    public void m_88315_(GuiGraphics stack, int mouseX, int mouseY, float partialTicks) {
        this.renderBackground(stack, mouseX, mouseY, partialTicks);
        super.m_88315_(stack, mouseX, mouseY, partialTicks);
    }
}
