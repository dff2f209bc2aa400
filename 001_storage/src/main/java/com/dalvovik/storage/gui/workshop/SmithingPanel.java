/*
 * Draws the smithing caption and, when slot 3 of the vanilla menu holds a result, that result item
 * at twice its normal size.
 */
package com.dalvovik.storage.gui.workshop;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Smithing table: vanilla's caption {@code container.upgrade} and a preview
 * of the result drawn at double size.
 */
public class SmithingPanel implements WorkshopPanel {

    private static final Component LABEL = Component.m_237115_("container.upgrade");

    private final SmithingMenu smithing;
    private final Font font;

    public SmithingPanel(SmithingMenu smithing, Font font) {
        this.smithing = smithing;
        this.font = font;
    }

    @Override
    public void render(GuiGraphics graphics, int x, int y, int mouseX, int mouseY) {
        // 4210752 is 0x404040, the dark gray used for container labels.
        graphics.m_280614_(this.font, LABEL, x + 26, y + 114, 4210752, false);
        ItemStack result = this.smithing.m_38853_(3).m_7993_();
        if (result.m_41619_()) {
            return;
        }
        // The pose is pushed and popped so the translate and scale affect only the preview.
        graphics.m_280168_().m_85836_();
        // the result preview, scaled to double size
        graphics.m_280168_().m_252880_(x + 120 + 24.5F - 16, y + 111 + 28 - 16, 0);
        graphics.m_280168_().m_85841_(2.0F, 2.0F, 1.0F);
        graphics.m_280480_(result, 0, 0);
        graphics.m_280168_().m_85849_();
    }
}
