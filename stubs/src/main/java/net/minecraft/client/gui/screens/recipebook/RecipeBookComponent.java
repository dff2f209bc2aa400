// Stand-in for Minecraft's recipe book panel: open or shut, with a search box; it lists no recipes here.
package net.minecraft.client.gui.screens.recipebook;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.WidgetSprites;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.inventory.Slot;

public class RecipeBookComponent implements Renderable, GuiEventListener, NarratableEntry {
    public static final WidgetSprites RECIPE_BUTTON_SPRITES = new WidgetSprites(
            ResourceLocation.withDefaultNamespace("recipe_book/button"), ResourceLocation.withDefaultNamespace("recipe_book/button_highlighted"));
    public final GhostRecipe ghostRecipe = new GhostRecipe();
    public EditBox searchBox;
    private int width;
    private int height;
    private Minecraft minecraft;
    private boolean widthTooNarrow;
    private boolean visible;
    private boolean focused;

    public void init(int width, int height, Minecraft minecraft, boolean widthTooNarrow, RecipeBookMenu<?, ?> menu) {
        this.width = width;
        this.height = height;
        this.minecraft = minecraft;
        this.widthTooNarrow = widthTooNarrow;
        if (visible) initVisuals();
    }

    public void initVisuals() {
        int x = (width - 147) / 2 - (widthTooNarrow ? 0 : 86);
        int y = (height - 166) / 2;
        String old = searchBox == null ? "" : searchBox.getValue();
        searchBox = new EditBox(minecraft.font, x + 25, y + 13, 81, 14, Component.translatable("itemGroup.search"));
        searchBox.setMaxLength(50);
        searchBox.setValue(old);
    }

    /** The image's left edge: moved right beside an open book on a wide screen. */
    public int updateScreenPosition(int width, int imageWidth) {
        return visible && !widthTooNarrow ? 177 + (width - imageWidth - 200) / 2 : (width - imageWidth) / 2;
    }

    public void toggleVisibility() { visible = !visible; }

    public boolean isVisible() { return visible; }

    public void tick() {}

    /**
     * Empty in this stub; Minecraft's recipe book refreshes its recipe list here.
     */
    public void recipesUpdated() {}

    public void slotClicked(Slot slot) {}

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {}

    public void renderGhostRecipe(GuiGraphics guiGraphics, int leftPos, int topPos, boolean bigResultSlot, float partialTick) {}

    public void renderTooltip(GuiGraphics guiGraphics, int renderX, int renderY, int mouseX, int mouseY) {}

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the search box can take a click here; Minecraft's recipe book also handles its
        // recipe buttons, tabs and filter toggle.
        return visible && searchBox != null && searchBox.mouseClicked(mouseX, mouseY, button);
    }

    /** Outside the image and not on the open book beside it. */
    public boolean hasClickedOutside(double mouseX, double mouseY, int x, int y, int width, int height, int button) {
        if (!visible) return true;
        boolean outside = mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height;
        boolean onBook = x - 147 < mouseX && mouseX < x && y < mouseY && mouseY < y + height;
        return outside && !onBook;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return visible && searchBox != null && searchBox.isFocused() && searchBox.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return visible && searchBox != null && searchBox.charTyped(codePoint, modifiers);
    }

    @Override
    public void setFocused(boolean focused) { this.focused = focused; }

    @Override
    public boolean isFocused() { return focused; }
}
