/*
 * Client screen for the workshop terminal. It builds one panel per work area from the menu's
 * vanilla menus, and picks its texture and panel by the menu's current mode. It draws a tab row
 * above the GUI for every installed mode. A tab click sends a mode button id to the server; the
 * menu's synced data slot then calls onModeChange, which re-runs init so the buttons, widgets and
 * panel match the new mode. Mouse, key, scroll, drag, tick and tooltip events reach the active
 * panel first and otherwise fall back to the crafting terminal screen.
 */
package com.dalvovik.storage.gui;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.gui.workshop.AnvilArea;
import com.dalvovik.storage.gui.workshop.AnvilPanel;
import com.dalvovik.storage.gui.workshop.EnchantingArea;
import com.dalvovik.storage.gui.workshop.EnchantingPanel;
import com.dalvovik.storage.gui.workshop.GrindstonePanel;
import com.dalvovik.storage.gui.workshop.SmithingPanel;
import com.dalvovik.storage.gui.workshop.StonecutterPanel;
import com.dalvovik.storage.gui.workshop.UpgradeSlot;
import com.dalvovik.storage.gui.workshop.WorkshopMode;
import com.dalvovik.storage.gui.workshop.WorkshopPanel;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.inventory.StonecutterMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Workshop Terminal GUI: tab selector for the installed modules plus the active mode's own panel.
 * Each panel is a {@link WorkshopPanel}; the screen owns their widgets and routes input to them.
 */
public class WorkshopTerminalScreen extends CraftingTerminalScreen {
    /**
     * One sheet holds both tab sprites: the unselected tab at u 0 (26x28) and the selected one at
     * u 32 (26x32), in a 64x32 texture.
     */
    private static final ResourceLocation TABS = new ResourceLocation("simple_storage_remastered", "textures/gui/workshop/tabs.png");
    /**
     * Both arrays are indexed by mode ordinal and filled by the static block from each mode's id.
     */
    private static final ResourceLocation[] GUIS = new ResourceLocation[WorkshopMode.VALUES.length];
    private static final ResourceLocation[] GHOSTS = new ResourceLocation[WorkshopMode.VALUES.length];

    static {
        for (WorkshopMode m : WorkshopMode.VALUES) {
            GUIS[m.ordinal()] = new ResourceLocation("simple_storage_remastered", "textures/gui/workshop/" + m.id() + ".png");
            GHOSTS[m.ordinal()] = new ResourceLocation("simple_storage_remastered", "textures/gui/sprites/icons/upgrade_" + m.id() + ".png");
        }
    }

    /**
     * Tab i starts at leftPos + 27 * i, so the third tab (i = 2) starts 54 px right of the GUI
     * edge.
     */
    private static final int TAB_W = 27; // tab pitch; each tab is 26px wide

    protected final WorkshopTerminalMenu workshop;
    /**
     * Only the five modes set in the constructor get a panel; the other entries stay null, which
     * is why every use goes through a null check on panel().
     */
    private final WorkshopPanel[] panels = new WorkshopPanel[WorkshopMode.VALUES.length];

    public WorkshopTerminalScreen(WorkshopTerminalMenu screenContainer, Inventory inv, Component titleIn) {
        super(screenContainer, inv, titleIn);
        this.workshop = screenContainer;
        panels[WorkshopMode.ANVIL.ordinal()] = new AnvilPanel(screenContainer,
                ((AnvilArea) screenContainer.getArea(WorkshopMode.ANVIL)).getMenu(), Minecraft.m_91087_().f_91062_);
        panels[WorkshopMode.SMITHING.ordinal()] = new SmithingPanel(
                (SmithingMenu) screenContainer.getArea(WorkshopMode.SMITHING).vanilla(), Minecraft.m_91087_().f_91062_);
        panels[WorkshopMode.STONECUTTER.ordinal()] = new StonecutterPanel(screenContainer,
                (StonecutterMenu) screenContainer.getArea(WorkshopMode.STONECUTTER).vanilla(), Minecraft.m_91087_().f_91062_);
        panels[WorkshopMode.GRINDSTONE.ordinal()] = new GrindstonePanel(
                (GrindstoneMenu) screenContainer.getArea(WorkshopMode.GRINDSTONE).vanilla());
        panels[WorkshopMode.ENCHANTING.ordinal()] = new EnchantingPanel(screenContainer,
                (EnchantingArea) screenContainer.getArea(WorkshopMode.ENCHANTING), Minecraft.m_91087_().f_91062_);
    }

