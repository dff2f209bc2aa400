package com.dalvovik.storage.gui;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.fluid.FluidNetwork;
import com.dalvovik.storage.fluid.XpTransfer;
import com.dalvovik.storage.gui.workshop.AnvilArea;
import com.dalvovik.storage.gui.workshop.EnchantingArea;
import com.dalvovik.storage.gui.workshop.GrindstoneArea;
import com.dalvovik.storage.gui.workshop.SmithingArea;
import com.dalvovik.storage.gui.workshop.StonecutterArea;
import com.dalvovik.storage.gui.workshop.UpgradeSlot;
import com.dalvovik.storage.gui.workshop.WorkArea;
import com.dalvovik.storage.gui.workshop.WorkshopMode;
import com.dalvovik.storage.tile.WorkshopTerminalBlockEntity;
import com.dalvovik.storage.util.DataSlots;
import com.dalvovik.storage.util.StoredItemStack;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.inventory.StonecutterMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Workshop Terminal container: the networked storage grid plus a mode selector that swaps the crafting
 * grid for vanilla work areas (anvil, smithing, stonecutter, grindstone, enchanting) and a page of ender chest
 * slots. The active area's slots render at their usual coordinates while every other slot moves offscreen.
 */
public class WorkshopTerminalMenu extends CraftingTerminalMenu {
    /**
     * Tab buttons use ids from this value up to this value plus the mode count minus one, each
     * offset being a mode ordinal.
     */
    public static final int MODE_BUTTON = 100;
    /**
     * Hidden slots get this x so they sit far outside the GUI; their y still follows the normal
     * layout.
     */
    private static final int HIDDEN = -10000;
    /**
     * Slots with index 10 up to this value keep the parent's layout. quickTakeResult and
     * fitsInInventory treat indices 10 to 45 as the player inventory.
     */
    public static final int UPGRADE_START = 47;

    /** Buttons at {@code AREA_BUTTON + i} run the active area's i-th button. */
    public static final int AREA_BUTTON = 1000;
    public static final String ANVIL_NAME = "anvil_name";

    private final Container upgrades;
    /**
     * Indexed by mode ordinal. Modes given no area, such as CRAFTING, stay null, so every lookup
     * checks for null.
     */
    private final WorkArea[] areas = new WorkArea[WorkshopMode.VALUES.length];
    /**
     * Keyed by slot instance, so two slots that compare equal are still told apart.
     */
    private final Map<Slot, WorkArea> areaOfSlot = new IdentityHashMap<>();
    private final List<Slot> upgradeSlots = new ArrayList<>();
    private WorkshopMode mode = WorkshopMode.CRAFTING;
    private int offsetX;
    private int offsetY;
    /** Fired after the server swaps modes; the screen uses it to re-init its widgets/recipe book. */
    public Runnable onModeChange;

    /** Server-side constructor backed by the block entity. */
    public WorkshopTerminalMenu(int id, Inventory inv, WorkshopTerminalBlockEntity te) {
        super(Content.workshopTerminalCont.get(), id, inv, te);
        this.upgrades = te.getUpgrades();
        init();
    }

    /** Client-side constructor used by the menu factory. */
    public WorkshopTerminalMenu(int id, Inventory inv) {
        super(Content.workshopTerminalCont.get(), id, inv);
        // The client has no block entity, so a plain container of the same size holds the module
        // items the menu syncs down.
        this.upgrades = new SimpleContainer(WorkshopMode.UPGRADES);
        init();
    }

