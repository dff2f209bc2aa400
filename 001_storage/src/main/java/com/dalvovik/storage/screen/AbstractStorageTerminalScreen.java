/*
 * Shows the network's items. Each refresh filters and sorts menu.itemListClient into
 * menu.itemListClientSorted, and the menu's scroll position maps that list onto the grid slots.
 * Server data arrives through menu.onPacket: onPacket decodes menu.terminalData into the fields
 * and buttons. A button press changes a field and sendUpdate encodes all of them back, while
 * search text goes out on every change. Grid clicks are not ordinary slot clicks: they go through
 * menu.sync as an action picked from the held modifiers. Tall mode changes rowCount, and the image
 * height and storage slots follow it only through a new init, so each change of it rebuilds the
 * widgets.
 */
package com.dalvovik.storage.screen;

import com.dalvovik.storage.inventory.StoredItemStack;
import com.dalvovik.storage.menu.StorageTerminalMenu;
import com.dalvovik.storage.screen.widget.HighlightNetworkButton;
import com.dalvovik.storage.screen.widget.TidyButton;
import com.dalvovik.storage.util.SearchModes;
import com.dalvovik.storage.util.TerminalSyncManager.SlotAction;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.IntFunction;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * The terminal screen: the network's items in a scrolling grid of 9 columns, a search field, and
 * a column of buttons for sorting, search mode, click mode, ghost and tall modes, tidy and the
 * network highlight. The settings travel to the block as one packed number (see updateData).
 */
public abstract class AbstractStorageTerminalScreen<T extends StorageTerminalMenu> extends AbstractContainerScreen<T> implements IScreen {
    /**
     * Sort modes step modulo 3. Decoding clamps the two bits, so a stored 3 reads as 2.
     */
    private static final int SORT_TYPES = 3;
    /**
     * Two click modes; the two stored bits are clamped, so 2 or 3 read as 1.
     */
    private static final int CTRL_MODES = 2;

    /**
     * Rows the texture draws; rowCount never goes below it.
     */
    public final int textureSlotCount;
    public final int slotStartX;
    public final int slotStartY;
    /**
     * Image height at textureSlotCount rows; each extra row adds 18 px.
     */
    private final int guiHeight;
    public int rowCount;
    /**
     * Scroll position as a fraction from 0 to 1 over the hidden rows.
     */
    public float currentScroll;
    public EditBox searchField;
    public TerminalFluidView fluidView;
    protected int searchType;
    protected int sortType;
    protected boolean reverse;
    protected int ctrlMode;
    protected boolean ghostMode;
    protected boolean tallMode;
    /**
     * Set by the space key and cleared on release; while set, a grid click is a space click.
     */
    private boolean spaceDown;
    protected GuiButton buttonSortingType, buttonDirection, buttonSearchType, buttonCtrlMode, buttonGhostMode, buttonTallMode;
    protected TidyButton buttonTidy;
    protected HighlightNetworkButton buttonHighlight;

    public AbstractStorageTerminalScreen(T menu, Inventory inv, Component title, int textureSlotCount, int guiHeight, int slotStartX, int slotStartY) {
        super(menu, inv, title);
        this.textureSlotCount = textureSlotCount;
        this.rowCount = textureSlotCount;
        this.guiHeight = guiHeight;
        this.slotStartX = slotStartX;
        this.slotStartY = slotStartY;
        // The menu calls this back when new server data arrives.
        menu.onPacket = this::onPacket;
    }

    public abstract ResourceLocation getGui();

