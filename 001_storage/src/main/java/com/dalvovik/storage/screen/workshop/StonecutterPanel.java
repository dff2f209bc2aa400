/*
 * Client panel for the stonecutter page: a 4 by 3 grid of recipe buttons with a scroll knob.
 * scroll, from 0 to 1, and startIndex are shared state. setScroll derives startIndex from scroll,
 * render re-clamps both every frame, and recipeAt uses startIndex to map the mouse to a recipe. A
 * click on a recipe that method_7604 accepts plays a sound and sends AREA_BUTTON + index; other
 * clicks fall through to knob dragging.
 */
package com.dalvovik.storage.screen.workshop;

import com.dalvovik.storage.menu.WorkshopTerminalMenu;

import java.util.List;

import net.minecraft.class_1109;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_3971;
import net.minecraft.class_3975;
import net.minecraft.class_8786;

public class StonecutterPanel implements WorkshopPanel {

    private static final class_2960 RECIPE =
            class_2960.method_60656("container/stonecutter/recipe");
    private static final class_2960 RECIPE_SELECTED =
            class_2960.method_60656("container/stonecutter/recipe_selected");
    private static final class_2960 RECIPE_HIGHLIGHTED =
            class_2960.method_60656("container/stonecutter/recipe_highlighted");
    private static final class_2960 SCROLLER =
            class_2960.method_60656("container/stonecutter/scroller");
    private static final class_2960 SCROLLER_DISABLED =
            class_2960.method_60656("container/stonecutter/scroller_disabled");

    private static final int LIST_X = 53, LIST_Y = 112;
    private static final int COLS = 4, ROWS = 3, BW = 16, BH = 18;
    private static final int KNOB_X = 120, KNOB_Y = 112, KNOB_RANGE = 39;

    private final WorkshopTerminalMenu menu;
    private final class_3971 cutter;
    private final class_327 font;
    private float scroll;
    private int startIndex;

    public StonecutterPanel(WorkshopTerminalMenu menu, class_3971 cutter, class_327 font) {
        this.menu = menu;
        this.cutter = cutter;
        this.font = font;
    }

    /**
     * Rows beyond the three visible ones: the ceiling of count / COLS, minus ROWS. For example, 14
     * recipes make 4 rows, so 1 is hidden; 12 or fewer give zero or less.
     */
    private int hiddenRows() {
        return (cutter.method_17864() + COLS - 1) / COLS - ROWS;
    }

    @Override
    public void render(class_332 st, int x, int y, int mouseX, int mouseY) {
        // Re-clamping each frame keeps startIndex valid after the recipe list shrinks or grows.
        if (hiddenRows() <= 0) {
            scroll = 0;
            startIndex = 0;
        } else {
            setScroll(scroll);
        }
        st.method_52706(hiddenRows() > 0 ? SCROLLER : SCROLLER_DISABLED,
                x + KNOB_X, y + KNOB_Y + (int) (KNOB_RANGE * scroll), 12, 15);
        List<class_8786<class_3975>> recipes = cutter.method_17863();
        // At most COLS * ROWS entries from startIndex are drawn; the selected recipe
        // (method_17862) takes precedence over the hover sprite.
        for (int i = startIndex; i < Math.min(recipes.size(), startIndex + COLS * ROWS); i++) {
            int bx = x + LIST_X + (i - startIndex) % COLS * BW;
            int by = y + LIST_Y + (i - startIndex) / COLS * BH;
            boolean over = mouseX >= bx && mouseY >= by && mouseX < bx + BW && mouseY < by + BH;
            st.method_52706(i == cutter.method_17862() ? RECIPE_SELECTED
                    : (over ? RECIPE_HIGHLIGHTED : RECIPE), bx, by, BW, BH);
            st.method_51427(recipes.get(i).comp_1933().method_8110(
                    class_310.method_1551().field_1687.method_30349()), bx, by + 1);
        }
    }

    private int recipeAt(int x, int y, double mouseX, double mouseY) {
        // floor rather than a cast, so a point 5 pixels left of the grid gives -1 and is rejected
        // instead of being truncated to column 0.
        int c = (int) Math.floor((mouseX - x - LIST_X) / BW);
        int r = (int) Math.floor((mouseY - y - LIST_Y) / BH);
        if (c < 0 || c >= COLS || r < 0 || r >= ROWS) return -1;
        int i = startIndex + r * COLS + c;
        // Empty cells past the end of the list on the last page return -1.
        return i < cutter.method_17864() ? i : -1;
    }

    @Override
    public void renderTooltip(class_332 st, int x, int y, int mouseX, int mouseY) {
        int i = recipeAt(x, y, mouseX, mouseY);
        if (i >= 0) {
            class_1799 result = cutter.method_17863().get(i).comp_1933()
                    .method_8110(class_310.method_1551().field_1687.method_30349());
            st.method_51446(font, result, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(int x, int y, double mouseX, double mouseY, int button) {
        int i = recipeAt(x, y, mouseX, mouseY);
        var mc = class_310.method_1551();
        if (i >= 0 && cutter.method_7604(mc.field_1724, i)) {
            mc.method_1483().method_4873(class_1109.method_4758(class_3417.field_17711, 1.0f));
            mc.field_1761.method_2900(menu.field_7763, WorkshopTerminalMenu.AREA_BUTTON + i);
            return true;
        }
        // A click that misses every recipe may still grab the knob.
        return mouseDragged(x, y, mouseX, mouseY);
    }

    @Override
    public boolean mouseDragged(int x, int y, double mouseX, double mouseY) {
        // Accepts the knob column with one extra pixel on each side, from just above its top to
        // KNOB_RANGE + 16 below it.
        if (hiddenRows() <= 0 || mouseX < x + KNOB_X - 1 || mouseX >= x + KNOB_X + 12 + 1
                || mouseY < y + KNOB_Y - 1 || mouseY >= y + KNOB_Y + KNOB_RANGE + 16) return false;
        // Centres the 15-pixel knob on the mouse, so mouseY at y + KNOB_Y + 7.5 + 39 gives scroll
        // 1.
        setScroll((float) ((mouseY - y - KNOB_Y - 15 / 2.0) / KNOB_RANGE));
        return true;
    }

    @Override
    public boolean mouseScrolled(int x, int y, double mouseX, double mouseY, double delta) {
        if (hiddenRows() <= 0 || mouseX < x + LIST_X || mouseX >= x + KNOB_X + 12 + 1
                || mouseY < y + LIST_Y || mouseY >= y + LIST_Y + ROWS * BH) return false;
        // One wheel step moves one hidden row's share of the range. With 2 hidden rows, a delta of
        // 1 lowers scroll from 1 to 0.5, and startIndex drops from 8 to 4.
        setScroll(scroll - (float) delta / hiddenRows());
        return true;
    }

    private void setScroll(float s) {
        scroll = class_3532.method_15363(s, 0.0f, 1.0f);
        // Rounds to the nearest whole row and multiplies by COLS, so startIndex always starts a
        // row. With 2 hidden rows, scroll 0.3 gives (int) 1.1 = 1, so index 4.
        startIndex = (int) (scroll * hiddenRows() + 0.5) * COLS;
    }
}
