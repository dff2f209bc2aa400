package com.dalvovik.storage.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.dalvovik.storage.Content;
import com.dalvovik.storage.fluid.FluidKey;
import com.dalvovik.storage.fluid.FluidNetwork;
import com.dalvovik.storage.fluid.FluidRender;
import com.dalvovik.storage.fluid.XpMath;
import com.dalvovik.storage.fluid.XpTransfer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Client-side controller for the terminal's fluid/experience view: builds the Items/Fluids side tabs plus the
 * experience deposit/withdraw buttons, draws the fluid slots, and handles filling or emptying the cursor on click.
 * Owned by {@link AbstractStorageTerminalScreen}; the menu supplies the synced data.
 */
public class TerminalFluidView {
    private static final double XP_COUNT_SCALE = 0.6;

    private static final ResourceLocation XP_DEPOSIT =
            new ResourceLocation("simple_storage_remastered", "textures/gui/sprites/icons/xp_deposit.png");
    private static final ResourceLocation XP_WITHDRAW =
            new ResourceLocation("simple_storage_remastered", "textures/gui/sprites/icons/xp_withdraw.png");

    private static final ResourceLocation TAB = new ResourceLocation("simple_storage_remastered", "textures/gui/side_tab.png");
    private static final ResourceLocation TAB_SELECTED = new ResourceLocation("simple_storage_remastered", "textures/gui/side_tab_selected.png");
    private static final ResourceLocation TAB_HOVERED = new ResourceLocation("simple_storage_remastered", "textures/gui/side_tab_hovered.png");
    private static final int TAB_X = 194;
    private static final int TAB_Y = 18;
    private static final int TAB_STEP = 28;
    private static final int TAB_SIZE = 26;

    private final AbstractStorageTerminalScreen<?> screen;
    private final StorageTerminalMenu menu;

    //Not persisted: the terminal opens on the item view every time.
    private boolean fluidsShown;
    //Filtered display list for the fluid grid, captured each draw pass so the click handler can resolve
    //rendered-slot index -> fluid without resorting.
    private List<Map.Entry<FluidKey, Long>> shown = List.of();
    /**
     * -1 means no fluid entry is under the mouse.
     */
    private int hovered = -1;

    private XpButton deposit;
    private XpButton withdraw;
    private Tab itemsTab;
    private Tab fluidsTab;
    //Identity of the fluid list the tooltips were last (re)built for, so they rebuild only when it changes.
    private Object tooltipFor;

    public TerminalFluidView(AbstractStorageTerminalScreen<?> screen, StorageTerminalMenu menu) {
        this.screen = screen;
        this.menu = menu;
    }

    /** @return true while the fluid view (rather than the item view) is the one being shown and filled. */
    public boolean isActive() {
        return fluidsShown;
    }

    /** Adds the side tabs and XP buttons. */
    public void init(Consumer<net.minecraft.client.gui.components.AbstractWidget> add) {
        int x = screen.getGuiLeft();
        int y = screen.getGuiTop();
        add.accept(itemsTab = new Tab(x + TAB_X, y + TAB_Y, false, new ItemStack(Content.terminal.get())));
        add.accept(fluidsTab = new Tab(x + TAB_X, y + TAB_Y + TAB_STEP, true, new ItemStack(Items.f_42447_)));
        // The XP buttons sit 18 pixels left of the GUI, stacked 18 pixels apart.
        add.accept(deposit = new XpButton(x - 18, y + 5 + 144, true));
        add.accept(withdraw = new XpButton(x - 18, y + 5 + 162, false));
        // Forces the new buttons to get their tooltips on the next overlay pass.
        tooltipFor = null;
    }

    /** The XP deposit/withdraw buttons. */
    public List<net.minecraft.client.gui.components.AbstractWidget> xpButtons() {
        return List.of(deposit, withdraw);
    }

    /** Re-anchors the side tabs to the current screen position. */
    public void moveTabs() {
        int x = screen.getGuiLeft() + TAB_X;
        int y = screen.getGuiTop() + TAB_Y;
        itemsTab.m_264152_(x, y);
        fluidsTab.m_264152_(x, y + TAB_STEP);
    }

    private void updateButtons() {
        deposit.f_93624_ = withdraw.f_93624_ = fluidsShown && menu.fluidNetworkClient;
        // Compared by identity: tooltips rebuild only when the menu hands over a new list object,
        // so a list changed in place keeps the old stored-XP text.
        if (tooltipFor == menu.fluidsClient) return;
        tooltipFor = menu.fluidsClient;
        Map<FluidKey, Long> totals = new HashMap<>();
        // Entries sharing a key are summed, so duplicates count once toward the stored total.
        menu.fluidsClient.forEach(e -> totals.merge(e.getKey(), e.getValue(), Long::sum));
        long points = XpTransfer.storedPoints(totals);
        Component stored = Component.m_237110_("tooltip.simple_storage_remastered.xp_stored",
                points, XpMath.levelForPoints(points)).m_130940_(ChatFormatting.GREEN);
        deposit.m_257544_(Tooltip.m_257550_(Component.m_237115_("tooltip.simple_storage_remastered.xp_deposit")
                .m_130946_("\n").m_7220_(stored)));
        withdraw.m_257544_(Tooltip.m_257550_(Component.m_237115_("tooltip.simple_storage_remastered.xp_withdraw")
                .m_130946_("\n").m_7220_(stored)));
    }

