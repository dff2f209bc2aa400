/*
 * Draws and handles the fluid side of a storage terminal screen. Two side tabs switch between the
 * item and fluid views. When fluids are shown, the synced fluid list is filtered by the screen's
 * search text and painted over the item slot grid at the current scroll. drawSlots records the
 * filtered entry under the cursor, which renderOverlay and mouseClicked then read, so it must run
 * first each frame. Two XP buttons call menu.moveXp, and their visibility and tooltips are
 * refreshed from renderOverlay. init creates every widget, so it must precede moveTabs, xpButtons
 * and rendering.
 */
package com.dalvovik.storage.screen;

import com.mojang.blaze3d.systems.RenderSystem;
import com.dalvovik.storage.Content;
import com.dalvovik.storage.fluid.FluidKey;
import com.dalvovik.storage.fluid.FluidNetwork;
import com.dalvovik.storage.fluid.FluidRender;
import com.dalvovik.storage.fluid.XpMath;
import com.dalvovik.storage.fluid.XpTransfer;
import com.dalvovik.storage.menu.StorageTerminalMenu;
import com.dalvovik.storage.screen.widget.IconButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.class_1058;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_437;
import net.minecraft.class_6382;
import net.minecraft.class_7919;

import org.lwjgl.glfw.GLFW;

/**
 * Everything fluid in the terminal that isn't drawn by the terminal screen itself.
 *
 * Owns the Items/Fluids tabs, the XP +/- buttons, the fluid grid (overlaying the item slots), and the
 * tooltips/drawing for it.
 */
public class TerminalFluidView {

    /**
     * Sprite ids for the XP button icons and the three tab backgrounds; Tab checks selected before
     * hovered before plain.
     */
    private static final class_2960 XP_DEPOSIT = class_2960.method_43902("simple_storage_remastered", "icons/xp_deposit");
    private static final class_2960 XP_WITHDRAW = class_2960.method_43902("simple_storage_remastered", "icons/xp_withdraw");
    private static final class_2960 TAB = class_2960.method_43902("simple_storage_remastered", "widget/side_tab");
    private static final class_2960 TAB_SELECTED = class_2960.method_43902("simple_storage_remastered", "widget/side_tab_selected");
    private static final class_2960 TAB_HOVERED = class_2960.method_43902("simple_storage_remastered", "widget/side_tab_hovered");
    /**
     * Offsets from the panel origin: the fluids tab sits one TAB_STEP (28) below the items tab, so
     * the 26 px tabs have a 2 px gap between them.
     */
    private static final int TAB_X = 194; // right of the panel
    private static final int TAB_Y = 18;
    private static final int TAB_STEP = 28;
    private static final int TAB_SIZE = 26;

    private final AbstractStorageTerminalScreen<?> screen;
    private final StorageTerminalMenu menu;

    /**
     * False shows items; it is only set by a Tab click, which stores that tab's own fluids flag.
     */
    private boolean fluidsShown;
    /**
     * Filtered list from the last drawSlots call; hovered indexes into it and is -1 when no filled
     * slot is under the cursor.
     */
    private List<Map.Entry<FluidKey, Long>> shown = List.of();
    private int hovered = -1;

    private XpButton deposit;
    private XpButton withdraw;
    private Tab itemsTab;
    private Tab fluidsTab;

    /** The synced fluid list the +/- tooltips were last built for. */
    private Object tooltipFor;

    public TerminalFluidView(AbstractStorageTerminalScreen<?> screen, StorageTerminalMenu menu) {
        this.screen = screen;
        this.menu = menu;
    }

    public boolean isActive() {
        return fluidsShown;
    }