    /** Builds the widgets anew, so a re-init (the workshop's mode change) swaps them. */
    @Override
    protected void init() {
        clearWidgets();
        // For example, 3 rows beyond the texture's add 54 px.
        imageHeight = guiHeight + (rowCount - textureSlotCount) * 18;
        // The grid's slots follow the row count, which tall mode raises.
        menu.addStorageSlots(rowCount, slotStartX + 1, slotStartY + 1);
        // Scrolls again after the slots are re-added, so the new slots show the same part of the
        // list.
        menu.scrollTo(currentScroll);
        super.init();
        // Keeps the search across re-inits: the old field's text first, else the menu's saved
        // search, else empty.
        String search = searchField != null ? searchField.getValue() : menu.search != null ? menu.search : "";
        searchField = new EditBox(font, leftPos + 82, topPos + 6, 89, font.lineHeight, Component.translatable("narrator.simple_storage_remastered.search"));
        searchField.setMaxLength(100);
        searchField.setValue(search);
        searchField.setResponder(this::onSearchChanged);
        addRenderableWidget(searchField);
        int x = leftPos - 18, y = topPos + 5;
        buttonSortingType = addRenderableWidget(makeButton(x, y, 0, b -> { sortType = (sortType + 1) % SORT_TYPES; sendUpdate(); }));
        buttonDirection = addRenderableWidget(makeButton(x, y += 18, 1, b -> { reverse = !reverse; sendUpdate(); }));
        // The step wraps by masking with SearchModes.ALL.
        buttonSearchType = addRenderableWidget(makeButton(x, y += 18, 2, b -> { searchType = (searchType + 1) & SearchModes.ALL; sendUpdate(); }));
        buttonCtrlMode = addRenderableWidget(makeButton(x, y += 18, 3, b -> { ctrlMode = (ctrlMode + 1) % CTRL_MODES; sendUpdate(); }));
        buttonGhostMode = addRenderableWidget(makeButton(x, y += 18, 5, b -> { ghostMode = !ghostMode; sendUpdate(); }));
        // rebuildWidgets runs init again, so the new rowCount resizes the image and re-adds the
        // slots.
        buttonTallMode = addRenderableWidget(makeButton(x, y += 18, 6, b -> { tallMode = !tallMode; rowCount = tallRows(); sendUpdate(); rebuildWidgets(); }));
        buttonTidy = addRenderableWidget(new TidyButton(x, y += 18, menu));
        // Sends {"locate_all": true} to the menu.
        buttonHighlight = addRenderableWidget(new HighlightNetworkButton(x, y + 18, () -> menu.sendMessage(flag("locate_all"))));
        buttonSearchType.tooltipFactory = s -> Tooltip.create(Component.translatable(SearchModes.tooltipKey(s)));
        fluidView = new TerminalFluidView(this, menu);
        fluidView.init(this::addRenderableWidget);
    }

    /** The grid's rows: in tall mode as many as the screen's height leaves room for, else the texture's. */
    private int tallRows() {
        // Example: height 400, guiHeight 220 and 5 texture rows give 180 / 18 + 5 = 15 rows. On a
        // screen shorter than guiHeight, Math.max keeps the texture's rows.
        return tallMode ? Math.max(textureSlotCount, (height - guiHeight) / 18 + textureSlotCount) : textureSlotCount;
    }

    private static CompoundTag flag(String key) {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean(key, true);
        return tag;
    }

    /** New data from the server: the settings the block keeps, then the grid. */
    protected void onPacket() {
        int data = menu.terminalData;
        // Decoding data 1038 (1024 + 14): sort 14 & 3 = 2, reverse on from bit 2, click mode 14 >>
        // 3 & 3 = 1, ghost off, tall on from bit 10.
        sortType = Math.min(data & 3, SORT_TYPES - 1);
        reverse = (data & 4) != 0;
        ctrlMode = Math.min(data >> 3 & 3, CTRL_MODES - 1);
        searchType = SearchModes.unpack(data);
        ghostMode = (data & 1 << 9) != 0;
        boolean tall = (data & 1 << 10) != 0;
        // Before the first init the buttons are null; the fields are still set.
        if (buttonSortingType != null) {
            buttonSortingType.setState(sortType);
            buttonDirection.setState(reverse ? 1 : 0);
            buttonSearchType.setState(searchType);
            buttonCtrlMode.setState(ctrlMode);
            buttonGhostMode.setState(ghostMode ? 1 : 0);
            buttonTallMode.setState(tall ? 1 : 0);
            // The server's search replaces the field only with the KEEP bit set and only when it
            // differs from the field's text.
            if (menu.search != null && (searchType & SearchModes.KEEP) != 0 && !menu.search.equals(searchField.getValue())) searchField.setValue(menu.search);
        }
        // In ghost mode the list keeps the server's order and is not sorted.
        menu.noSort = ghostMode;
        if (tall != tallMode) {
            tallMode = tall;
            rowCount = tallRows();
            // A change in tall mode from the server rebuilds only once the screen has been
            // initialised (minecraft set).
            if (minecraft != null) rebuildWidgets();
        }
        refreshGrid();
    }

