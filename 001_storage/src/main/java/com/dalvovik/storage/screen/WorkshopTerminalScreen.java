package com.dalvovik.storage.screen;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.menu.CraftingTerminalMenu;
import com.dalvovik.storage.menu.WorkshopTerminalMenu;
import com.dalvovik.storage.menu.workshop.AnvilArea;
import com.dalvovik.storage.menu.workshop.EnchantingArea;
import com.dalvovik.storage.menu.workshop.UpgradeSlot;
import com.dalvovik.storage.menu.workshop.WorkshopMode;
import com.dalvovik.storage.screen.workshop.AnvilPanel;
import com.dalvovik.storage.screen.workshop.EnchantingPanel;
import com.dalvovik.storage.screen.workshop.GrindstonePanel;
import com.dalvovik.storage.screen.workshop.SmithingPanel;
import com.dalvovik.storage.screen.workshop.StonecutterPanel;
import com.dalvovik.storage.screen.workshop.WorkshopPanel;

import java.util.List;

import net.minecraft.class_1661;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3803;
import net.minecraft.class_3917;
import net.minecraft.class_3971;
import net.minecraft.class_4862;

import org.lwjgl.glfw.GLFW;

/**
 * The Workshop terminal: CraftingTerminalScreen's grid, with the open mode's panel over the upper region
 * and mode tabs above the window. The beacon button is hidden.
 *
 * <p>The inactive tabs are drawn before the window background; the open tab, tab icons, panel and
 * upgrade ghosts after it.
 */
public class WorkshopTerminalScreen extends CraftingTerminalScreen {

    private static final class_2960 TABS = class_2960.method_43902(
            "simple_storage_remastered", "textures/gui/workshop/tabs.png");
    /**
     * Both arrays are indexed by mode ordinal and filled for every mode.
     */
    private static final class_2960[] GUIS = new class_2960[WorkshopMode.VALUES.length];
    private static final class_2960[] GHOSTS = new class_2960[WorkshopMode.VALUES.length];
    private static final int TAB_W = 27;

    static {
        for (var m : WorkshopMode.VALUES) {
            GUIS[m.ordinal()] = class_2960.method_43902("simple_storage_remastered",
                    "textures/gui/workshop/" + m.id() + ".png");
            GHOSTS[m.ordinal()] = class_2960.method_43902("simple_storage_remastered",
                    "icons/upgrade_" + m.id());
        }
    }

    protected final WorkshopTerminalMenu workshop;
    /**
     * Modes without a panel stay null, so every panel() use checks for null first.
     */
    private final WorkshopPanel[] panels = new WorkshopPanel[WorkshopMode.VALUES.length];

    public WorkshopTerminalScreen(WorkshopTerminalMenu menu, class_1661 inv, class_2561 title) {
        super(menu, inv, title);
        workshop = menu;
        panels[WorkshopMode.ANVIL.ordinal()] = new AnvilPanel(
                menu, ((AnvilArea) menu.getArea(WorkshopMode.ANVIL)).getMenu(), class_310.method_1551().field_1772);
        panels[WorkshopMode.SMITHING.ordinal()] = new SmithingPanel(
                (class_4862) menu.getArea(WorkshopMode.SMITHING).vanilla(), class_310.method_1551().field_1772);
        panels[WorkshopMode.STONECUTTER.ordinal()] = new StonecutterPanel(
                menu, (class_3971) menu.getArea(WorkshopMode.STONECUTTER).vanilla(),
                class_310.method_1551().field_1772);
        panels[WorkshopMode.GRINDSTONE.ordinal()] = new GrindstonePanel(
                (class_3803) menu.getArea(WorkshopMode.GRINDSTONE).vanilla());
        panels[WorkshopMode.ENCHANTING.ordinal()] = new EnchantingPanel(
                menu, (EnchantingArea) menu.getArea(WorkshopMode.ENCHANTING), class_310.method_1551().field_1772);
    }

    private WorkshopPanel panel() {
        return panels[workshop.getMode().ordinal()];
    }

    /** The panel's top edge: shifted down by the grid rows beyond the texture's own. */
    private int panelY() {
        // Example: 5 grid rows on a 3-row texture moves the panel down 36 px.
        return field_2800 + (rowCount - textureSlotCount) * 18;
    }

    @SuppressWarnings("unchecked")
    public static class_3917<CraftingTerminalMenu> menuType() {
        // Casting through the wildcard lets the workshop menu type serve where a crafting terminal
        // type is expected.
        return (class_3917<CraftingTerminalMenu>)
                (class_3917<?>) Content.workshopTerminalMenu.get();
    }

    public static CraftingTerminalScreen create(CraftingTerminalMenu menu, class_1661 inv, class_2561 title) {
        // Valid only for menus of the workshop type; anything else fails the cast.
        return new WorkshopTerminalScreen((WorkshopTerminalMenu) menu, inv, title);
    }

    @Override
    public class_2960 getGui() {
        return GUIS[workshop.getMode().ordinal()];
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Rebound on every init, so mode changes reach this screen instance.
        workshop.onModeChange = this::onModeChange;
        boolean crafting = workshop.getMode() == WorkshopMode.CRAFTING;
        // The clear and recipe book buttons are only shown in crafting mode.
        btnClr.field_22764 = crafting;
        recipeBookButton.field_22764 = crafting;
        if (panel() != null) {
            // init runs before addWidgets, so the panel is laid out at the current panelY.
            panel().init(this.field_2776, panelY());
            // register the panel's widgets with the screen
            panel().addWidgets(this.field_2776, panelY(), this::method_37063);
        }
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // the panel owns its text fields while typing: even inherited vanilla shortcuts must not fire
        if (key != GLFW.GLFW_KEY_ESCAPE && panel() != null && panel().isTyping()) {
            panel().keyPressed(key, scan, mods);
            return true;
        }
        return super.method_25404(key, scan, mods);
    }

