package com.dalvovik.storage.menu;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.block.entity.WorkshopTerminalBlockEntity;
import com.dalvovik.storage.fluid.FluidNetwork;
import com.dalvovik.storage.fluid.XpTransfer;
import com.dalvovik.storage.inventory.StoredItemStack;
import com.dalvovik.storage.menu.workshop.AnvilArea;
import com.dalvovik.storage.menu.workshop.EnchantingArea;
import com.dalvovik.storage.menu.workshop.GrindstoneArea;
import com.dalvovik.storage.menu.workshop.SmithingArea;
import com.dalvovik.storage.menu.workshop.StonecutterArea;
import com.dalvovik.storage.menu.workshop.UpgradeSlot;
import com.dalvovik.storage.menu.workshop.WorkArea;
import com.dalvovik.storage.menu.workshop.WorkshopMode;
import com.dalvovik.storage.util.DataSlots;
import com.dalvovik.storage.util.TerminalSyncManager;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1706;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_3803;
import net.minecraft.class_3914;
import net.minecraft.class_3971;
import net.minecraft.class_4862;

public class WorkshopTerminalMenu extends CraftingTerminalMenu {

	/** Mode id {@code MODE_BUTTON + ordinal} selects a mode (client -> server). */
	public static final int MODE_BUTTON = 100;
	/** Off-screen coordinate used to hide inactive mode slots (render + clicks). */
	private static final int HIDDEN = -10000;

	/** First upgrade slot index. */
	public static final int UPGRADE_START = 47;

	/** Button ids from here on are passed to the active area, offset by this value. */
	public static final int AREA_BUTTON = 1000;

	private final class_1263 upgrades;
	/** One area per mode, indexed by ordinal. Present modes all have one. */
	private final WorkArea[] areas = new WorkArea[WorkshopMode.VALUES.length];
	/** Which area (if any) owns a given slot. */
	private final Map<class_1735, WorkArea> areaOfSlot = new IdentityHashMap<>();
	private final List<class_1735> upgradeSlots = new ArrayList<>();

	private WorkshopMode mode = WorkshopMode.CRAFTING;
	private int offsetX, offsetY;

	/** Fired whenever the synced mode value arrives. */
	public Runnable onModeChange;

	public WorkshopTerminalMenu(int id, class_1661 inv, WorkshopTerminalBlockEntity te) {
		super(Content.workshopTerminalMenu.get(), id, inv, te);
		this.upgrades = te.getUpgrades();
		init();
	}

	/** Client-side stub. */
	public WorkshopTerminalMenu(int id, class_1661 inv) {
		super(Content.workshopTerminalMenu.get(), id, inv);
		this.upgrades = new class_1277(WorkshopMode.UPGRADES);
		init();
	}

