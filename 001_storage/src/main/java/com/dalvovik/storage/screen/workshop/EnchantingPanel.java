/*
 * Client panel for the enchanting page, drawing and handling the three offer rows of the table
 * menu taken from EnchantingArea. Costs, lapis count and clues are read from the table on every
 * frame. xpOk decides whether an offer is affordable from the player's own points plus the points
 * stored in the terminal's fluids. render, renderTooltip and mouseClicked share offerAt, so for a
 * given mouse position the highlight, tooltip and click refer to the same row. A valid click sends
 * button id AREA_BUTTON + row.
 */
package com.dalvovik.storage.screen.workshop;

import com.mojang.blaze3d.systems.RenderSystem;
import com.dalvovik.storage.fluid.XpMath;
import com.dalvovik.storage.fluid.XpTransfer;
import com.dalvovik.storage.menu.WorkshopTerminalMenu;
import com.dalvovik.storage.menu.workshop.EnchantingArea;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_124;
import net.minecraft.class_1718;
import net.minecraft.class_1887;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_487;
import net.minecraft.class_5244;
import net.minecraft.class_5348;
import net.minecraft.class_6880;
import net.minecraft.class_7924;

public class EnchantingPanel implements WorkshopPanel {

    private static final class_2960 SLOT_DISABLED =
            class_2960.method_60656("container/enchanting_table/enchantment_slot_disabled");
    private static final class_2960 SLOT_HIGHLIGHTED =
            class_2960.method_60656("container/enchanting_table/enchantment_slot_highlighted");
    private static final class_2960 SLOT =
            class_2960.method_60656("container/enchanting_table/enchantment_slot");
    /**
     * Level sprites per row, index 0 for the first offer; the static block fills them with level_1
     * to level_3 and their _disabled forms.
     */
    private static final class_2960[] ENABLED = new class_2960[3];
    private static final class_2960[] DISABLED = new class_2960[3];

    static {
        for (int i = 0; i < 3; i++) {
            ENABLED[i] = class_2960.method_60656("container/enchanting_table/level_" + (i + 1));
            DISABLED[i] = class_2960.method_60656("container/enchanting_table/level_" + (i + 1) + "_disabled");
        }
    }

    // Offer button area
    private static final int OX = 60, OY = 110, OW = 109, OH = 19;

    private final WorkshopTerminalMenu menu;
    private final EnchantingArea area;
    private final class_1718 table;
    private final class_327 font;

    public EnchantingPanel(WorkshopTerminalMenu menu, EnchantingArea area, class_327 font) {
        this.menu = menu;
        this.area = area;
        this.table = area.getMenu();
        this.font = font;
    }

    /**
     * True when the player's field_7477 flag is set. Otherwise the player's field_7520, their XP
     * points, the points in menu.fluidsClient, the row's cost and the row index are passed to
     * XpMath.enchantUsable.
     */
    private boolean xpOk(class_310 mc, int i) {
        return mc.field_1724.method_31549().field_7477
                || XpMath.enchantUsable(mc.field_1724.field_7520, XpTransfer.playerPoints(mc.field_1724),
                XpTransfer.storedPoints(menu.fluidsClient), table.field_7808[i], i);
    }