    @Override
    public void method_37432() {
        super.method_37432();
        if (panel() != null) panel().tick();
    }

    /** Also true while a panel input has focus. */
    @Override
    protected boolean isTyping() {
        return super.isTyping() || (panel() != null && panel().isTyping());
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double xd, double yd) {
        if (panel() != null && panel().mouseScrolled(this.field_2776, panelY(), mouseX, mouseY, yd)) return true;
        return super.method_25401(mouseX, mouseY, xd, yd);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dx, double dy) {
        if (panel() != null && button == GLFW.GLFW_MOUSE_BUTTON_LEFT
                && panel().mouseDragged(this.field_2776, panelY(), mouseX, mouseY)) return true;
        return super.method_25403(mouseX, mouseY, button, dx, dy);
    }

    private void onModeChange() {
        // field_22787 is null until the screen has been initialised, so nothing is rebuilt before
        // then.
        if (field_22787 == null) return; // not initialised yet
        // the recipe book belongs to crafting mode: close it when leaving that mode
        if (workshop.getMode() != WorkshopMode.CRAFTING && method_2659().method_2605()) {
            method_2659().method_2591();
        }
        String search = searchField.method_1882(); // re-init recreates the search field: carry the text across
        // Re-init swaps in the new mode's buttons, panel and texture.
        method_25426();
        searchField.method_1852(search);
    }

    @Override
    protected boolean showBeaconIcon() {
        return false;
    }

    /** The inactive tabs behind the window background; the open tab, icons, panel and ghosts on top of it. */
    @Override
    protected void method_2389(class_332 g, float partialTicks, int mouseX, int mouseY) {
        List<WorkshopMode> modes = workshop.getAvailableModes();
        int selected = modes.indexOf(workshop.getMode());
        for (int i = 0; i < modes.size(); i++) {
            if (i == selected) continue; // the open tab is drawn after the background
            // Tabs are 27 px apart and 26 px wide, leaving a 1 px gap. Inactive tabs use the 26×28
            // region at u = 0 of the 64×32 sheet.
            g.method_25290(TABS, field_2776 + TAB_W * i, field_2800 - 26, 0, 0, 26, 28, 64, 32);
        }
        super.method_2389(g, partialTicks, mouseX, mouseY); // the window background
        if (selected >= 0) { // 2 px taller: it joins the frame instead of resting on it
            // The open tab uses the region at u = 32 and starts 2 px higher.
            g.method_25290(TABS, field_2776 + TAB_W * selected, field_2800 - 28, 32, 0, 26, 32, 64, 32);
        }
        for (int i = 0; i < modes.size(); i++) {
            g.method_51427(new class_1799(modes.get(i).icon),
                    field_2776 + TAB_W * i + 5, field_2800 - (i == selected ? 21 : 20));
        }
        if (panel() != null) panel().render(g, this.field_2776, panelY(), mouseX, mouseY);
        // ghost icons for empty upgrade slots
        for (class_1735 s : workshop.getUpgradeSlots()) {
            // A ghost is drawn only while its upgrade slot is empty, picked by the slot's mode.
            if (!s.method_7681()) {
                g.method_52706(GHOSTS[((UpgradeSlot) s).mode.ordinal()],
                        field_2776 + s.field_7873, field_2800 + s.field_7872, 16, 16);
            }
        }
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTicks) {
        super.method_25394(g, mouseX, mouseY, partialTicks);
        WorkshopMode tab = tabAt(mouseX, mouseY);
        if (tab != null) {
            // the mode's name, taken from its icon item
            g.method_51438(this.field_22793, new class_1799(tab.icon).method_7964(), mouseX, mouseY);
        } else if (panel() != null && workshop.method_34255().method_7960()) {
            panel().renderTooltip(g, this.field_2776, panelY(), mouseX, mouseY);
        }
    }

    /** The mode tab under the cursor: it juts out above the window frame. */
    private WorkshopMode tabAt(double mouseX, double mouseY) {
        // Tabs occupy the 28 px strip directly above the window's top edge.
        if (mouseY < field_2800 - 28 || mouseY >= field_2800 || mouseX < field_2776) return null;
        List<WorkshopMode> modes = workshop.getAvailableModes();
        int i = (int) (mouseX - field_2776) / TAB_W;
        // The remainder test skips the 1 px gap. A 80 px offset gives i = 2 with remainder 26, so
        // it returns null.
        return i < modes.size() && (mouseX - field_2776) % TAB_W < 26 ? modes.get(i) : null;
    }

    @Override
    public boolean method_25402(double x, double y, int b) {
        WorkshopMode tab = tabAt(x, y);
        if (tab != null) {
            if (tab != workshop.getMode()) {
                // The mode is switched by sending button id MODE_BUTTON (100) + mode ordinal to the menu.
                // Clicking the open tab sends nothing but still consumes the click.
                field_22787.field_1761.method_2900(this.field_2797.field_7763,
                        WorkshopTerminalMenu.MODE_BUTTON + tab.ordinal());
            }
            return true;
        }
        if (panel() != null && panel().mouseClicked(this.field_2776, panelY(), x, y, b)) return true;
        return super.method_25402(x, y, b);
    }

    @Override
    protected boolean method_2381(double mouseX, double mouseY, int guiLeftIn, int guiTopIn, int mouseButton) {
        // The tabs lie outside the window rectangle, so a click on one must not count as a click
        // outside the window.
        return tabAt(mouseX, mouseY) == null && super.method_2381(mouseX, mouseY, guiLeftIn, guiTopIn, mouseButton);
    }
}
