/*
 * Crafting terminal screen that puts a recipe book sidebar next to the storage terminal and adds a
 * clear-grid button and a pull-from-inventory toggle. Initialisation builds the recipe book first
 * and takes the window's left edge from it. It then places the buttons and packs every sidebar
 * button into columns relative to that edge, repeating the packing whenever the book is toggled.
 * The pull-from-inventory flag travels in bit 8 of the terminal data, written by updateData and
 * read back by onPacket. While the book is open on a narrow screen, the main window's rendering,
 * hover tests and clicks are suppressed.
 */
package com.dalvovik.storage.screen;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.dalvovik.storage.menu.CraftingTerminalMenu;
import com.dalvovik.storage.util.IAutoFillTerminal;
import com.dalvovik.storage.util.SearchModes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.recipebook.GhostRecipe;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.client.gui.screens.recipebook.RecipeUpdateListener;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

/**
 * Crafting terminal GUI: the recipe book sidebar plus the crafting-specific buttons (clear grid,
 * pull-from-inventory mode).
 */
public class CraftingTerminalScreen extends AbstractStorageTerminalScreen<CraftingTerminalMenu> implements RecipeUpdateListener {
    private static final ResourceLocation gui = ResourceLocation.fromNamespaceAndPath("simple_storage_remastered", "textures/gui/crafting_terminal.png");

    private final RecipeBookComponent recipeBookGui = new RecipeBookComponent();
    /**
     * Set during initialisation; together with the book being open, it gates rendering, hover
     * checks and mouse clicks below.
     */
    private boolean widthTooNarrow;
    private GuiButton buttonPullFromInv;
    protected GuiButtonClear btnClr;
    protected ImageButton recipeBookButton;
    private boolean pullFromInv;

    public CraftingTerminalScreen(CraftingTerminalMenu screenContainer, Inventory inv, Component titleIn) {
        super(screenContainer, inv, titleIn, 5, 256, 7, 17);
    }

    @Override
    public ResourceLocation getGui() {
        return gui;
    }

    @Override
    protected void onUpdateSearch(String text) {
        // Search text reaches the recipe book only when sync is on globally or the SYNC bit is set
        // in searchType; the null check guards the book's field before text is written to it.
        if (IAutoFillTerminal.hasSync() || (searchType & SearchModes.SYNC) != 0) {
            if (recipeBookGui.f_100281_ != null)
                recipeBookGui.f_100281_.m_94144_(text);
            recipeBookGui.m_100387_();
        }
    }

    @Override
    protected void m_7856_() { // init
        f_97726_ = 194;
        f_97727_ = 256;
        super.m_7856_();
        // Screens narrower than 379 set the flag that switches the book into the mode that blocks
        // the main window.
        widthTooNarrow = f_96543_ < 379;
        recipeBookGui.m_100309_(f_96543_, f_96544_, f_96541_, widthTooNarrow, f_97732_);
        // The left edge is recomputed from the book after its initialisation, so the window shifts
        // when the book is open.
        f_97735_ = recipeBookGui.m_181401_(f_96543_, f_97726_);
        m_7787_(recipeBookGui);
        m_264313_(recipeBookGui);

        // The clear button sits below the terminal rows: with rowCount 5 its y is top + 20 + 90 =
        // top + 110.
        btnClr = new GuiButtonClear(f_97735_ + 80, f_97736_ + 20 + rowCount * 18, button -> clearGrid());
        m_142416_(btnClr);

        // The flag and the icon state are updated before sendUpdate, so whatever that call sends
        // already reflects the toggle.
        buttonPullFromInv = m_142416_(makeButton(f_97735_ - 18, f_97736_ + 5 + 108, 4, button -> {
            pullFromInv = !pullFromInv;
            buttonPullFromInv.setState(pullFromInv ? 1 : 0);
            sendUpdate();
        }));
        // The tooltip key is chosen by state, giving pull_0 or pull_1.
        buttonPullFromInv.tooltipFactory = state -> Tooltip
                .m_257550_(Component.m_237115_("tooltip.simple_storage_remastered.pull_" + state));

        // Toggling the book changes the left edge, so the button moves itself and the sidebar is
        // packed again.
        recipeBookButton = m_142416_(new RecipeBookButton(f_97735_ + 4, f_97736_ + 38 + rowCount * 18, button -> {
            recipeBookGui.m_181404_();
            recipeBookGui.m_100384_();
            f_97735_ = recipeBookGui.m_181401_(f_96543_, f_97726_);
            ((ImageButton) button).m_264152_(f_97735_ + 4, f_97736_ + 38 + rowCount * 18);
            setButtonsPos();
        }));

        setButtonsPos();
        // Loads the current terminal data so the pull toggle matches the server state right after
        // opening.
        onPacket();
    }

