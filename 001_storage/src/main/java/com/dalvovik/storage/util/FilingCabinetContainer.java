/*
 * Wraps a fixed-size simple inventory for single-kind storage of items that stack to 1, tracking
 * the stored kind in the item field. The field is set whenever a non-empty stack is placed and
 * cleared once the inventory becomes empty through removal, clearing or loading; method_5437
 * compares incoming stacks against it. Changes are reported through the onChange callback from
 * method_5431, and access checks go through the isValidFor predicate. fromTag and fromLegacyTag
 * rebuild the contents and recompute the kind from the first non-empty slot.
 */
package com.dalvovik.storage.util;

import com.dalvovik.storage.migration.LegacyData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_7225;
import net.minecraft.class_9334;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Container holding a single kind of item that stacks to 1.
 * Wraps a {@link class_1277}.
 */
public class FilingCabinetContainer implements class_1263 {
	private final static Logger LOGGER = LogManager.getLogger("simple_storage_remastered");

	private class_1277 inv;
	/**
	 * Kind of item held, or null while the inventory is empty.
	 */
	private class_1792 item;
	private Runnable onChange;
	private Predicate<class_1657> isValidFor;

	public FilingCabinetContainer(int size, Runnable onChange, Predicate<class_1657> isValidFor) {
		this.inv = new class_1277(size);
		this.onChange = onChange;
		this.isValidFor = isValidFor;
	}

	@Override
	public void method_5448() {
		inv.method_5448();
		item = null;
	}

	@Override
	public int method_5439() {
		return inv.method_5439();
	}

	@Override
	public boolean method_5442() {
		return inv.method_5442();
	}

	@Override
	public class_1799 method_5438(int slot) {
		return inv.method_5438(slot);
	}

	@Override
	public class_1799 method_5434(int slot, int amount) {
		class_1799 is = inv.method_5434(slot, amount);

		// The kind is forgotten only once the last item leaves, so a partly emptied cabinet still
		// rejects other kinds.
		if (inv.method_5442()) {
			item = null;
		}

		return is;
	}

	@Override
	public class_1799 method_5441(int slot) {
		class_1799 is = inv.method_5441(slot);

		if (inv.method_5442()) {
			item = null;
		}

		return is;
	}

	@Override
	public void method_5447(int slot, class_1799 stack) {
		inv.method_5447(slot, stack);

		// Placing an empty stack leaves the kind unchanged unless the whole inventory is now
		// empty.
		if (!stack.method_7960()) {
			this.item = stack.method_7909();
		} else if (inv.method_5442()) {
			item = null; // if the cabinet went empty
		}
	}

	@Override
	public boolean method_5443(class_1657 player) {
		return isValidFor.test(player);
	}

	@Override
	public boolean method_5437(int slot, class_1799 stack) {
		if (!canStore(stack)) {
			return false;
		}

		// An empty cabinet accepts any storable item; after that only the same item, compared by
		// item and not by components.
		if (item != null) {
			return stack.method_7909() == item;
		}

		return true;
	}

	/**
	 * A stack qualifies only when its max stack size is exactly 1, its item passes method_31568,
	 * and it lacks the field_49650 component.
	 */
	public static boolean canStore(class_1799 stack) {
		// stackable to just 1

		if (stack.method_7914() != 1) {
			return false;
		} else if (!stack.method_7909().method_31568()) {

			return false;
		} else if (stack.method_57826(class_9334.field_49650)) {

			return false;
		}

		return true;
	}

	// all slots stack to 1

	@Override
	public int method_5444() {
		return 1;
	}

	@Override
	public void method_5431() {
		if (onChange != null) {
			onChange.run();
		}
	}

	public class_2499 createTag(class_7225.class_7874 reg) {
		return inv.method_7660(reg);
	}

	public void fromTag(class_2499 list, class_7225.class_7874 reg) {
		inv.method_7659(list, reg);

		// Reset first so an all-empty list leaves the cabinet open to any kind.
		item = null;

		for (int i = 0; i < inv.method_5439(); ++i) {
			class_1799 is = inv.method_5438(i);
			
			if (!is.method_7960()) {
				item = is.method_7909();
				break;
			}
		}
	}

	public void fromLegacyTag(class_2487 tag, class_7225.class_7874 reg) {
		// Legacy item list: each stack goes to its saved slot, or to the first
		// free slot when that one is taken or out of range.

		int size = inv.method_5439();
		class_2371<class_1799> list = class_2371.method_10213(size, class_1799.field_8037);
		List<class_1799> overflow = new ArrayList<>();
		// Items2 is used when present as a list tag (type 9), otherwise Items; entries are read as
		// compounds (type 10).
		boolean intSlots = tag.method_10573("Items2", 9);// Items2 stores int slots
		class_2499 stacks = tag.method_10554(intSlots ? "Items2" : "Items", 10);

		for (int i = 0; i < stacks.size(); i++) {
			class_2487 st = stacks.method_10602(i);
			class_1799 stack = LegacyData.parseItemStack(reg, st);

			if (stack.method_7960()) {
				continue;// unparsable entries are skipped
			}

			// A byte slot saved as -1 reads as 255, which lies outside a smaller cabinet and goes
			// to overflow.
			int slot = intSlots ? st.method_10550("Slot") : (st.method_10571("Slot") & 0xFF);// byte slots are read unsigned

			if (slot >= 0 && slot < size && list.get(slot).method_7960()) {
				list.set(slot, stack);
			} else {
				overflow.add(stack);// taken or out-of-range slot
			}
		}

		// free only moves forward because filled slots never empty here; with size 3, slot 0 taken
		// and two overflow stacks, they land in slots 1 and 2.
		int free = 0;

		for (class_1799 stack : overflow) {
			while (free < size && !list.get(free).method_7960()) {
				free++;
			}

			if (free >= size) {
				// A stack with no free slot is logged and left out.
				LOGGER.error("Filing Cabinet: no free slot for {}", stack);
				continue;
			}

			list.set(free, stack);
		}

		// Cleared before writing so no stale contents survive, and the kind becomes that of the
		// first non-empty slot.
		inv.method_5448();
		item = null;

		for (int i = 0; i < size; i++) {
			class_1799 is = list.get(i);
			inv.method_5447(i, is);

			if (item == null && !is.method_7960()) {
				item = is.method_7909();
			}
		}
	}

	public class_2371<class_1799> getItems() {
		return inv.method_54454();
	}
}