    /**
     * Follows the menu's mode, so it switches as soon as the synced data slot changes the mode.
     */
    private WorkshopPanel panel() {
        return panels[workshop.getMode().ordinal()];
    }

    /** The active panel's top edge. */
    private int panelY() {
        // Pushes the panel down by 18 px for each row beyond the texture's own; for example,
        // rowCount 5 with textureSlotCount 3 gives top + 36.
        return f_97736_ + (rowCount - textureSlotCount) * 18;
    }

    /**
     * Casts through the raw MenuType so the workshop menu type can be handed out as a crafting
     * terminal menu type; the cast is unchecked.
     */
    public static MenuType<CraftingTerminalMenu> menuType() {
        return (MenuType<CraftingTerminalMenu>) (MenuType) Content.workshopTerminalCont.get();
    }

    public static CraftingTerminalScreen create(CraftingTerminalMenu menu, Inventory inv, Component title) {
        return new WorkshopTerminalScreen((WorkshopTerminalMenu) menu, inv, title);
    }

    @Override
    public ResourceLocation getGui() {
        return GUIS[workshop.getMode().ordinal()];
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Registered on every init so that the menu's data-slot callback reaches this screen.
        workshop.onModeChange = this::onModeChange;
        boolean crafting = workshop.getMode() == WorkshopMode.CRAFTING;
        // The clear and recipe book buttons only make sense on the crafting page.
        btnClr.f_93624_ = crafting;
        recipeBookButton.f_93624_ = crafting;
        if (panel() != null) {
            // The panel is laid out before its widgets are added at the same origin.
            panel().init(f_97735_, panelY());
            panel().addWidgets(f_97735_, panelY(), w -> m_142416_(w));
        }
    }