	private void init() {
		for (int slot = 0; slot < WorkshopMode.UPGRADES; slot++)
			upgradeSlots.add(method_7621(new UpgradeSlot(upgrades, WorkshopMode.ofUpgradeSlot(slot),
					173, 111 + 18 * slot)));

		method_17362(DataSlots.create(v -> {
			// An out-of-range value leaves the mode unchanged, but layout and the listener still
			// run.
			if (v >= 0 && v < WorkshopMode.VALUES.length) mode = WorkshopMode.VALUES[v];
			layout();
			if (onModeChange != null) onModeChange.run();
		}, () -> mode.ordinal()));

		class_1657 p = pinv.field_7546;
		// Server side: the vanilla menus are bound to the terminal's block; the client
		// gets the null context.
		class_3914 access = te != null
				? class_3914.method_17392(te.method_10997(), te.method_11016())
				: class_3914.field_17304;
		// Server side: a context that resolves at the player's own position.
		class_3914 atPlayer = te == null ? class_3914.field_17304 : new class_3914() {
			@Override public <T> Optional<T> method_17395(BiFunction<class_1937, class_2338, T> g) {
				return Optional.ofNullable(g.apply(p.method_37908(), p.method_24515()));
			}
		};

		// On the client there is no block, so the vanilla menus are built without a context.
		addArea(new AnvilArea(te != null ? new class_1706(0, pinv, access) : new class_1706(0, pinv)));
		addArea(new SmithingArea(te != null ? new class_4862(0, pinv, access) : new class_4862(0, pinv)));
		addArea(new StonecutterArea(new class_3971(0, pinv, access)));
		addArea(new GrindstoneArea(new class_3803(0, pinv, atPlayer)));
		EnchantingArea enchanting = new EnchantingArea(pinv, access,
				te != null ? workshop().getBookshelves() : new class_1277(1));
		// On the server, enchanting draws its XP from the terminal's fluid network.
		if (te != null) enchanting.setXpSource(new EnchantingArea.XpSource() {
			private FluidNetwork net() {
				return WorkshopTerminalMenu.this.te.fluids
						.network(WorkshopTerminalMenu.this.te.method_10997(), WorkshopTerminalMenu.this.te.getAttachedPos());
			}

			@Override public long points() {
				FluidNetwork n = net();
				// Without a network, the XP source reports no points and gives none.
				return n == null ? 0 : XpTransfer.storedPoints(n);
			}

			@Override public long take(long amount, boolean simulate) {
				FluidNetwork n = net();
				return n == null ? 0 : XpTransfer.takePoints(n, amount, simulate);
			}
		});
		addArea(enchanting);

		// The player's ender chest as 27 plain slots.
		List<class_1735> ender = new ArrayList<>();
		for (int row = 0; row < 3; row++)
			for (int col = 0; col < 9; col++)
				ender.add(new class_1735(p.method_7274(), col + row * 9,
						8 + 18 * col,
						112 + 18 * row));
		addArea(new WorkArea(WorkshopMode.ENDER_CHEST, ender));

		layout();
	}

	private void addArea(WorkArea area) {
		areas[area.mode.ordinal()] = area;
		for (class_1735 slot : area.slots) {
			areaOfSlot.put(slot, area);
			method_7621(slot);
		}
		area.addDataSlots(this::method_17362);
	}

	public WorkArea getArea(WorkshopMode mode) { return areas[mode.ordinal()]; }

	private WorkshopTerminalBlockEntity workshop() { return (WorkshopTerminalBlockEntity) te; }

	public WorkshopMode getMode() { return mode; }

	/** Crafting is base; every other mode needs its upgrade installed. */
	public boolean isInstalled(WorkshopMode m) {
		return m == WorkshopMode.CRAFTING || m.isUpgrade(upgrades.method_5438(m.upgradeSlot()));
	}

	public List<WorkshopMode> getAvailableModes() {
		List<WorkshopMode> modes = new ArrayList<>();
		for (WorkshopMode m : WorkshopMode.VALUES) if (isInstalled(m)) modes.add(m);
		return modes;
	}

	public List<class_1735> getUpgradeSlots() { return upgradeSlots; }

	/** Switch modes, evicting the leaving mode's items into the network. */
	public void setMode(WorkshopMode newMode) {
		if (newMode == mode || !isInstalled(newMode)) return;
		// Items leave the old area before the mode changes; layout() then hides its now empty
		// slots.
		returnItems(areas[mode.ordinal()]);
		mode = newMode;
		layout();
	}

	@Override
	public boolean method_7604(class_1657 playerIn, int id) {
		if (id >= MODE_BUTTON && id < MODE_BUTTON + WorkshopMode.VALUES.length) {
			// The client only reports true here; the new mode reaches it through the synced data
			// slot.
			if (te != null) setMode(WorkshopMode.VALUES[id - MODE_BUTTON]);
			return true;
		}
		// Ids from 1000 on never reach the base class. For example, 1003 becomes button 3 of the
		// active area.
		if (id >= AREA_BUTTON) {
			// Area buttons go to the active mode's area, on the server only.
			WorkArea area = areas[mode.ordinal()];
			return te != null && area != null && area.clickButton(playerIn, id - AREA_BUTTON);
		}
		return super.method_7604(playerIn, id);
	}