    /** The settings as the block keeps them: sorting in bits 0-2, click mode 3-4, search mode (SearchModes), ghost 9, tall 10. */
    protected int updateData() {
        // The inverse of onPacket's decoding: sort 2, reverse, click mode 1 and tall give 2 | 4 |
        // 8 | 1024 = 1038.
        return sortType | (reverse ? 4 : 0) | ctrlMode << 3 | SearchModes.pack(searchType) | (ghostMode ? 1 << 9 : 0) | (tallMode ? 1 << 10 : 0);
    }

    protected void sendUpdate() {
        CompoundTag c = new CompoundTag();
        // The server receives {"c": {"d": settings}}.
        c.putInt("d", updateData());
        CompoundTag tag = new CompoundTag();
        tag.put("c", c);
        menu.sendMessage(tag);
    }

    private void onSearchChanged(String text) {
        CompoundTag tag = new CompoundTag();
        // Sent as {"s": text} on every change, then the grid is refreshed locally without waiting
        // for the server.
        tag.putString("s", text);
        menu.sendMessage(tag);
        onUpdateSearch(text);
        refreshGrid();
    }

    /** Called when the search text changes; the crafting screens pass it on to the recipe book. */
    protected void onUpdateSearch(String text) {}

    /** Filters and sorts the client's list into the grid. */
    private void refreshGrid() {
        String search = searchField != null ? searchField.getValue().toLowerCase(Locale.ROOT) : "";
        List<StoredItemStack> shown = new ArrayList<>();
        for (StoredItemStack s : menu.itemListClient) {
            // Entries with quantity 0 show only in ghost mode.
            if ((s.getQuantity() > 0 || ghostMode) && matches(s, search)) shown.add(s);
        }
        if (!menu.noSort) {
            // Sort 1 is by display name and 2 by registry id; anything else is by quantity,
            // largest first. Reverse flips the chosen order.
            Comparator<StoredItemStack> order = switch (sortType) {
                case 1 -> Comparator.comparing(s -> s.getStack().getHoverName().getString());
                case 2 -> Comparator.comparing(s -> BuiltInRegistries.ITEM.getKey(s.getStack().getItem()).toString());
                default -> Comparator.comparingLong(StoredItemStack::getQuantity).reversed();
            };
            shown.sort(reverse ? order.reversed() : order);
        }
        menu.itemListClientSorted = shown;
        // Scrolls again so the slots show the new list.
        menu.scrollTo(currentScroll);
    }

    /** Smart search: "@mod" matches the item's namespace; otherwise the name or id contains the text. */
    private boolean matches(StoredItemStack s, String search) {
        if (search.isEmpty()) return true;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(s.getStack().getItem());
        // The search is lower-cased, so "@min" matches any item whose namespace contains "min",
        // such as minecraft.
        if (SearchModes.isSmartSearch(searchType) && search.startsWith("@")) return id.getNamespace().contains(search.substring(1));
        return s.getStack().getHoverName().getString().toLowerCase(Locale.ROOT).contains(search) || id.toString().contains(search);
    }

    protected boolean isTyping() {
        return searchField != null && searchField.isFocused();
    }

    protected boolean showBeaconIcon() {
        return menu.beaconLvl > 0;
    }

    public int getRowCount() {
        return rowCount;
    }