    private void init() {
        // Upgrade slots are added before any area, so they follow directly after the parent's
        // slots.
        for (int i = 0; i < WorkshopMode.UPGRADES; i++)
            upgradeSlots.add(m_38897_(new UpgradeSlot(upgrades, WorkshopMode.ofUpgradeSlot(i), 173, 111 + 18 * i)));
        // The client receives the mode as its ordinal. An out-of-range value keeps the old mode,
        // but the layout and the callback still run.
        m_38895_(DataSlots.create(s -> {
            if (s >= 0 && s < WorkshopMode.VALUES.length)
                this.mode = WorkshopMode.VALUES[s];
            layout();
            if (onModeChange != null)
                onModeChange.run();
        }, () -> mode.ordinal()));

        Player player = pinv.f_35978_;
        // The client has no block entity, so its menus get the empty level access.
        ContainerLevelAccess access = te != null ? ContainerLevelAccess.m_39289_(te.m_58904_(), te.m_58899_()) : ContainerLevelAccess.f_39287_;
        // The grindstone's level access is keyed to the player's position.
        ContainerLevelAccess atPlayer = te == null ? ContainerLevelAccess.f_39287_ : new ContainerLevelAccess() {
            @Override
            public <T> Optional<T> m_6721_(BiFunction<Level, BlockPos, T> fn) {
                return Optional.ofNullable(fn.apply(player.m_9236_(), player.m_20183_()));
            }
        };

        // Anvil and smithing take the access-free constructor on the client. The stonecutter and
        // grindstone take whatever access was picked above.
        addArea(new AnvilArea(te != null ? new AnvilMenu(0, pinv, access) : new AnvilMenu(0, pinv)));
        addArea(new SmithingArea(te != null ? new SmithingMenu(0, pinv, access) : new SmithingMenu(0, pinv)));
        addArea(new StonecutterArea(new StonecutterMenu(0, pinv, access)));
        addArea(new GrindstoneArea(new GrindstoneMenu(0, pinv, atPlayer)));
        // The client only needs a one-slot placeholder for the bookshelves.
        EnchantingArea enchanting = new EnchantingArea(pinv, access, te != null ? workshop().getBookshelves() : new SimpleContainer(1));
        if (te != null)
            enchanting.setXpSource(new EnchantingArea.XpSource() {
                private FluidNetwork net() {
                    return te.fluids.network(te.m_58904_(), te.m_58899_());
                }
                public long points() {
                    FluidNetwork net = net();
                    return net == null ? 0L : XpTransfer.storedPoints(net);
                }
                public long take(long points, boolean simulate) {
                    FluidNetwork net = net();
                    return net == null ? 0L : XpTransfer.takePoints(net, points, simulate);
                }
            });
        addArea(enchanting);

        // The ender chest page is 27 slots over the player's own ender chest inventory, index c +
        // r * 9. The rows sit at y 112, 130 and 148.
        List<Slot> ender = new ArrayList<>();
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                ender.add(new Slot(player.m_36327_(), c + r * 9, 8 + 18 * c, 112 + 18 * r));
        addArea(new WorkArea(WorkshopMode.ENDER_CHEST, ender));

        // Runs after every area is added, so hidden slots are parked from the first frame.
        layout();
    }

    /**
     * Slots are registered in call order, so each area's slots get consecutive menu indices.
     * quickMoveEnder relies on this for the ender chest range.
     */
    private void addArea(WorkArea a) {
        areas[a.mode.ordinal()] = a;
        for (Slot s : a.slots) {
            areaOfSlot.put(s, a);
            m_38897_(s);
        }
        a.addDataSlots(this::m_38895_);
    }

    /** The work area for {@code workshopMode}, for screen panels. */
    public WorkArea getArea(WorkshopMode workshopMode) {
        return areas[workshopMode.ordinal()];
    }

    private WorkshopTerminalBlockEntity workshop() {
        return (WorkshopTerminalBlockEntity) te;
    }

    public WorkshopMode getMode() {
        return mode;
    }

    /** Whether a workshop module is currently installed; crafting is always available. */
    public boolean isInstalled(WorkshopMode m) {
        // A module counts as installed when its upgrade slot holds a matching item.
        return m == WorkshopMode.CRAFTING || m.isUpgrade(upgrades.m_8020_(m.upgradeSlot()));
    }

    /** The crafting grid plus every installed module, in tab order. */
    public List<WorkshopMode> getAvailableModes() {
        List<WorkshopMode> out = new ArrayList<>();
        for (WorkshopMode m : WorkshopMode.VALUES)
            if (isInstalled(m))
                out.add(m);
        return out;
    }

    /** The module slots, exposed so the screen can ghost the vacant ones. */
    public List<Slot> getUpgradeSlots() {
        return upgradeSlots;
    }

    /** Switches to an installed mode, returning the previous area's items first. */
    public void setMode(WorkshopMode mode) {
        // Switching to the same mode or to a missing module does nothing. The old area is emptied
        // first so nothing stays behind in slots that are about to be hidden.
        if (mode == this.mode || !isInstalled(mode))
            return;
        returnItems(areas[this.mode.ordinal()]);
        this.mode = mode;
        layout();
    }

    @Override
    public boolean m_6366_(Player playerIn, int id) {
        // The client only forwards the click and returns true. The mode changes on the server and
        // comes back through the data slot.
        if (id >= MODE_BUTTON && id < MODE_BUTTON + WorkshopMode.VALUES.length) {
            if (te != null) // server-authoritative; the data slot syncs it back to the client
                setMode(WorkshopMode.VALUES[id - MODE_BUTTON]);
            return true;
        }
        if (id >= AREA_BUTTON) { // a per-area button
            WorkArea a = areas[mode.ordinal()];
            // Area buttons act only on the server, and never in a mode without an area.
            return te != null && a != null && a.clickButton(playerIn, id - AREA_BUTTON);
        }
        return super.m_6366_(playerIn, id);
    }

