/*
 * Draws the enchanting offers on the client from the table's synced state: costs in f_39446_,
 * enchantment ids in f_39447_ and levels in f_39448_, plus the seed for the clue names. Each offer
 * row is drawn bright or dark depending on the lapis in the table and on xpOk, which adds the
 * network's stored xp to the player's own. offerAt turns a mouse position into a row index and is
 * shared by rendering, tooltips and clicks, so all three agree on where each offer sits.
 */
package com.dalvovik.storage.gui.workshop;

import com.mojang.blaze3d.systems.RenderSystem;
import com.dalvovik.storage.fluid.XpMath;
import com.dalvovik.storage.fluid.XpTransfer;
import com.dalvovik.storage.gui.WorkshopTerminalMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.EnchantmentNames;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Enchanting: the shelf count and the three offers, drawn from the table
 * sheet, with their tooltips. A click on an offer is sent as a menu button
 * press; the menu repeats the xp check when it applies the enchantment.
 */
public class EnchantingPanel implements WorkshopPanel {

    private static final ResourceLocation BG = new ResourceLocation("textures/gui/container/enchanting_table.png");
    /**
     * The offer rows sit OX, OY from the panel origin, each OW wide and OH tall. Row i spans OY +
     * OH * i up to OY + OH * (i + 1), so row 2 covers y + 148 to y + 167.
     */
    private static final int OX = 60, OY = 110, OW = 109, OH = 19;

    private final WorkshopTerminalMenu menu;
    private final EnchantingArea area;
    private final EnchantmentMenu table;
    private final Font font;

    public EnchantingPanel(WorkshopTerminalMenu menu, EnchantingArea area, Font font) {
        this.menu = menu;
        this.area = area;
        this.table = area.getMenu();
        this.font = font;
    }

    /** Whether the player and the network's stored xp together can pay
     *  offer {@code i}; always true in creative. */
    private boolean xpOk(Minecraft mc, int i) {
        // Creative skips the check. Otherwise it uses the player's level and points and the points
        // stored in the client's copy of the network fluids, so the client predicts what the
        // server will accept.
        return mc.f_91074_.m_150110_().f_35937_
                || XpMath.enchantUsable(mc.f_91074_.f_36078_, XpTransfer.playerPoints(mc.f_91074_),
                XpTransfer.storedPoints(this.menu.fluidsClient), this.table.f_39446_[i], i);
    }