	@Override
	public void method_7623() {
		// If the active mode's upgrade is removed, this falls back to crafting, which also returns
		// the leaving area's items.
		if (te != null && !isInstalled(mode)) setMode(WorkshopMode.CRAFTING);
		super.method_7623();
	}

	protected boolean isShown(class_1735 slot) {
		// Indices below 10 belong to the crafting grid, which shows only in crafting mode.
		if (slot.field_7874 < GRID_END) return mode == WorkshopMode.CRAFTING;
		WorkArea area = areaOfSlot.get(slot);
		// Slots that no area owns, such as the upgrade slots, are always shown.
		return area == null || area.mode == mode;
	}

	/**
	 * Pushes the items of the area's returnable slots back into the network; whatever
	 * the network doesn't take goes to the player.
	 */
	private void returnItems(WorkArea area) {
		if (area == null || te == null) return;
		for (class_1735 slot : area.slots) {
			if (!area.returnsItems(slot) || !slot.method_7681()) continue;
			class_1799 stack = slot.method_7677();
			// The slot is cleared before the push, so the stack sits in only one place. Whatever
			// the network hands back goes to the player.
			slot.method_7673(class_1799.field_8037);
			pinv.field_7546.method_31548().method_7398(te.pushStack(stack));
		}
	}

	/** Message key carrying the anvil's new item name. */
	public static final String ANVIL_NAME = "anvil_name";

	@Override
	public void receive(class_2487 data) {
		super.receive(data);
		// The name is applied only on the server, for a non-spectator who can still use the menu,
		// while the anvil mode is active.
		if (data.method_10545(ANVIL_NAME) && te != null && !pinv.field_7546.method_7325()
				&& method_7597(pinv.field_7546) && mode == WorkshopMode.ANVIL)
			((AnvilArea) areas[WorkshopMode.ANVIL.ordinal()]).getMenu().method_7625(data.method_10558(ANVIL_NAME));
	}

	@Override
	public void method_7595(class_1657 playerIn) {
		super.method_7595(playerIn);
		// On close, every area returns its items, not just the active one.
		for (WorkArea area : areas) returnItems(area);
	}

	@Override
	public void method_7593(int slotId, int button, class_1713 type, class_1657 player) {
		// Clicks on slots of inactive modes are ignored.
		if (slotId >= 0 && slotId < this.field_7761.size() && !isShown(this.field_7761.get(slotId))) return;
		super.method_7593(slotId, button, type, player);
	}

	private boolean isResult(class_1735 slot) {
		WorkArea area = areaOfSlot.get(slot);
		return area != null && area.isResult(slot);
	}

	@Override
	public class_1799 method_7601(class_1657 playerIn, int index) {
		// Shift-clicking a result slot takes the whole result.
		if (index >= 0 && index < this.field_7761.size() && isResult(this.field_7761.get(index)))
			return quickTakeResult(playerIn, this.field_7761.get(index));
		// In ender chest mode, shift clicks move between the ender chest and the player inventory.
		if (mode == WorkshopMode.ENDER_CHEST && index >= 0 && index < this.field_7761.size())
			return quickMoveEnder(playerIn, this.field_7761.get(index));
		return super.method_7601(playerIn, index);
	}

	private class_1799 quickMoveEnder(class_1657 playerIn, class_1735 slot) {
		WorkArea area = areas[WorkshopMode.ENDER_CHEST.ordinal()];
		if (!slot.method_7681()) return class_1799.field_8037;
		boolean own = areaOfSlot.get(slot) == area;

		// Player inventory slots run from playerSlotsStart + 1 up to but not including pullEnd().
		if (!own && slot.field_7874 > playerSlotsStart && slot.field_7874 < pullEnd()) {
			class_1799 st = slot.method_7677();
			method_7616(st, area.slots.get(0).field_7874, area.slots.get(0).field_7874 + area.slots.size(), false);
			if (st.method_7960()) slot.method_7673(class_1799.field_8037); else slot.method_7668();
		}
		// The base quick move runs in both directions. For a player slot it handles what the ender
		// chest did not take, and for an ender slot whatever it leaves goes to the player
		// inventory.
		super.method_7601(playerIn, slot.field_7874);
		if (own && slot.method_7681()) {
			class_1799 st = slot.method_7677();
			method_7616(st, playerSlotsStart + 1, pullEnd(), true);
			if (st.method_7960()) slot.method_7673(class_1799.field_8037); else slot.method_7668();
		}
		// Returning empty ends the shift click after this single pass.
		return class_1799.field_8037;
	}