    /** Draws the filtered fluid grid (background pass): fluid sprite tinted by the fluid color plus an amount count. */
    public void drawSlots(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        String search = screen.searchField.m_94155_().toLowerCase(Locale.ROOT);
        List<Map.Entry<FluidKey, Long>> matches = new ArrayList<>();
        for (Map.Entry<FluidKey, Long> e : menu.fluidsClient) {
            if (!search.isEmpty() && !FluidNetwork.name(e.getKey()).getString().toLowerCase(Locale.ROOT).contains(search)) {
                continue;
            }
            matches.add(e);
        }
        // Replaced on every draw so a click indexes the same filtered list that was drawn last.
        shown = matches;

        int rows = screen.rowCount;
        // Number of rows hidden below the grid, then scaled by the scroll position and turned into
        // an entry index. For example, 40 matches over 3 rows gives ceil(40/9) - 3 = 2 hidden
        // rows, and scroll 0.5 gives round(1.0) * 9 = offset 9. With no matches or few enough to
        // fit, the offset stays 0.
        int rowOffset = Math.max(0, (int) Math.ceil(matches.size() / 9.0) - rows);
        rowOffset = Math.round(rowOffset * screen.currentScroll) * 9;

        // Reset each pass so hovered stays -1 whenever the mouse is off the filled slots.
        hovered = -1;
        Font font = screen.getFont();
        for (int index = 0; index < rows * 9; index++) {
            int x = screen.slotStartX + (index % 9) * 18;
            int y = screen.slotStartY + (index / 9) * 18;
            int idx = rowOffset + index;
            if (idx < matches.size()) {
                FluidKey fluid = matches.get(idx).getKey();
                TextureAtlasSprite sprite = FluidRender.sprite(fluid);
                int tint = FluidRender.color(fluid);
                if (sprite != null) {
                    guiGraphics.m_280565_(x, y, 0, 16, 16, sprite,
                            ((tint >> 16) & 0xFF) / 255F, ((tint >> 8) & 0xFF) / 255F, (tint & 0xFF) / 255F, 1F);
                }
                drawAmount(guiGraphics, font, XpMath.formatMb(matches.get(idx).getValue() / 1L), x, y);
            }
            // The hit box is 18x18, starting one pixel above and left of the slot, in screen
            // coordinates. Empty slots are highlighted too, but only slots with an entry set
            // hovered.
            if (mouseX >= screen.getGuiLeft() + x - 1 && mouseY >= screen.getGuiTop() + y - 1
                    && mouseX < screen.getGuiLeft() + x + 17 && mouseY < screen.getGuiTop() + y + 17) {
                AbstractStorageTerminalScreen.m_280359_(guiGraphics, x, y, 0);
                if (idx < matches.size()) {
                    hovered = idx;
                }
            }
        }
    }

    /** The small bottom-right count drawn over a fluid slot. */
    private static void drawAmount(GuiGraphics guiGraphics, Font font, String text, int x, int y) {
        float scale = (float) XP_COUNT_SCALE;
        // Depth testing is turned back on after the count so later draws are unaffected.
        RenderSystem.disableDepthTest();
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_85841_(scale, scale, scale);
        guiGraphics.m_280168_().m_252880_(0.0F, 0.0F, 450.0F);
        // Positions are divided by scale because drawing happens in scaled space. For example, x =
        // 8, text width 10 and scale 0.6 give rx = (8 + 16 - 6) / 0.6 = 30. Scaled back that is
        // 18, so the text ends at 24, the slot's right edge.
        int rx = (int) ((x + 16 - font.m_92895_(text) * scale) / scale);
        int ry = (int) ((y + 16 - 7 * scale) / scale);
        guiGraphics.m_280056_(font, text, rx, ry, 0xFFFFFF, true);
        guiGraphics.m_280168_().m_85849_();
        RenderSystem.enableDepthTest();
    }

