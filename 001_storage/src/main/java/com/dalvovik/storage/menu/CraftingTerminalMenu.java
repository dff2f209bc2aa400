/*
 * Extends the storage terminal menu with a 3x3 crafting grid and a result slot. On the server both
 * containers belong to the block entity, so their contents stay on the block; on the client they
 * are fresh containers that slot sync fills. Taking the result, shift-clicking it and button 0 all
 * need the block entity, so on the client, where te is null, they do nothing. The recipe-book
 * overrides describe the grid as a 3x3 crafting grid whose result is slot 0.
 */
package com.dalvovik.storage.menu;

import com.dalvovik.storage.block.entity.CraftingTerminalBlockEntity;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.RecipeBookType;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * The crafting terminal's menu: the storage terminal's, with the block's crafting grid. Slots:
 * the result 0, the grid 1 to 9, the player's inventory 10 to 45 and the offhand 46. Button 0
 * clears the grid into the network.
 */
public class CraftingTerminalMenu extends StorageTerminalMenu {
	/**
	 * GRID_END is exclusive: the grid is 1 to 9, and getSize reports 10, the result plus the grid.
	 */
	public static final int RESULT = 0, GRID_START = 1, GRID_END = 10;

	protected final Container craftingGrid;
	protected final ResultContainer craftResult;

	public CraftingTerminalMenu(MenuType<?> type, int id, Inventory inv, CraftingTerminalBlockEntity te) {
		// The server constructor shares the block's own grid and result containers, so items put
		// in stay on the block after the menu closes.
		super(type, id, inv, te);
		craftingGrid = te.getCraftingGrid();
		craftResult = te.getCraftResult();
		addCraftingSlots(inv);
	}

	/** Client side: the grid's contents come from the server. */
	public CraftingTerminalMenu(MenuType<?> type, int id, Inventory inv) {
		// Nine slots to match the server's grid, so slot sync lines up index by index.
		super(type, id, inv);
		craftingGrid = new SimpleContainer(9);
		craftResult = new ResultContainer();
		addCraftingSlots(inv);
	}

	private void addCraftingSlots(Inventory inv) {
		// Slots are added in the order the constants assume: the result, then the nine grid slots,
		// then the player's.
		addSlot(new Slot(craftResult, 0, 124, 147) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				return false;
			}

			@Override
			public void onTake(Player player, ItemStack stack) {
				// Only the server, where te is set, runs the block's craft step, and it does so
				// before the usual take handling.
				if (te != null) craftingTerminal().craft(player);
				super.onTake(player, stack);
			}
		});
		// Row-major 3x3 at 18 px spacing: i = 4 gives x = 30 + 18 = 48 and y = 129 + 18 = 147, the
		// centre cell.
		for (int i = 0; i < 9; i++) addSlot(new Slot(craftingGrid, i, 30 + i % 3 * 18, 129 + i / 3 * 18));
		addPlayerSlots(inv, 8, 192);
	}

	protected CraftingTerminalBlockEntity craftingTerminal() {
		return (CraftingTerminalBlockEntity) te;
	}

	@Override
	public boolean clickMenuButton(Player player, int id) {
		// Only button 0 is handled, and only with a block entity, so the client answers false.
		if (id == 0 && te != null) {
			craftingTerminal().clear(player);
			return true;
		}
		return false;
	}

	/** Shift-click in the grid puts the stack into the network; on the result it crafts once into the inventory. */
	@Override
	protected ItemStack shiftClickItems(Player player, int index) {
		// Player slots (index 10 and up) are not handled here and give EMPTY.
		if (te == null || index >= GRID_END) return ItemStack.EMPTY;
		Slot slot = slots.get(index);
		if (!slot.hasItem()) return ItemStack.EMPTY;
		ItemStack stack = slot.getItem().copy();
		if (index == RESULT) {
			// The copy moves into the slots from playerSlotsStart + 1 up to pullEnd(), filling
			// from the end. If nothing fits, it returns before crafting, so no ingredients are
			// used.
			if (!moveItemStackTo(stack, playerSlotsStart + 1, pullEnd(), true)) return ItemStack.EMPTY;
			slot.onTake(player, slot.getItem());
			// What moveItemStackTo left in the copy goes back through placeItemBackInInventory.
			if (!stack.isEmpty()) player.getInventory().placeItemBackInInventory(stack);
		} else {
			// The slot keeps whatever pushStack hands back, so items the network didn't take stay
			// in the grid.
			slot.set(te.pushStack(stack));
		}
		return ItemStack.EMPTY;
	}

	@Override
	public void clearCraftingContent() {
		if (te != null) craftingTerminal().getCraftingGrid().clearContent();
	}

	@Override
	public boolean recipeMatches(RecipeHolder<CraftingRecipe> recipe) {
		// Casts the grid to SimpleContainer, which both constructors' grids must be. Matching uses
		// the 3x3 input and the player's level.
		return recipe.value().matches(CraftingInput.of(3, 3, ((SimpleContainer) craftingGrid).getItems()), pinv.player.level());
	}

	@Override
	public int getResultSlotIndex() {
		return RESULT;
	}

	@Override
	public int getGridWidth() {
		return 3;
	}

	@Override
	public int getGridHeight() {
		return 3;
	}

	@Override
	public int getSize() {
		return GRID_END;
	}

	@Override
	public RecipeBookType getRecipeBookType() {
		return RecipeBookType.CRAFTING;
	}

	@Override
	public boolean shouldMoveToInventory(int slot) {
		// The result slot is excluded; every grid slot counts.
		return slot != RESULT;
	}
}