    @Override
    public void m_38946_() {
        // Pulling the module out while its page is open sends the player back to the grid and
        // returns the area's items.
        if (te != null && !isInstalled(mode))
            setMode(WorkshopMode.CRAFTING); // the module was pulled out mid-use: fall back to the grid
        super.m_38946_();
    }

    protected boolean isShown(Slot slot) {
        // Menu indices below 10 are the 3x3 grid and its result.
        if (slot.f_40219_ < 10)
            return mode == WorkshopMode.CRAFTING; // the 3x3 and its result are the crafting grid
        WorkArea a = areaOfSlot.get(slot);
        return a == null || a.mode == mode; // upgrades/inventory/hotbar always show
    }

    /** Return a mode's removable items to the network so a switch never drops or leaks them. */
    private void returnItems(WorkArea a) {
        // Does nothing on the client. Anything the network does not take goes to the player's
        // inventory.
        if (a == null || te == null)
            return;
        for (Slot s : a.slots) {
            if (a.returnsItems(s) && s.m_6657_()) {
                ItemStack st = s.m_7993_();
                s.m_5852_(ItemStack.f_41583_);
                // Whatever the network leaves over is handed to the player inventory.
                pinv.f_35978_.m_150109_().m_150079_(te.pushStack(st));
            }
        }
    }

    @Override
    public void receive(CompoundTag message) {
        // The rename is applied only on the server, for a player who passes both checks, and only
        // while the anvil page is open.
        super.receive(message);
        // The anvil rename box: apply the client's text to the server anvil.
        if (message.m_128441_(ANVIL_NAME) && te != null && !pinv.f_35978_.m_5833_() && m_6875_(pinv.f_35978_)
                && mode == WorkshopMode.ANVIL)
            ((AnvilArea) areas[WorkshopMode.ANVIL.ordinal()]).getMenu().m_39020_(message.m_128461_(ANVIL_NAME));
    }

    @Override
    public void m_6877_(Player playerIn) {
        super.m_6877_(playerIn);
        // Every area is emptied on close, not only the active one.
        for (WorkArea a : areas)
            returnItems(a);
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType clickTypeIn, Player player) {
        // Slots hidden offscreen by the active mode must not be interactable.
        if (slotId >= 0 && slotId < f_38839_.size() && !isShown(f_38839_.get(slotId)))
            return;
        super.m_150399_(slotId, button, clickTypeIn, player);
    }

    private boolean isResult(Slot slot) {
        WorkArea a = areaOfSlot.get(slot);
        return a != null && a.isResult(slot);
    }

    @Override
    public ItemStack m_7648_(Player playerIn, int index) {
        // Result slots are handled before any mode check, so shift-taking a result works the same
        // way on every page.
        if (index >= 0 && index < f_38839_.size() && isResult(f_38839_.get(index)))
            return quickTakeResult(playerIn, f_38839_.get(index));
        // The ender chest shift-click path applies only on that page. Other pages fall through to
        // the terminal's handling.
        if (mode == WorkshopMode.ENDER_CHEST && index >= 0 && index < f_38839_.size())
            return quickMoveEnder(playerIn, f_38839_.get(index));
        return super.m_7648_(playerIn, index);
    }

