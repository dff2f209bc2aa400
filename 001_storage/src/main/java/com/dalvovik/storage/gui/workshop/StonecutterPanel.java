/*
 * Draws the stonecutter recipe list of the workshop terminal as a grid of 3 rows by 4 columns with
 * a scroll knob, shows the hovered recipe's result as a tooltip, and turns clicks, drags and wheel
 * turns into recipe choices or scrolling. The scroll fraction and the first shown index are kept
 * in step by setScroll, and render re-clamps them each frame before drawing. A chosen recipe is
 * applied to the local StonecutterMenu first and then sent to the server as a button id on the
 * terminal menu.
 */
package com.dalvovik.storage.gui.workshop;

import com.dalvovik.storage.gui.WorkshopTerminalMenu;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.StonecutterMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.StonecutterRecipe;

public class StonecutterPanel implements WorkshopPanel {
    private static final ResourceLocation BG = new ResourceLocation("textures/gui/container/stonecutter.png");
    /**
     * Layout in panel pixels: the grid starts at (53,112) with 16x18 cells; the knob column starts
     * at (120,112) and its top edge travels 39 pixels.
     */
    private static final int LIST_X = 53;
    private static final int LIST_Y = 112;
    private static final int COLS = 4;
    private static final int ROWS = 3;
    private static final int BW = 16;
    private static final int BH = 18;
    private static final int KNOB_X = 120;
    private static final int KNOB_Y = 112;
    private static final int KNOB_RANGE = 39;

    private final WorkshopTerminalMenu menu;
    private final StonecutterMenu cutter;
    private final Font font;
    /**
     * Fraction from 0 to 1 of the way down the list; startIndex is the matching first shown recipe
     * and is always a multiple of COLS.
     */
    private float scroll;
    private int startIndex;

    public StonecutterPanel(WorkshopTerminalMenu menu, StonecutterMenu cutter, Font font) {
        this.menu = menu;
        this.cutter = cutter;
        this.font = font;
    }

    /**
     * Rows that do not fit. For example, 14 recipes give (14+3)/4 = 4 rows, minus 3 shown, so 1
     * hidden; zero or less means no scrolling.
     */
    private int hiddenRows() {
        return (cutter.m_40340_() + COLS - 1) / COLS - ROWS;
    }

    @Override
    public void render(GuiGraphics st, int x, int y, int mouseX, int mouseY) {
        // Redone each frame because the recipe count can change while the old scroll value stays.
        if (hiddenRows() <= 0) {
            scroll = 0;
            startIndex = 0;
        } else {
            setScroll(scroll);
        }
        // The knob is a 12x15 part of the texture, at u 176 when scrolling is possible and u 188
        // otherwise, moved down by 39 times the scroll fraction.
        st.m_280218_(BG, x + KNOB_X, y + KNOB_Y + (int) (KNOB_RANGE * scroll), hiddenRows() > 0 ? 176 : 188, 0, 12, 15);

        List<StonecutterRecipe> recipes = cutter.m_40339_();
        for (int i = startIndex; i < Math.min(recipes.size(), startIndex + ROWS * COLS); i++) {
            int bx = x + LIST_X + (i - startIndex) % COLS * BW;
            int by = y + LIST_Y + (i - startIndex) / COLS * BH;

            boolean over = mouseX >= bx && mouseY >= by && mouseX < bx + BW && mouseY < by + BH;
            // Button background by texture row: 184 for the recipe at cutter.m_40338_(), 202 under
            // the mouse, 166 otherwise.
            st.m_280218_(BG, bx, by, 0, i == cutter.m_40338_() ? 184 : over ? 202 : 166, BW, BH);
            st.m_280480_(recipes.get(i).m_8043_(Minecraft.m_91087_().f_91073_.m_9598_()), bx, by + 1);
        }
    }

    private int recipeAt(int x, int y, double mouseX, double mouseY) {
        // floor rather than a cast, so a point just left of or above the grid gives -1, not 0, and
        // is rejected below.
        int c = (int) Math.floor((mouseX - x - LIST_X) / BW);
        int r = (int) Math.floor((mouseY - y - LIST_Y) / BH);
        if (c < 0 || c >= COLS || r < 0 || r >= ROWS) return -1;
        int i = startIndex + r * COLS + c;
        return i < cutter.m_40340_() ? i : -1;
    }

    @Override
    public void renderTooltip(GuiGraphics st, int x, int y, int mouseX, int mouseY) {
        int i = recipeAt(x, y, mouseX, mouseY);
        if (i >= 0) {
            ItemStack result = cutter.m_40339_().get(i).m_8043_(Minecraft.m_91087_().f_91073_.m_9598_());
            st.m_280153_(font, result, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(int x, int y, double mouseX, double mouseY, int button) {
        int i = recipeAt(x, y, mouseX, mouseY);
        Minecraft mc = Minecraft.m_91087_();

        // The sound and the packet to the server follow only if the local menu accepts the click.
        if (i >= 0 && cutter.m_6366_(mc.f_91074_, i)) {
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12495_, 1));
            // stonecutter recipe buttons are sent to the terminal menu offset by 1000
            mc.f_91072_.m_105208_(menu.f_38840_, 1000 + i);

            return true;
        } else {
            // A click that picks no recipe is tried as a knob drag, so clicking the knob column
            // jumps the scroll there.
            return mouseDragged(x, y, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseDragged(int x, int y, double mouseX, double mouseY) {
        if (hiddenRows() <= 0) return false;
        // The hit area is the 12-pixel knob column with one spare pixel on each side and spans the
        // full 54-pixel list height.
        if (mouseX < x + KNOB_X - 1 || mouseX >= x + KNOB_X + 13 || mouseY < y + KNOB_Y - 1 || mouseY >= y + KNOB_Y + ROWS * BH + 1)
            return false;
        // 7.5 is half the knob height, so the knob centres on the pointer: a pointer 7.5 pixels
        // below the column top gives 0, one 46.5 pixels below gives 1.
        setScroll((float) ((mouseY - y - KNOB_Y - 7.5) / KNOB_RANGE));
        return true;
    }

    @Override
    public boolean mouseScrolled(int x, int y, double mouseX, double mouseY, double delta) {
        if (hiddenRows() <= 0) return false;
        // The wheel acts over the whole list and the knob column.
        if (mouseX < x + LIST_X || mouseX >= x + KNOB_X + 13 || mouseY < y + LIST_Y || mouseY >= y + LIST_Y + ROWS * BH)
            return false;
        // One wheel notch moves one row: with 2 hidden rows, delta 1 takes 0.5 off the fraction.
        setScroll(scroll - (float) delta / hiddenRows());
        return true;
    }

    private void setScroll(float s) {
        scroll = Mth.m_14036_(s, 0, 1);
        // Rounds to the nearest row: 2 hidden rows and scroll 0.3 give 0.6+0.5, which truncates to
        // 1 row, so startIndex is 4.
        startIndex = (int) (scroll * hiddenRows() + 0.5) * COLS;
    }
}
