package com.dalvovik.storage.block.entity;

import java.util.Optional;

import com.dalvovik.storage.inventory.StoredItemStack;

import net.minecraft.class_2338;
import net.minecraft.class_7225;
import net.minecraft.class_2487;
import net.minecraft.class_1262;
import net.minecraft.class_1277;
import net.minecraft.class_1661;
import net.minecraft.class_1657;
import net.minecraft.class_1731;
import net.minecraft.class_1799;
import net.minecraft.class_9694;
import net.minecraft.class_3955;
import net.minecraft.class_8786;
import net.minecraft.class_3956;
import net.minecraft.class_2591;
import net.minecraft.class_2680;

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

	private final class_1277 craftingGrid = new class_1277(9);
	private final class_1731 craftResult = new class_1731();

	public CraftingTerminalBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state) {
		super(type, pos, state);
		craftingGrid.method_5489(c -> {
			updateResult();
			method_5431();
		});
	}

	public class_1277 getCraftingGrid() {
		return craftingGrid;
	}

	public class_1731 getCraftResult() {
		return craftResult;
	}

	private class_9694 input() {
		return class_9694.method_59986(3, 3, craftingGrid.method_54454());
	}

	private Optional<class_8786<class_3955>> recipe(class_9694 input) {
		return field_11863 == null ? Optional.empty() : field_11863.method_8433().method_8132(class_3956.field_17545, input, field_11863);
	}

	/** The result slot shows what the grid's recipe makes, or nothing. */
	public void updateResult() {
		if (field_11863 == null || field_11863.method_8608()) return;
		class_9694 input = input();
		craftResult.method_5447(0, recipe(input).map(r -> r.comp_1933().method_8116(input, field_11863.method_30349())).orElse(class_1799.field_8037));
	}

	/** The player took the result: one of each ingredient is used, and emptied places are refilled. */
	public void craft(class_1657 player) {
		if (recipe(input()).isEmpty()) return;
		for (int i = 0; i < craftingGrid.method_5439(); i++) {
			class_1799 in = craftingGrid.method_5438(i);
			if (in.method_7960()) continue;
			class_1799 used = in.method_46651(1);
			in.method_7934(1);
			if (in.method_7960()) craftingGrid.method_54454().set(i, refill(used, player));
		}
		// One change for the whole craft, so the result is worked out once.
		craftingGrid.method_5431();
	}

	/** One of the used item, from the network first, then (when allowed) the player's inventory. */
	private class_1799 refill(class_1799 used, class_1657 player) {
		StoredItemStack pulled = pullStack(new StoredItemStack(used, 1), 1);
		if (pulled != null) return pulled.getActualStack();
		if ((getSorting() & PULL_FROM_INV) != 0) {
			class_1661 inv = player.method_31548();
			for (int i = 0; i < inv.field_7547.size(); i++) {
				if (class_1799.method_31577(inv.field_7547.get(i), used)) return inv.method_5434(i, 1);
			}
		}
		return class_1799.field_8037;
	}

	/** Puts the grid into the network; what it doesn't take goes to the player. */
	public void clear(class_1657 player) {
		for (int i = 0; i < craftingGrid.method_5439(); i++) {
			class_1799 left = pushStack(craftingGrid.method_5441(i));
			if (!left.method_7960()) player.method_31548().method_7398(left);
		}
		craftingGrid.method_5431();
	}

	@Override
	protected void method_11007(class_2487 compound, class_7225.class_7874 registries) {
		super.method_11007(compound, registries);
		compound.method_10566("CraftingGrid", class_1262.method_5426(new class_2487(), craftingGrid.method_54454(), registries));
	}

	@Override
	protected void method_11014(class_2487 compound, class_7225.class_7874 registries) {
		super.method_11014(compound, registries);
		craftingGrid.method_54454().clear();
		class_1262.method_5429(compound.method_10562("CraftingGrid"), craftingGrid.method_54454(), registries);
	}
}