    /** Fluid tooltip (foreground pass) on the hovered grid slot, when the cursor is empty. */
    public void renderOverlay(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Runs before the view check so switching back to items also clears the button flag.
        updateButtons();
        if (!fluidsShown) return;
        // The range check also covers the state before the first draw, when shown is empty and
        // hovered is -1.
        if (hovered < 0 || hovered >= shown.size() || !menu.m_142621_().m_41619_()) return;
        Map.Entry<FluidKey, Long> e = shown.get(hovered);
        long mb = e.getValue() / 1L;
        List<Component> t = new ArrayList<>();
        t.add(FluidNetwork.name(e.getKey()));
        t.add(Component.m_237110_("tooltip.simple_storage_remastered.fluid.amount",
                String.format(Locale.ROOT, "%,d", mb / 1000L), String.format(Locale.ROOT, "%,d", mb)).m_130940_(ChatFormatting.GRAY));
        if (e.getKey().isExperience()) {
            // Experience converts at 20 mB per point, so 1000 mB gives 50 points. The bucket count
            // above truncates, so 2500 mB shows "2" next to "2,500".
            long points = mb / 20L;
            t.add(Component.m_237110_("tooltip.simple_storage_remastered.fluid.xp", points, XpMath.levelForPoints(points)).m_130940_(ChatFormatting.GREEN));
        }
        for (String line : Component.m_237115_("tooltip.simple_storage_remastered.fluid.click").getString().split("\n")) {
            t.add(Component.m_237113_(line).m_130940_(ChatFormatting.DARK_GRAY));
        }
        guiGraphics.m_280666_(screen.getFont(), t, mouseX, mouseY);
    }

    /** Handles a click on the fluid grid: fills the cursor with the hovered fluid, or empties the cursor's fluid. @return true if the click was consumed here. */
    public boolean mouseClicked(double mouseX, double mouseY) {
        double x = mouseX - screen.getGuiLeft() - screen.slotStartX;
        double y = mouseY - screen.getGuiTop() - screen.slotStartY;
        // 162 is 9 columns times 18 pixels. Clicks outside the grid are left to the screen.
        if (x < 0 || y < 0 || x >= 162 || y >= screen.rowCount * 18) return false;
        //With an empty cursor there is nothing to fill or empty; the click is just consumed.
        if (menu.m_142621_().m_41619_()) return true;
        // Clicking an empty slot, or any slot past the end of the list, empties the cursor instead
        // of filling it.
        if (hovered >= 0 && hovered < shown.size()) {
            menu.fillCursor(shown.get(hovered).getKey());
        } else {
            menu.emptyCursor();
        }
        return true;
    }

    /** Exclusion area for the side-tab tray, so recipe viewers avoid drawing over it. */
    public void getExclusionAreas(Consumer<Rect2i> consumer) {
        // Height 54 spans both 26-pixel tabs plus the 2-pixel gap between them (TAB_STEP 28).
        consumer.accept(new Rect2i(screen.getGuiLeft() + TAB_X, screen.getGuiTop() + TAB_Y, TAB_SIZE, TAB_STEP * 2 - 2));
    }

    /** Experience deposit/withdraw button: left click moves 1, right click 10, shift-click sends -1. */
    private class XpButton extends GuiButton {
        private final boolean deposit;

        XpButton(int x, int y, boolean deposit) {
            super(x, y, 0, b -> {});
            this.deposit = deposit;
            this.iconFactory = s -> deposit ? XP_DEPOSIT : XP_WITHDRAW;
            this.f_93624_ = false;
        }

        @Override
        protected boolean m_7972_(int button) {
            // Accepts left (0) and right (1) clicks only.
            return button == 0 || button == 1;
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            if (f_93623_ && f_93624_ && m_7972_(button) && m_93680_(mouseX, mouseY)) {
                m_7435_(Minecraft.m_91087_().m_91106_());
                // Shift overrides the button: it always sends -1, whichever button is held.
                menu.moveXp(deposit, Screen.m_96638_() ? -1 : (button == 1 ? 10 : 1));
                return true;
            }
            return false;
        }
    }

    /** A 26x26 side tab with an item icon that switches between the item and fluid view. */
    private class Tab extends AbstractWidget {
        private final boolean fluids;
        private final ItemStack icon;

        Tab(int x, int y, boolean fluids, ItemStack icon) {
            super(x, y, TAB_SIZE, TAB_SIZE,
                    Component.m_237115_("tooltip.simple_storage_remastered.terminal_tab." + (fluids ? "fluids" : "items")));
            this.fluids = fluids;
            this.icon = icon;
            m_257544_(Tooltip.m_257550_(m_6035_()));
        }

        @Override
        protected void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            // A tab counts as selected when its fluids flag matches the current view. The hovered
            // look applies only to the unselected tab.
            boolean sel = fluidsShown == fluids;
            guiGraphics.m_280163_(sel ? TAB_SELECTED : (m_198029_() ? TAB_HOVERED : TAB), m_252754_(), m_252907_(),
                    0.0F, 0.0F, TAB_SIZE, TAB_SIZE, 26, 26);
            guiGraphics.m_280480_(icon, m_252754_() + 4, m_252907_() + 5);
        }

        @Override
        public void m_5716_(double mouseX, double mouseY) {
            // Only switches the view flag, and the flag is not persisted.
            fluidsShown = fluids;
        }

        @Override
        protected void m_168797_(NarrationElementOutput out) {
            m_168802_(out);
        }
    }
}
