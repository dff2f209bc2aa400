/*
 * Draws the grindstone's crossed-out mark over the panel whenever an input is present but the menu
 * has produced no result.
 */
package com.dalvovik.storage.gui.workshop;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.GrindstoneMenu;

/**
 * Grindstone: the crossed-out mark when there are inputs but no result.
 */
public class GrindstonePanel implements WorkshopPanel {

    private static final ResourceLocation BG = new ResourceLocation("textures/gui/container/grindstone.png");

    private final GrindstoneMenu grindstone;

    public GrindstonePanel(GrindstoneMenu grindstone) {
        this.grindstone = grindstone;
    }

    @Override
    public void render(GuiGraphics graphics, int x, int y, int mouseX, int mouseY) {
        // Slots 0 and 1 are the inputs and slot 2 is the result. The mark is shown when either
        // input holds an item but no result is shown.
        if ((this.grindstone.m_38853_(0).m_6657_() || this.grindstone.m_38853_(1).m_6657_())
                && !this.grindstone.m_38853_(2).m_6657_()) {
            graphics.m_280218_(BG, x + 92, y + 129, 176, 0, 28, 21);
        }
    }
}