    public Font getFont() {
        return font;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (fluidView.isActive() && fluidView.mouseClicked(mouseX, mouseY)) return true;
        // Offsets from the grid's top-left: a click at (20, 40) is column 1, row 2, slot 2 * 9 + 1
        // = 19.
        double x = mouseX - leftPos - slotStartX, y = mouseY - topPos - slotStartY;
        if (!fluidView.isActive() && x >= 0 && y >= 0 && x < 9 * 18 && y < rowCount * 18) {
            // The cell's stack may be null; it is sent as is.
            StoredItemStack stack = menu.getSlotByID((int) (y / 18) * 9 + (int) (x / 18)).stack;
            menu.sync.sendInteract(stack, action(button), hasControlDown());
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * What a click on the grid does: with space held, the bag rows go in; alt locates the inventories
     * holding the item; shift moves a stack into
     * the inventory; left takes a stack (or puts the carried one in), right half of one (in the
     * second click mode: one item), middle a quarter.
     */
    private SlotAction action(int button) {
        // The checks run in order, so space wins over alt and alt over shift.
        if (spaceDown) return SlotAction.SPACE_CLICK;
        if (hasAltDown()) return SlotAction.LOCATE;
        if (hasShiftDown()) return SlotAction.SHIFT_PULL;
        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) return ctrlMode == 1 ? SlotAction.PULL_ONE : SlotAction.GET_HALF;
        if (button == GLFW.GLFW_MOUSE_BUTTON_MIDDLE) return SlotAction.GET_QUARTER;
        return SlotAction.PULL_OR_PUSH_STACK;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Rows that don't fit, with the row count rounded up: 100 entries make 12 rows, so 7 are
        // hidden with 5 shown, and one notch moves 1/7. With 20 entries nothing is hidden and the
        // scroll stays put.
        int hidden = (menu.itemListClientSorted.size() + 8) / 9 - rowCount;
        if (hidden > 0) {
            currentScroll = Math.max(0, Math.min(1, currentScroll - (float) scrollY / hidden));
            menu.scrollTo(currentScroll);
        }
        // The scroll is consumed even when nothing moves.
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_SPACE && !isTyping()) spaceDown = true;
        // While typing, every key but escape goes to the search field, so keys such as the
        // inventory key don't close the screen.
        if (isTyping() && keyCode != GLFW.GLFW_KEY_ESCAPE) return searchField.keyPressed(keyCode, scanCode, modifiers);
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        // Cleared whether or not the field has focus, so space cannot stay held.
        if (keyCode == GLFW.GLFW_KEY_SPACE) spaceDown = false;
        return super.keyReleased(keyCode, scanCode, modifiers);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(getGui(), leftPos, topPos, 0, 0, imageWidth, imageHeight);
        if (fluidView.isActive()) {
            fluidView.drawSlots(graphics, mouseX, mouseY);
            return;
        }
        // The items are drawn under the slots; empty cells (null) are skipped. With the fluid view
        // active, the grid is not drawn.
        for (int i = 0; i < rowCount * 9; i++) {
            StoredItemStack s = menu.getSlotByID(i).stack;
            if (s != null) graphics.renderItem(s.getActualStack(), leftPos + slotStartX + i % 9 * 18, topPos + slotStartY + i / 9 * 18);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        if (fluidView.isActive()) fluidView.renderOverlay(graphics, mouseX, mouseY);
    }

    @Override
    public void getExclusionAreas(Consumer<Box> consumer) {
        // Keeps clear a 20 px column left of the screen, 8 * 18 + 10 = 154 px tall, where the
        // button column sits.
        consumer.accept(new Box(leftPos - 20, topPos, 20, 8 * 18 + 10));
        fluidView.getExclusionAreas(consumer);
    }

    public GuiButton makeButton(int x, int y, int tile, Button.OnPress press) {
        return new GuiButton(x, y, tile, press);
    }

    /** A 16x16 button with a state: its tile column is {@code tile}, its row the state. */
    public class GuiButton extends ButtonExt {
        public final int tile;
        public int state;
        public IntFunction<Tooltip> tooltipFactory;

        public GuiButton(int x, int y, int tile, Button.OnPress press) {
            super(x, y, 16, 16, Component.empty(), press);
            this.tile = tile;
        }

        public void setState(int state) {
            this.state = state;
            if (tooltipFactory != null) setTooltip(tooltipFactory.apply(state));
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // Tile 2 in state 1 reads the 16x16 image at u = 194 + 32 = 226, v = 16.
            graphics.blit(getGui(), getX(), getY(), 194 + tile * 16, state * 16, width, height);
        }
    }

    /** A button with a public constructor and the game's three button images (inactive, normal, hovered). */
    public static class ButtonExt extends Button {
        public ButtonExt(int x, int y, int width, int height, Component message, OnPress press) {
            super(x, y, width, height, message, press, DEFAULT_NARRATION);
        }

        protected int getYImage(boolean hovered) {
            // 0 inactive, 2 hovered, otherwise 1.
            return !active ? 0 : hovered ? 2 : 1;
        }
    }
}