    public void init(Consumer<class_339> add) {
        // Widgets take absolute screen coordinates from the current panel origin; the XP buttons
        // sit 18 px left of the panel, 18 px apart vertically.
        int x = screen.getGuiLeft(), y = screen.getGuiTop();
        add.accept(itemsTab = new Tab(x + TAB_X, y + TAB_Y, false, new class_1799(Content.terminal.get())));
        add.accept(fluidsTab = new Tab(x + TAB_X, y + TAB_Y + TAB_STEP, true, new class_1799(class_1802.field_8705)));
        add.accept(deposit = new XpButton(x - 18, y + 5 + 144, true));
        add.accept(withdraw = new XpButton(x - 18, y + 5 + 162, false));
        tooltipFor = null; // the buttons are new after init: recompute
    }

    /** The +/- buttons. */
    public List<class_339> xpButtons() {
        return List.of(deposit, withdraw);
    }

    /** Re-anchor the attached tabs after a window move. */
    public void moveTabs() {
        // Only the tabs are repositioned here; the XP buttons keep the position set in init.
        int x = screen.getGuiLeft() + TAB_X, y = screen.getGuiTop() + TAB_Y;
        itemsTab.method_48229(x, y);
        fluidsTab.method_48229(x, y + TAB_STEP);
    }

    /** Visibility + the synced XP icon tooltips. Runs every frame: the gate state changes on sync. */
    private void updateButtons() {
        // Set before the identity check, so visibility follows both flags every frame even when
        // the tooltips are not rebuilt.
        deposit.field_22764 = withdraw.field_22764 = fluidsShown && menu.fluidNetworkClient;
        // The comparison is by reference, so only a replaced list object triggers a rebuild.
        if (tooltipFor == menu.fluidsClient) return; // recompute once per sync
        tooltipFor = menu.fluidsClient;
        Map<FluidKey, Long> m = new HashMap<>();
        // Entries sharing a key are summed so storedPoints sees one total per fluid, e.g. 500 and
        // 300 for one key become 800.
        menu.fluidsClient.forEach(e -> m.merge(e.getKey(), e.getValue(), Long::sum));
        long points = XpTransfer.storedPoints(m);
        class_2561 stored = class_2561.method_43469("tooltip.simple_storage_remastered.xp_stored", points, XpMath.levelForPoints(points)).method_27692(class_124.field_1060);
        deposit.method_47400(class_7919.method_47407(class_2561.method_43471("tooltip.simple_storage_remastered.xp_deposit").method_27693("\n").method_10852(stored)));
        withdraw.method_47400(class_7919.method_47407(class_2561.method_43471("tooltip.simple_storage_remastered.xp_withdraw").method_27693("\n").method_10852(stored)));
    }

    /** Draw the search-filtered fluids over the item grid at the current scroll, and remember the hover. */
    public void drawSlots(class_332 g, int mouseX, int mouseY) {
        // Case-insensitive substring match on the fluid's display name; an empty search keeps
        // every entry.
        String search = screen.searchField.method_1882().toLowerCase(Locale.ROOT);
        List<Map.Entry<FluidKey, Long>> l = new ArrayList<>();
        for (var e : menu.fluidsClient) {
            if (search.isEmpty() || FluidNetwork.name(e.getKey()).getString().toLowerCase(Locale.ROOT).contains(search)) l.add(e);
        }
        shown = l;
        int rows = screen.getRowCount();
        // Hidden rows form the scroll range: 40 fluids make ceil(40/9)=5 rows, so with 3 visible
        // rows and currentScroll 0.5, round(2*0.5)=1 gives a first index of 9; fewer fluids than
        // rows clamp to 0.
        int first = Math.max(0, (int) Math.ceil(l.size() / 9D) - rows);
        first = Math.round(first * screen.currentScroll) * 9;
        hovered = -1;
        class_327 font = screen.getFont();
        // Visits every visible slot, filled or not, so empty slots still get the hover tint.
        for (int i = 0; i < rows * 9; i++) {
            int x = screen.slotStartX + (i % 9) * 18, y = screen.slotStartY + (i / 9) * 18;
            int idx = first + i;
            if (idx < l.size()) {
                FluidKey k = l.get(idx).getKey();
                class_1058 sprite = FluidRender.sprite(k);
                int c = FluidRender.color(k);
                // The packed color is split into red (bits 16-23), green (8-15) and blue (0-7)
                // with alpha fixed at 1; with no sprite only the amount is drawn.
                if (sprite != null) {
                    g.method_48465(x, y, 0, 16, 16, sprite, ((c >> 16) & 0xff) / 255F, ((c >> 8) & 0xff) / 255F, (c & 0xff) / 255F, 1F);
                }
                // The stored amount is divided by FluidNetwork.MB before formatting, the same unit
                // the tooltip uses.
                drawAmount(g, font, XpMath.formatMb(l.get(idx).getValue() / FluidNetwork.MB), x, y);
            }
            // Hit box is the 16 px slot plus a 1 px border on each side, in screen coordinates
            // because the mouse position is absolute.
            if (mouseX >= screen.getGuiLeft() + x - 1 && mouseY >= screen.getGuiTop() + y - 1 && mouseX < screen.getGuiLeft() + x + 17 && mouseY < screen.getGuiTop() + y + 17) {
                AbstractStorageTerminalScreen.method_33285(g, x, y, 0); // hover tint
                if (idx < l.size()) hovered = idx;
            }
        }
    }