	/** Moves the whole result into the player inventory, only if all of it fits. */
	private class_1799 quickTakeResult(class_1657 player, class_1735 slot) {
		class_1799 stack = slot.method_7677();
		if (stack.method_7960() || !fitsInInventory(stack)) return class_1799.field_8037;
		class_1799 moved = stack.method_7972();
		// fitsInInventory has already checked this same range, so the whole result moves.
		method_7616(stack, 10, 46, true);
		slot.method_7670(stack, moved);
		slot.method_53512(class_1799.field_8037);
		slot.method_7667(player, moved);
		return moved;
	}

	private boolean fitsInInventory(class_1799 stack) {
		int space = 0;
		for (int i = 10; i < 46; i++) {
			class_1799 slot = this.field_7761.get(i).method_7677();
			// An empty slot counts a full stack of the result, and a matching slot counts its
			// remaining room. For a result of 40 with max 64, one matching slot holding 30 adds
			// 34, which is not enough on its own.
			if (slot.method_7960()) space += stack.method_7914();
			else if (class_1799.method_31577(slot, stack)) space += Math.max(0, slot.method_7914() - slot.method_7947());
		}
		return space >= stack.method_7947();
	}

	/** Result slots are excluded from stack collecting. */
	@Override
	public boolean method_7613(class_1799 stack, class_1735 slotIn) {
		return !isResult(slotIn) && super.method_7613(stack, slotIn);
	}

	@Override
	public void onInteract(StoredItemStack clicked, TerminalSyncManager.SlotAction action, boolean modified) {
		// Shift-pulling an item the active area accepts fills it straight into the area.
		WorkArea area = areas[mode.ordinal()];
		if (action == TerminalSyncManager.SlotAction.SHIFT_PULL && area != null && clicked != null
				&& area.canFill(clicked.getStack(), pinv.field_7546.method_37908())) {
			// At most one maximum stack is pulled from the network.
			StoredItemStack pulled = te.pullStack(clicked, clicked.getMaxStackSize());
			// If nothing could be pulled, the interaction ends without falling back to the base
			// behaviour.
			if (pulled == null) return;
			class_1799 st = pulled.getActualStack();
			int before = st.method_7947();
			area.fill(st);
			// If the area took nothing, move the stack into the player inventory instead.
			if (st.method_7947() == before) method_7616(st, playerSlotsStart + 1, pullEnd(), true);
			// Whatever is still left, whether from the area or the inventory, goes back to the
			// network or is dropped.
			te.pushOrDrop(st);
			pinv.field_7546.method_31548().method_5431();
			return;
		}
		super.onInteract(clicked, action, modified);
	}

	@Override
	public void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
		// The offset is stored before layout() runs, since layout adds it to every moved slot.
		super.setOffset(x, y);
		layout();
	}

	private void layout() {
		for (StorageTerminalMenu.SlotData data : slotData) {
			class_1735 s = data.slot();
			// Slots 10 to 46 keep the position the base class gave them; only the crafting grid
			// and the area slots are moved or hidden here.
			if (s.field_7874 >= GRID_END && s.field_7874 < UPGRADE_START) continue;
			// Hiding changes only x; y still follows the offset, so showing a slot again needs
			// only a new x.
			s.field_7873 = isShown(s) ? data.x() + offsetX : HIDDEN;
			s.field_7872 = data.y() + offsetY;
		}
	}
}
