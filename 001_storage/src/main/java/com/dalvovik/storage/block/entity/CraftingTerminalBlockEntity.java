package com.dalvovik.storage.block.entity;

import java.util.Optional;

import com.dalvovik.storage.inventory.StoredItemStack;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A storage terminal with a 3x3 crafting grid kept in the block. The grid is saved with the
 * terminal, and its result follows the grid's recipe. Taking the result uses one of each
 * ingredient and refills each emptied place with the same item from the network or, with the pull
 * bit of the terminal data set, from the crafting player's inventory. Clearing puts the grid into
 * the network.
 */
public class CraftingTerminalBlockEntity extends StorageTerminalBlockEntity {
	/** The terminal data bit that lets a refill take from the player's inventory. */
	public static final int PULL_FROM_INV = 1 << 8;

	private final SimpleContainer craftingGrid = new SimpleContainer(9);
	private final ResultContainer craftResult = new ResultContainer();

	public CraftingTerminalBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
		craftingGrid.addListener(c -> {
			updateResult();
			setChanged();
		});
	}

	public SimpleContainer getCraftingGrid() {
		return craftingGrid;
	}

	public ResultContainer getCraftResult() {
		return craftResult;
	}

	private CraftingInput input() {
		return CraftingInput.of(3, 3, craftingGrid.getItems());
	}

	private Optional<RecipeHolder<CraftingRecipe>> recipe(CraftingInput input) {
		return level == null ? Optional.empty() : level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level);
	}

	/** The result slot shows what the grid's recipe makes, or nothing. */
	public void updateResult() {
		if (level == null || level.isClientSide()) return;
		CraftingInput input = input();
		craftResult.setItem(0, recipe(input).map(r -> r.value().assemble(input, level.registryAccess())).orElse(ItemStack.EMPTY));
	}

	/** The player took the result: one of each ingredient is used, and emptied places are refilled. */
	public void craft(Player player) {
		if (recipe(input()).isEmpty()) return;
		for (int i = 0; i < craftingGrid.getContainerSize(); i++) {
			ItemStack in = craftingGrid.getItem(i);
			if (in.isEmpty()) continue;
			ItemStack used = in.copyWithCount(1);
			in.shrink(1);
			if (in.isEmpty()) craftingGrid.getItems().set(i, refill(used, player));
		}
		// One change for the whole craft, so the result is worked out once.
		craftingGrid.setChanged();
	}

	/** One of the used item, from the network first, then (when allowed) the player's inventory. */
	private ItemStack refill(ItemStack used, Player player) {
		StoredItemStack pulled = pullStack(new StoredItemStack(used, 1), 1);
		if (pulled != null) return pulled.getActualStack();
		if ((getSorting() & PULL_FROM_INV) != 0) {
			Inventory inv = player.getInventory();
			for (int i = 0; i < inv.items.size(); i++) {
				if (ItemStack.isSameItemSameComponents(inv.items.get(i), used)) return inv.removeItem(i, 1);
			}
		}
		return ItemStack.EMPTY;
	}

	/** Puts the grid into the network; what it doesn't take goes to the player. */
	public void clear(Player player) {
		for (int i = 0; i < craftingGrid.getContainerSize(); i++) {
			ItemStack left = pushStack(craftingGrid.removeItemNoUpdate(i));
			if (!left.isEmpty()) player.getInventory().placeItemBackInInventory(left);
		}
		craftingGrid.setChanged();
	}

	@Override
	protected void saveAdditional(CompoundTag compound, HolderLookup.Provider registries) {
		super.saveAdditional(compound, registries);
		compound.put("CraftingGrid", ContainerHelper.saveAllItems(new CompoundTag(), craftingGrid.getItems(), registries));
	}

	@Override
	protected void loadAdditional(CompoundTag compound, HolderLookup.Provider registries) {
		super.loadAdditional(compound, registries);
		craftingGrid.getItems().clear();
		ContainerHelper.loadAllItems(compound.getCompound("CraftingGrid"), craftingGrid.getItems(), registries);
	}
}