    /** Pack the sidebar buttons in a column to the left of the main window (which the recipe book shifts right),
     *  spilling into further columns when the column would run past the recipe book. */
    private void setButtonsPos() {
        searchField.m_252865_(f_97735_ + 82);
        btnClr.m_252865_(f_97735_ + 80);

        // The column limit is 16 pixels above the book's field while the book is visible,
        // otherwise the bottom of the window.
        int space = recipeBookGui.m_100385_() ? recipeBookGui.f_100281_.m_252907_() - 16 : f_97736_ + f_97727_;
        List<AbstractWidget> buttons = new ArrayList<>(Arrays.asList(
                buttonSortingType, buttonDirection, buttonSearchType,
                buttonCtrlMode, buttonGhostMode, buttonPullFromInv,
                buttonTallMode, buttonTidy, buttonHighlight));
        buttons.addAll(fluidView.xpButtons());
        fluidView.moveTabs();

        int y = f_97736_ + 5;
        int x = f_97735_ - 18;
        for (int i = 0; i < buttons.size(); ++i) {
            AbstractWidget widget = buttons.get(i);
            // Columns are packed top-down in 18-pixel steps. With top 0 and space 256, rows at y 5
            // through 221 fit, which is 13 buttons. The next row would end at 257, so that button
            // wraps to y 5 one column further left, at left edge − 36.
            if (y + 18 > space) {
                y = f_97736_ + 5;
                x -= 18;
            }
            widget.m_252865_(x);
            widget.m_253211_(y);
            y += 18;
        }
    }

    @Override
    protected boolean isTyping() {
        // When the book's field has focus, key presses count as typing, so they are not handled as
        // shortcuts.
        return super.isTyping() || (recipeBookGui.m_100385_() && recipeBookGui.f_100281_ != null && recipeBookGui.f_100281_.m_93696_());
    }

    @Override
    protected void onPacket() {
        super.onPacket();
        int data = f_97732_.terminalData;
        // Reads bit 8, so data 0x100 turns pull on; updateData sets the same bit.
        pullFromInv = (data & (1 << 8)) != 0;
        buttonPullFromInv.setState(pullFromInv ? 1 : 0);
    }

    @Override
    protected int updateData() {
        int d = super.updateData();
        d |= (pullFromInv ? 1 : 0) << 8;
        return d;
    }

    @Override
    public void m_181908_() {
        super.m_181908_();
        recipeBookGui.m_100386_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        renderBackground(graphics, mouseX, mouseY, partialTicks);
        // On a narrow screen with the book open, only the background and the book are drawn, and
        // the parent render is skipped.
        if (recipeBookGui.m_100385_() && widthTooNarrow) {
            m_7286_(graphics, partialTicks, mouseX, mouseY);
            recipeBookGui.m_88315_(graphics, mouseX, mouseY, partialTicks);
        } else {
            recipeBookGui.m_88315_(graphics, mouseX, mouseY, partialTicks);
            super.m_88315_(graphics, mouseX, mouseY, partialTicks);
            // The ghost recipe is drawn after the parent render so it overlays the crafting grid.
            recipeBookGui.m_280128_(graphics, f_97735_, f_97736_, true, partialTicks);
        }
        m_280072_(graphics, mouseX, mouseY); // renderHoveredToolTip
        recipeBookGui.m_280545_(graphics, f_97735_, f_97736_, mouseX, mouseY);
        m_264313_(recipeBookGui);
    }