    /**
     * Shift-click on the ender chest page: inventory stacks go into the ender chest first, ender chest
     * stacks that the terminal leaves behind go to the player inventory.
     */
    private ItemStack quickMoveEnder(Player playerIn, Slot slot) {
        WorkArea a = areas[WorkshopMode.ENDER_CHEST.ordinal()];
        // This method always returns an empty stack, whether or not anything moved.
        if (!slot.m_6657_())
            return ItemStack.f_41583_;
        boolean inEnder = areaOfSlot.get(slot) == a;
        // Only indices after playerSlotsStart and before playerInvEnd() count as the player
        // inventory.
        if (!inEnder && slot.f_40219_ > playerSlotsStart && slot.f_40219_ < playerInvEnd()) {
            // From the player inventory: fill the ender chest first.
            ItemStack st = slot.m_7993_();
            // The ender slots are contiguous, starting at the first ender slot's index and
            // spanning the page size.
            m_38903_(st, a.slots.get(0).f_40219_, a.slots.get(0).f_40219_ + a.slots.size(), false);
            // If only part of the stack moved, the slot is marked changed instead.
            if (st.m_41619_())
                slot.m_5852_(ItemStack.f_41583_);
            else
                slot.m_6654_();
        }
        // Then the terminal's own quick-move.
        super.m_7648_(playerIn, slot.f_40219_);
        if (inEnder && slot.m_6657_()) {
            ItemStack st = slot.m_7993_();
            // Ender chest leftovers merge into the player inventory from the end.
            m_38903_(st, playerSlotsStart + 1, playerInvEnd(), true);
            if (st.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
            else slot.m_6654_();
        }
        return ItemStack.f_41583_;
    }

    /** Shift-takes a result only when all of it fits into the player inventory. */
    private ItemStack quickTakeResult(Player player, Slot slot) {
        ItemStack stack = slot.m_7993_();
        // All or nothing: if any of the result would not fit, nothing is taken.
        if (stack.m_41619_() || !fitsInInventory(stack))
            return ItemStack.f_41583_;
        ItemStack copy = stack.m_41777_();
        // Merges into indices 10 to 45, filling from the end.
        m_38903_(stack, 10, 46, true);
        slot.m_40234_(stack, copy); // quick-craft bookkeeping
        slot.m_269060_(ItemStack.f_41583_); // empty the result slot
        // The copy holds the full taken amount, since the merge has already drained stack.
        slot.m_142406_(player, copy);
        return copy;
    }

    private boolean fitsInInventory(ItemStack stack) {
        int room = 0;
        // Room counts a full stack for each empty slot, plus the free space in each slot holding
        // the same item and tags. For example, with max 64, one slot holding 50 and one empty slot
        // gives 14 + 64 = 78.
        for (int i = 10; i < 46; i++) {
            ItemStack st = f_38839_.get(i).m_7993_();
            if (st.m_41619_())
                room += stack.m_41741_();
            else if (ItemStack.m_150942_(st, stack))
                room += Math.max(0, st.m_41741_() - st.m_41613_());
        }
        return room >= stack.m_41613_();
    }

    @Override
    public boolean m_5882_(ItemStack stack, Slot slotIn) {
        // This also keeps result slots out of collect-all and drag merges.
        if (isResult(slotIn)) // a result slot is not a place to put things
            return false;
        return super.m_5882_(stack, slotIn);
    }

    @Override
    public void onInteract(StoredItemStack clicked, SlotAction act, boolean mod) {
        // Shift-clicking a terminal item puts it directly into the active work area when it fits there.
        WorkArea area = areas[mode.ordinal()];
        // Shift-pulling from the terminal sends the item straight into the active area, if the
        // area accepts it.
        if (act == SlotAction.SHIFT_PULL && area != null && clicked != null
                && area.canFill(clicked.getStack(), pinv.f_35978_.m_9236_())) {
            // Pulls at most one full stack. A null pull means nothing was available.
            StoredItemStack pulled = te.pullStack(clicked, clicked.getMaxStackSize());
            if (pulled == null)
                return;
            ItemStack st = pulled.getActualStack(); // mutable
            int before = st.m_41613_();
            area.fill(st);
            // An unchanged count means the area took nothing, so the player inventory is tried,
            // filling from the end.
            if (st.m_41613_() == before) // the area would not take it (output slot, full, ...): inventory
                m_38903_(st, playerSlotsStart + 1, playerInvEnd(), true);
            // Whatever is still left goes back to the network or is dropped, so the pulled items
            // are never lost.
            te.pushOrDrop(st);
            pinv.f_35978_.m_150109_().m_6596_();
            return;
        }
        super.onInteract(clicked, act, mod);
    }

    @Override
    public void setOffset(int x, int y) {
        // Stored so that layout() can re-apply the offset after mode changes.
        offsetX = x;
        offsetY = y;
        super.setOffset(x, y);
        layout(); // reapply mode visibility on top of the parent's offset
    }

    /** Place each slot at its offset position and park the ones the active mode hides offscreen. */
    private void layout() {
        for (SlotData sd : slotData) {
            Slot s = sd.slot();
            // Player inventory slots keep the parent's layout.
            if (s.f_40219_ >= 10 && s.f_40219_ < UPGRADE_START)
                continue;
            // Only x is parked. y always follows the offset, so showing a slot again needs no
            // extra state.
            s.f_40220_ = isShown(s) ? sd.x() + offsetX : HIDDEN;
            s.f_40221_ = sd.y() + offsetY;
        }
    }
}