    /** Esc closes the screen; everything else goes into the focused field. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key 256 is Escape, which still reaches the parent so the screen can close while a field
        // has focus.
        if (keyCode != 256 && panel() != null && panel().isTyping()) {
            panel().keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_181908_() {
        super.m_181908_();
        if (panel() != null)
            panel().tick();
    }

    /** A focused panel field counts as typing too. */
    @Override
    protected boolean isTyping() {
        return super.isTyping() || (panel() != null && panel().isTyping());
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollDelta) {
        // The panel gets the first chance at the scroll; it falls through to the parent when the
        // panel does not consume it.
        if (panel() != null && panel().mouseScrolled(f_97735_, panelY(), mouseX, mouseY, scrollDelta))
            return true;
        return super.m_6050_(mouseX, mouseY, scrollDelta);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only left-button drags are offered to the panel.
        if (panel() != null && button == 0
                && panel().mouseDragged(f_97735_, panelY(), mouseX, mouseY))
            return true;
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    private void onModeChange() {
        // The Minecraft field is only set once the screen has been initialised, so a sync arriving
        // earlier is ignored.
        if (f_96541_ == null)
            return; // the screen is not initialised yet
        if (workshop.getMode() != WorkshopMode.CRAFTING && m_5564_().m_100385_())
            m_5564_().m_100384_(); // the recipe book only belongs to the crafting page
        // Re-running init rebuilds the search field, so its text is saved here and restored
        // afterwards.
        String search = searchField.m_94155_();
        m_7856_();
        searchField.m_94144_(search);
    }

    @Override
    protected boolean showBeaconIcon() {
        return false;
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTicks, int mouseX, int mouseY) {
        List<WorkshopMode> modes = workshop.getAvailableModes();
        int selected = modes.indexOf(workshop.getMode());
        // Unselected tabs are drawn before the background so that the background overlaps their
        // lower edge.
        for (int i = 0; i < modes.size(); i++) // unselected tabs first, beneath the background
            if (i != selected)
                graphics.m_280163_(TABS, f_97735_ + TAB_W * i, f_97736_ - 26, 0, 0, 26, 28, 64, 32);
        super.m_7286_(graphics, partialTicks, mouseX, mouseY);
        if (selected >= 0) // the active tab is drawn over the background, two px higher
            graphics.m_280163_(TABS, f_97735_ + TAB_W * selected, f_97736_ - 28, 32, 0, 26, 32, 64, 32);
        // Icons sit 5 px into each tab, and the selected tab's icon is raised by 1 px to match its
        // taller sprite.
        for (int i = 0; i < modes.size(); i++)
            graphics.m_280480_(new ItemStack(modes.get(i).icon), f_97735_ + TAB_W * i + 5, f_97736_ - (i == selected ? 21 : 20));
        if (panel() != null)
            panel().render(graphics, f_97735_, panelY(), mouseX, mouseY);
        // Each empty upgrade slot shows a ghost icon for the module it accepts, at the slot's
        // position relative to the GUI.
        for (Slot slot : workshop.getUpgradeSlots())
            if (!slot.m_6657_())
                graphics.m_280163_(GHOSTS[((UpgradeSlot) slot).mode.ordinal()],
                        f_97735_ + slot.f_40220_, f_97736_ + slot.f_40221_, 0, 0, 16, 16, 16, 16);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.m_88315_(graphics, mouseX, mouseY, partialTicks);
        // The tab tooltip uses the hover name of the tab's icon item.
        WorkshopMode tab = tabAt(mouseX, mouseY);
        if (tab != null)
            graphics.m_280557_(f_96547_, new ItemStack(tab.icon).m_41786_(), mouseX, mouseY);
        else if (panel() != null && ((CraftingTerminalMenu) f_97732_).m_142621_().m_41619_())
            panel().renderTooltip(graphics, f_97735_, panelY(), mouseX, mouseY);
    }

    private WorkshopMode tabAt(double mouseX, double mouseY) {
        // The tab row is the 28 px band directly above the GUI top; anything left of the GUI is
        // never a tab.
        if (mouseY < f_97736_ - 28 || mouseY >= f_97736_ || mouseX < f_97735_)
            return null;
        List<WorkshopMode> modes = workshop.getAvailableModes();
        // For example, an offset of 60 gives i = 2 with remainder 6, which is tab 2; an offset of
        // 53 gives i = 1 with remainder 26, which falls in the gap.
        int i = (int) (mouseX - f_97735_) / TAB_W;
        // Tabs pitch by TAB_W but only TAB_W-1 are visible; the sliver between two visible tabs is a gap.
        return i < modes.size() && (mouseX - f_97735_) % TAB_W < 26 ? modes.get(i) : null;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        WorkshopMode tab = tabAt(mouseX, mouseY);
        if (tab != null) {
            // Switch on the server; the synced data slot updates the mode here.
            if (tab != workshop.getMode())
                f_96541_.f_91072_.m_105208_(((CraftingTerminalMenu) f_97732_).f_38840_, WorkshopTerminalMenu.MODE_BUTTON + tab.ordinal());
            return true;
        }
        if (panel() != null && panel().mouseClicked(f_97735_, panelY(), mouseX, mouseY, button))
            return true;
        return super.m_6375_(mouseX, mouseY, button);
    }

    /** Clicks on the tab row do not count as outside the GUI. */
    @Override
    protected boolean m_7467_(double mouseX, double mouseY, int guiLeftIn, int guiTopIn, int mouseButton) {
        // Without this check, a click on a tab above the GUI could be treated as a click outside
        // it.
        return tabAt(mouseX, mouseY) == null && super.m_7467_(mouseX, mouseY, guiLeftIn, guiTopIn, mouseButton);
    }
}