    /** Amount label: scaled 0.6, drawn on top of the fluid texture. */
    private static void drawAmount(class_332 g, class_327 fr, String s, int x, int y) {
        // Positions are computed unscaled and then divided by the scale, so the label's right edge
        // meets the slot's right edge: slot x 8 and text width 20 give (8+16-12)/0.6 = 20. Depth
        // test off and z 450 keep it above the sprite.
        float scale = 0.6F;
        RenderSystem.disableDepthTest();
        g.method_51448().method_22903();
        g.method_51448().method_22905(scale, scale, scale);
        g.method_51448().method_46416(0, 0, 450);
        g.method_51433(fr, s, (int) ((x + 16 - fr.method_1727(s) * scale) / scale), (int) ((y + 16 - 7 * scale) / scale), 0xFFFFFF, true);
        g.method_51448().method_22909();
        RenderSystem.enableDepthTest();
    }

    /** The fluid tooltip for the hovered grid entry. */
    public void renderOverlay(class_332 g, int mouseX, int mouseY) {
        updateButtons(); // no fluid grid → still do this
        if (!fluidsShown) return;
        // No tooltip while a stack is held, or when hovered no longer fits the current shown list.
        if (hovered < 0 || hovered >= shown.size() || !menu.method_34255().method_7960()) return;
        var e = shown.get(hovered);
        long mb = e.getValue() / FluidNetwork.MB;
        List<class_2561> t = new ArrayList<>();
        t.add(FluidNetwork.name(e.getKey()));
        // Integer division gives whole buckets next to the exact amount: 12,345 mb shows 12 and
        // 12,345.
        t.add(class_2561.method_43469("tooltip.simple_storage_remastered.fluid.amount", String.format(Locale.ROOT, "%,d", mb / 1000), String.format(Locale.ROOT, "%,d", mb)).method_27692(class_124.field_1080));
        if (e.getKey().isExperience()) {
            // Integer division, so an amount below MB_PER_POINT reports 0 points.
            long points = mb / XpMath.MB_PER_POINT;
            t.add(class_2561.method_43469("tooltip.simple_storage_remastered.fluid.xp", points, XpMath.levelForPoints(points)).method_27692(class_124.field_1060));
        }
        // The translated hint may contain newlines; each part becomes its own gray tooltip line
        // because the tooltip takes a list of lines.
        for (String s : class_2561.method_43471("tooltip.simple_storage_remastered.fluid.click").getString().split("\n")) {
            t.add(class_2561.method_43470(s).method_27692(class_124.field_1063));
        }
        g.method_51434(screen.getFont(), t, mouseX, mouseY);
    }