    @Override
    protected boolean m_6774_(int x, int y, int width, int height, double mouseX, double mouseY) {
        // Hover tests fail while the book covers the window, so no slot tooltips or highlights
        // show through it.
        return (!widthTooNarrow || !recipeBookGui.m_100385_()) && super.m_6774_(x, y, width, height, mouseX, mouseY);
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        // The book sees each click first; if it consumes the click, it takes focus and the window
        // never gets that click.
        if (recipeBookGui.m_6375_(x, y, button)) {
            m_7522_(recipeBookGui);
            return true;
        }
        return (!widthTooNarrow || !recipeBookGui.m_100385_()) && super.m_6375_(x, y, button);

    }

    protected boolean m_7467_(double mouseX, double mouseY, int guiLeftIn, int guiTopIn, int mouseButton) {
        // True when the click is outside the window rectangle; the right and bottom edges count as
        // outside. With left 100 and width 194, an x of 294 is outside.
        boolean flag = mouseX < (double)guiLeftIn
                || mouseY < (double)guiTopIn
                || mouseX >= (double)(guiLeftIn + f_97726_) || mouseY >= (double)(guiTopIn + f_97727_);
        return recipeBookGui.m_100297_(mouseX, mouseY, f_97735_, f_97736_, f_97726_, f_97727_, mouseButton) && flag;
    }

    @Override
    protected void m_6597_(Slot slotIn, int slotId, int mouseButton, ClickType type) {
        super.m_6597_(slotIn, slotId, mouseButton, type);
        // The book is notified only after the parent has handled the slot click.
        recipeBookGui.m_6904_(slotIn);
    }

    @Override
    public void m_6916_() {
        recipeBookGui.m_100387_();
    }

    public RecipeBookComponent m_5564_() {
        return recipeBookGui;
    }

    private void clearGrid() {
        f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, 0);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Scans the ghost recipe for an ingredient at the hovered slot's screen position; if
        // several match, the last one wins. On a match, its name fills the search field, the field
        // loses focus and the key is consumed; otherwise the key falls through to the parent.
        if (keyCode == GLFW.GLFW_KEY_S && f_97734_ != null) { // S — set the hovered ghost recipe into the search
            ItemStack itemstack = null;
            for (int i = 0; i < recipeBookGui.f_100269_.m_100158_(); ++i) {
                GhostRecipe.GhostIngredient ingredient = recipeBookGui.f_100269_.m_100141_(i);
                int j = ingredient.m_100169_();
                int k = ingredient.m_100170_();
                if (j == f_97734_.f_40220_ && k == f_97734_.f_40221_)
                    itemstack = ingredient.m_100171_();
            }
            if (itemstack != null) {
                searchField.m_94144_(itemstack.m_41786_().getString());
                searchField.m_93692_(false);
                return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    public class GuiButtonClear extends ButtonExt {
        public GuiButtonClear(int x, int y, Button.OnPress press) {
            super(x, y, 11, 11, Component.m_237119_(), press);
        }

        @Override
        public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
            if (f_93624_) {
                int x = m_252754_();
                int y = m_252907_();
                // Hover is recomputed from the button bounds on every draw.
                f_93622_ = mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
                int i = getYImage(f_93622_);
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
                // The sprite's u coordinate is 194 + i × 11, where i comes from the hover state
                // through getYImage; for example, i = 1 gives u = 205.
                graphics.m_280218_(CraftingTerminalScreen.this.getGui(), x, y, 194 + i * 11, 10, f_93618_, f_93619_);
            }
        }
    }
}