    /**
     * Returns the index of the row under the mouse, or -1. The bounds are half-open, so a pointer
     * exactly at y + OY + OH belongs to row 1 and never to both rows.
     */
    private int offerAt(int x, int y, double mouseX, double mouseY) {
        for (int i = 0; i < 3; ++i) {
            if (mouseX >= x + OX && mouseX < x + OX + OW
                    && mouseY >= y + OY + OH * i && mouseY < y + OY + OH * (i + 1)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void render(GuiGraphics graphics, int x, int y, int mouseX, int mouseY) {
        Minecraft mc = Minecraft.m_91087_();
        // the shelf count beside the shelf slot
        int count = this.area.getShelfSlot().m_7993_().m_41619_()
                ? 0 : EnchantingArea.shelfCount(this.area.getShelfSlot().f_40218_);
        // An empty shelf slot shows 0 instead of querying the container.
        graphics.m_280056_(this.font, Integer.toString(count), x + 35, y + 117, 0x404040, false);
        // the offer names are seeded from the table's enchantment seed
        EnchantmentNames.m_98734_().m_98735_(this.table.m_39493_());
        // This is the lapis in the table's lapis slot; offer i needs at least i + 1 of it.
        int lapis = this.table.m_39492_();
        for (int i = 0; i < 3; ++i) {
            int bx = x + OX, by = y + OY + OH * i;
            int cost = this.table.f_39446_[i];
            RenderSystem.enableBlend();
            // A cost of 0 means no offer, so only the disabled row background is drawn, with no
            // name or number.
            if (cost == 0) {
                graphics.m_280218_(BG, bx, by, 0, 185, 108, OH);
                RenderSystem.disableBlend();
            } else {
                String text = "" + cost;
                // The clue name is wrapped into whatever width the cost number leaves, so a longer
                // cost number narrows the name.
                int w = 86 - this.font.m_92895_(text);
                FormattedText name = EnchantmentNames.m_98734_().m_98737_(this.font, w);
                int colour;
                // The row is active when there is enough lapis and enough xp, or always in
                // creative. Hovering switches to the highlighted background and the yellow name
                // colour.
                if ((lapis >= i + 1 && this.xpOk(mc, i)) || mc.f_91074_.m_150110_().f_35937_) {
                    boolean over = this.offerAt(x, y, mouseX, mouseY) == i;
                    graphics.m_280218_(BG, bx, by, 0, over ? 204 : 166, 108, OH);
                    graphics.m_280218_(BG, bx + 1, by + 1, 16 * i, 223, 16, 16);
                    RenderSystem.disableBlend();
                    graphics.m_280554_(this.font, name, bx + 20, by + 2, w, over ? 0xFFFF80 : 0x685E4A);
                    colour = 0x80FF20;
                } else {
                    graphics.m_280218_(BG, bx, by, 0, 185, 108, OH);
                    graphics.m_280218_(BG, bx + 1, by + 1, 16 * i, 239, 16, 16);
                    RenderSystem.disableBlend();
                    graphics.m_280554_(this.font, name, bx + 20, by + 2, w, 0x342F25);
                    colour = 0x407F10;
                }
                // The cost is right-aligned to x + 166 and drawn bright green or dark green to
                // match the row's state.
                graphics.m_280488_(this.font, text, x + 166 - this.font.m_92895_(text), by + 9, colour);
            }
        }
    }

    /** The shelf count over the empty shelf slot or over the count beside it;
     *  otherwise the hovered offer's clue and costs. */
    @Override
    public void renderTooltip(GuiGraphics graphics, int x, int y, int mouseX, int mouseY) {
        Minecraft mc = Minecraft.m_91087_();
        // Slot coordinates are relative to the panel, so the panel origin is added to compare them
        // with the mouse.
        int sx = x + this.area.getShelfSlot().f_40220_;
        int sy = y + this.area.getShelfSlot().f_40221_;
        // the slot itself, and the strip to its right where the count is drawn
        boolean overSlot = mouseX >= sx - 1 && mouseX < sx + 17
                && mouseY >= sy - 1 && mouseY < sy + 17;
        // The count strip runs from just right of the slot to one pixel before the offer column.
        boolean overCount = mouseX >= sx + 18 && mouseX < x + OX - 1
                && mouseY >= sy - 1 && mouseY < sy + 17;
        // Because && binds tighter than ||, this shows the shelf tooltip over an empty slot or
        // anywhere over the count strip; over a filled slot it falls through.
        if (overSlot && !this.area.getShelfSlot().m_6657_() || overCount) {
            int count = this.area.getShelfSlot().m_7993_().m_41619_()
                    ? 0 : EnchantingArea.shelfCount(this.area.getShelfSlot().f_40218_);
            graphics.m_280557_(this.font,
                    Component.m_237110_("tooltip.simple_storage_remastered.workshop_bookshelves",
                            count, EnchantingArea.MAX_SHELVES),
                    mouseX, mouseY);
            return;
        }
        int i = this.offerAt(x, y, mouseX, mouseY);
        if (i < 0) {
            return;
        }
        int cost = this.table.f_39446_[i];
        Enchantment e = BuiltInRegistries.f_256876_.m_7942_(this.table.f_39447_[i]);
        int lvl = this.table.f_39448_[i];
        // The tooltip is skipped when the offer has no cost, no level or no registered
        // enchantment.
        if (cost <= 0 || lvl < 0 || e == null) {
            return;
        }
        List<Component> list = new ArrayList<>();
        list.add(Component.m_237110_("container.enchant.clue", e.m_44700_(lvl))
                .m_130940_(ChatFormatting.WHITE));
        // Creative players see only the clue line.
        if (!mc.f_91074_.m_150110_().f_35937_) {
            list.add(CommonComponents.f_237098_);
            int required = i + 1;
            // When xp falls short only the red level requirement is listed. Otherwise the lapis
            // line turns red if lapis is short, and the level line stays gray.
            if (!this.xpOk(mc, i)) {
                list.add(Component.m_237110_("container.enchant.level.requirement", cost)
                        .m_130940_(ChatFormatting.RED));
            } else {
                list.add((required == 1
                        ? Component.m_237115_("container.enchant.lapis.one")
                        : Component.m_237110_("container.enchant.lapis.many", required))
                        .m_130940_(this.table.m_39492_() >= required
                                ? ChatFormatting.GRAY : ChatFormatting.RED));
                list.add((required == 1
                        ? Component.m_237115_("container.enchant.level.one")
                        : Component.m_237110_("container.enchant.level.many", required))
                        .m_130940_(ChatFormatting.GRAY));
            }
        }
        graphics.m_280666_(this.font, list, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(int x, int y, double mouseX, double mouseY, int button) {
        int i = this.offerAt(x, y, mouseX, mouseY);
        Minecraft mc = Minecraft.m_91087_();
        // the same checks the table's own buttons make
        if (i >= 0 && this.table.f_39446_[i] > 0 && !this.table.m_38853_(0).m_7993_().m_41619_()
                && (mc.f_91074_.m_150110_().f_35937_ || this.table.m_39492_() >= i + 1)
                && this.xpOk(mc, i)) {
            // Offer i is sent as button id 1000 + i with the terminal menu's container id, so
            // offer 1 sends 1001.
            mc.f_91072_.m_105208_(this.menu.f_38840_, 1000 + i);
            return true;
        }
        return false;
    }
}