    /**
     * Rows are OH pixels tall, stacked downward from OY. With x = 0 and y = 0, row 1 covers mouseY
     * 129 to 147, so mouseY 135 returns 1. Positions outside OX to OX + OW, or below the third
     * row, return -1.
     */
    private int offerAt(int x, int y, double mouseX, double mouseY) {
        for (int i = 0; i < 3; i++) {
            if (mouseX >= x + OX && mouseX < x + OX + OW && mouseY >= y + OY + OH * i && mouseY < y + OY + OH * (i + 1)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void render(class_332 st, int x, int y, int mouseX, int mouseY) {
        var mc = class_310.method_1551();
        // Shelf count shown beside the shelf slot: 0 when the slot is empty, otherwise
        // EnchantingArea.shelfCount of the slot's field_7871.
        int n = area.getShelfSlot().method_7677().method_7960() ? 0 : EnchantingArea.shelfCount(area.getShelfSlot().field_7871);
        st.method_51433(font, Integer.toString(n), x + 35, y + 117, 4210752, false);
        // The class_487 instance is seeded with table.method_17413() before method_2479 produces
        // the row labels below.
        class_487.method_2481().method_2480(table.method_17413());
        int lapis = table.method_7638();
        for (int i = 0; i < 3; i++) {
            int bx = x + OX, by = y + OY + OH * i;
            int cost = table.field_7808[i];
            // Blend is turned on before each row's sprites and turned off in every branch before
            // any text is drawn.
            RenderSystem.enableBlend();
            if (cost == 0) {
                st.method_52706(SLOT_DISABLED, bx, by, 108, 19);
                RenderSystem.disableBlend();
            } else {
                // The label gets 86 pixels minus the cost text width, so a cost drawn 12 pixels
                // wide leaves 74 pixels for the name.
                String text = "" + cost;
                int w = 86 - font.method_1727(text);
                class_5348 name = class_487.method_2481().method_2479(font, w);
                int color;
                // A row is active when the table holds at least row + 1 lapis and xpOk passes, or
                // whenever field_7477 is set, regardless of lapis.
                if ((lapis >= i + 1 && xpOk(mc, i)) || mc.field_1724.method_31549().field_7477) {
                    boolean over = offerAt(x, y, mouseX, mouseY) == i;
                    st.method_52706(over ? SLOT_HIGHLIGHTED : SLOT, bx, by, 108, 19);
                    st.method_52706(ENABLED[i], bx + 1, by + 1, 16, 16);
                    RenderSystem.disableBlend();
                    st.method_51440(font, name, bx + 20, by + 2, w, over ? 16777088 : 6839882);
                    color = 8453920;
                } else {
                    st.method_52706(SLOT_DISABLED, bx, by, 108, 19);
                    st.method_52706(DISABLED[i], bx + 1, by + 1, 16, 16);
                    RenderSystem.disableBlend();
                    st.method_51440(font, name, bx + 20, by + 2, w, 3419941);
                    color = 4226832;
                }
                // Cost is right-aligned to x + 166, colored by the branch above.
                st.method_25303(font, text, x + 166 - font.method_1727(text), by + 9, color);
            }
        }
    }

    @Override
    public void renderTooltip(class_332 st, int x, int y, int mouseX, int mouseY) {
        var mc = class_310.method_1551();
        // overSlot covers the shelf slot plus a one-pixel border; overCount covers the strip from
        // just right of the slot to the offer column.
        int sx = x + area.getShelfSlot().field_7873, sy = y + area.getShelfSlot().field_7872;
        boolean overSlot = mouseX >= sx - 1 && mouseX < sx + 17 && mouseY >= sy - 1 && mouseY < sy + 17;
        boolean overCount = mouseX >= sx + 18 && mouseX < x + OX - 1 && mouseY >= sy - 1 && mouseY < sy + 17;
        // The bookshelf tooltip shows over an empty shelf slot or over the count; over a filled
        // slot this branch is skipped.
        if ((overSlot && !area.getShelfSlot().method_7681()) || overCount) {
            int n = area.getShelfSlot().method_7677().method_7960() ? 0
                    : EnchantingArea.shelfCount(area.getShelfSlot().field_7871);
            st.method_51438(font, class_2561.method_43469("tooltip.simple_storage_remastered.workshop_bookshelves", n, EnchantingArea.MAX_SHELVES), mouseX, mouseY);
            return;
        }
        int i = offerAt(x, y, mouseX, mouseY);
        if (i < 0) return;
        int cost = table.field_7808[i];
        Optional<class_6880.class_6883<class_1887>> e =
                mc.field_1687.method_30349().method_30530(class_7924.field_41265).method_40265(table.field_7812[i]);
        int lvl = table.field_7810[i];
        // A missing registry entry for the raw id in field_7812, a cost of zero or less, or a
        // negative level gives no tooltip.
        if (cost <= 0 || lvl < 0 || e.isEmpty()) return;
        List<class_2561> list = new ArrayList<>();
        list.add(class_2561.method_43469("container.enchant.clue",
                class_1887.method_8179(e.get(), lvl)).method_27692(class_124.field_1068));
        // Without field_7477 a blank line follows. If xpOk fails, only the level requirement is
        // listed; otherwise the lapis and level lines are listed. The lapis line takes
        // class_124.field_1061 when the table holds fewer than o. For row 1, o is 2, so the "many"
        // keys get 2.
        if (!mc.field_1724.method_31549().field_7477) {
            list.add(class_5244.field_39003);
            int o = i + 1;
            if (!xpOk(mc, i)) {
                list.add(class_2561.method_43469("container.enchant.level.requirement", cost).method_27692(class_124.field_1061));
            } else {
                list.add((o == 1 ? class_2561.method_43471("container.enchant.lapis.one")
                        : class_2561.method_43469("container.enchant.lapis.many", o))
                        .method_27692(table.method_7638() >= o ? class_124.field_1080 : class_124.field_1061));
                list.add((o == 1 ? class_2561.method_43471("container.enchant.level.one")
                        : class_2561.method_43469("container.enchant.level.many", o)).method_27692(class_124.field_1080));
            }
        }
        st.method_51434(font, list, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(int x, int y, double mouseX, double mouseY, int button) {
        int i = offerAt(x, y, mouseX, mouseY);
        var mc = class_310.method_1551();
        // Mirrors render's checks but also needs an item in table slot 0; field_7477 waives the
        // lapis check here, and xpOk already accepts it.
        if (i >= 0 && table.field_7808[i] > 0 && !table.method_7611(0).method_7677().method_7960()
                && (mc.field_1724.method_31549().field_7477 || table.method_7638() >= i + 1) && xpOk(mc, i)) {
            mc.field_1761.method_2900(menu.field_7763, WorkshopTerminalMenu.AREA_BUTTON + i);
            return true;
        }
        return false;
    }
}