    /** true = consumed by the fluid grid. */
    public boolean mouseClicked(double mouseX, double mouseY) {
        // Converts to grid-relative coordinates; nine 18 px columns make the grid 162 wide.
        double x = mouseX - screen.getGuiLeft() - screen.slotStartX;
        double y = mouseY - screen.getGuiTop() - screen.slotStartY;
        if (x < 0 || y < 0 || x >= 162 || y >= screen.getRowCount() * 18) return false;
        if (menu.method_34255().method_7960()) return true; // nothing held: nothing to fill or empty
        // With a stack held, a hovered fluid fills it; over an empty slot, menu.emptyCursor is
        // called instead, and either way the click is consumed.
        if (hovered >= 0 && hovered < shown.size()) menu.fillCursor(shown.get(hovered).getKey());
        else menu.emptyCursor();
        return true;
    }

    public void getExclusionAreas(Consumer<IScreen.Box> consumer) {
        // A single box covers both tabs: 26 wide and 28+26 = 54 tall from the items tab's top.
        consumer.accept(new IScreen.Box(screen.getGuiLeft() + TAB_X, screen.getGuiTop() + TAB_Y, TAB_SIZE, TAB_STEP + TAB_SIZE));
    }

    /** The attachment tabs right of the panel. */
    private class Tab extends class_339 {
        /**
         * Which view this tab selects, and also which value of fluidsShown draws it as selected.
         */
        private final boolean fluids;
        private final class_1799 icon;

        Tab(int x, int y, boolean fluids, class_1799 icon) {
            super(x, y, TAB_SIZE, TAB_SIZE, class_2561.method_43471("tooltip.simple_storage_remastered.terminal_tab." + (fluids ? "fluids" : "items")));
            this.fluids = fluids;
            this.icon = icon;
            // The tooltip reuses the tab's message text.
            method_47400(class_7919.method_47407(method_25369()));
        }

        @Override
        protected void method_48579(class_332 g, int mouseX, int mouseY, float pt) {
            // The look depends on fluidsShown, not on focus, so one click restyles both tabs.
            boolean sel = fluidsShown == fluids;
            g.method_52706(sel ? TAB_SELECTED : method_25367() ? TAB_HOVERED : TAB, method_46426(), method_46427(), TAB_SIZE, TAB_SIZE);
            g.method_51427(icon, method_46426() + 4, method_46427() + 5);
        }

        @Override
        public void method_25348(double mouseX, double mouseY) {
            // Only flips the flag; the grid and tooltip follow on the next drawSlots and
            // renderOverlay.
            fluidsShown = fluids;
        }

        @Override
        protected void method_47399(class_6382 out) {
            method_37021(out);
        }
    }

    /** Handles its own clicks so that the right button works too. */
    private class XpButton extends IconButton {
        private final boolean deposit;

        XpButton(int x, int y, boolean deposit) {
            // The press action is empty because clicks are handled by the method_25402 override
            // below.
            super(x, y, class_2561.method_43471("tooltip.simple_storage_remastered." + (deposit ? "xp_deposit" : "xp_withdraw")), deposit ? XP_DEPOSIT : XP_WITHDRAW, b -> {
            });
            this.deposit = deposit;
            // Stays hidden until updateButtons sees both the fluid view and a reported network.
            this.field_22764 = false; // shown by updateButtons once a fluid network is reported
        }

        @Override
        protected boolean method_25351(int button) {
            // Right clicks are accepted as well as left ones, so the right button can send the
            // larger step.
            return button == GLFW.GLFW_MOUSE_BUTTON_LEFT || button == GLFW.GLFW_MOUSE_BUTTON_RIGHT;
        }

        @Override
        public boolean method_25402(double mouseX, double mouseY, int button) {
            // This override replaces the base click handling, so it checks the active flag, the
            // visibility, the allowed button and the hit area itself before acting.
            if (field_22763 && field_22764 && method_25351(button) && method_25361(mouseX, mouseY)) {
                method_25354(class_310.method_1551().method_1483());
                // The step passed to moveXp: shift sends -1, a right click 10 and a left click 1.
                menu.moveXp(deposit, class_437.method_25442() ? -1 : button == GLFW.GLFW_MOUSE_BUTTON_RIGHT ? 10 : 1);
                return true;
            }
            return false;
        }
    }
}
