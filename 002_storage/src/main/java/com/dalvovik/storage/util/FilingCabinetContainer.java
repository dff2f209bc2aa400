/*
 * Wraps a fixed-size inventory so that a filing cabinet holds one item per slot and only one kind
 * of item overall. The kind lives in a separate field that the clear, remove, set and load paths
 * keep in step with the contents: it is set from stored stacks and reset to null once the
 * inventory is empty. Callers are expected to run the placement check before setting a stack,
 * since setting a slot does not reject a different item. Change notifications go to the supplied
 * callback, and player access is decided by the supplied predicate.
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
 * Inventory of a filing cabinet. Two rules, enforced in {@code canPlaceItem}:
 * <ul>
 *   <li>one item per slot;</li>
 *   <li>one <i>kind</i> of item across the whole cabinet, set by the first item stored.</li>
 * </ul>
 */
public class FilingCabinetContainer implements class_1263 {
    private static final Logger LOGGER = LogManager.getLogger("obscuras_storage");

    private class_1277 inv;
    /**
     * The single item kind allowed in the cabinet; null means the cabinet is empty and any
     * storable item may set the kind.
     */
    private class_1792 item;
    private Runnable onChange;
    private Predicate<class_1657> isValidFor;

    public FilingCabinetContainer(int size, Runnable onChange, Predicate<class_1657> isValidFor) {
        inv = new class_1277(size);
        this.onChange = onChange;
        this.isValidFor = isValidFor;
    }

    @Override
    public void method_5448() {
        inv.method_5448();
        this.item = null;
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
        // Once the last stack leaves, the kind is cleared so that a different storable item can
        // start a new kind.
        class_1799 is = inv.method_5434(slot, amount);
        if (inv.method_5442())
            this.item = null;
        return is;
    }

    @Override
    public class_1799 method_5441(int slot) {
        class_1799 is = inv.method_5441(slot);
        if (inv.method_5442())
            this.item = null;
        return is;
    }

    /**
     * A non-empty stack makes its item the cabinet's kind without comparing it to the current
     * kind, so the placement check must come first.
     */
    @Override
    public void method_5447(int slot, class_1799 stack) {
        inv.method_5447(slot, stack);
        if (!stack.method_7960())
            this.item = stack.method_7909();
        else if (inv.method_5442())
            this.item = null;
    }

    @Override
    public boolean method_5443(class_1657 player) {
        return isValidFor.test(player);
    }

    @Override
    public boolean method_5437(int slot, class_1799 stack) {
        if (!canStore(stack))
            return false;
        // With a kind already set, only that exact item passes; for example, once one kind is
        // stored, a different unstackable item is refused.
        if (item != null)
            return stack.method_7909() == item;
        return true;
    }

    /**
     * Only unstackable items that may go inside container items, and that lack the
     * checked data component, can be stored.
     */
    public static boolean canStore(class_1799 stack) {
        // A max stack size of 1 keeps this to unstackable items, which matches the
        // one-item-per-slot limit below.
        return stack.method_7914() == 1
                && stack.method_7909().method_31568()
                && !stack.method_57826(class_9334.field_49650);
    }

    @Override
    public int method_5444() {
        return 1;
    }

    @Override
    public void method_5431() {
        if (onChange != null)
            onChange.run();
    }

    public class_2499 createTag(class_7225.class_7874 reg) {
        return inv.method_7660(reg);
    }

    public void fromTag(class_2499 list, class_7225.class_7874 reg) {
        inv.method_7659(list, reg);
        // The kind is rebuilt from the first non-empty slot, because the loaded list replaces
        // whatever the field held before.
        this.item = null;
        for (int i = 0; i < inv.method_5439(); ++i) {
            class_1799 is = inv.method_5438(i);
            if (!is.method_7960()) {
                this.item = is.method_7909();
                break;
            }
        }
    }

    /**
     * Reads the legacy {@code Items} list (byte {@code Slot}) or {@code Items2} list (int
     * {@code Slot}). Stacks whose slot is out of range or already taken are moved into the
     * first free slots; any that still don't fit are logged and dropped.
     */
    public void fromLegacyTag(class_2487 tag, class_7225.class_7874 reg) {
        int size = inv.method_5439();
        class_2371<class_1799> list = class_2371.method_10213(size, class_1799.field_8037);
        List<class_1799> overflow = new ArrayList<>();
        boolean intSlots = tag.method_10573("Items2", 9);
        class_2499 stacks = tag.method_10554(intSlots ? "Items2" : "Items", 10);
        for (int i = 0; i < stacks.size(); ++i) {
            class_2487 st = stacks.method_10602(i);
            class_1799 stack = LegacyData.parseItemStack(reg, st);
            if (stack.method_7960())
                continue;
            // A byte slot is masked to read as unsigned, so a stored byte of -1 becomes slot 255
            // rather than a negative index.
            int slot = intSlots ? st.method_10550("Slot") : st.method_10571("Slot") & 0xFF;
            if (slot < 0 || slot >= size || !list.get(slot).method_7960())
                overflow.add(stack);
            else
                list.set(slot, stack);
        }
        // The free-slot pointer only moves forward, because a slot filled from the overflow stays
        // filled for the later stacks.
        int free = 0;
        for (class_1799 stack : overflow) {
            while (free < size && !list.get(free).method_7960())
                free++;
            if (free >= size) {
                LOGGER.error("Filing Cabinet: no free slot for {}", stack);
                continue;
            }
            list.set(free, stack);
        }
        // The wrapped inventory is cleared and refilled slot by slot, and the kind is taken from
        // the first non-empty stack because these writes bypass this class's own setter.
        inv.method_5448();
        this.item = null;
        for (int i = 0; i < size; ++i) {
            class_1799 is = list.get(i);
            inv.method_5447(i, is);
            if (item == null && !is.method_7960())
                item = is.method_7909();
        }
    }

    public class_2371<class_1799> getItems() {
        return inv.method_54454();
    }
}
