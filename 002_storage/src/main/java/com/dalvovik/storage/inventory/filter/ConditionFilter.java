/*
 * Item filter that accepts a class_1799 when its traits satisfy the conditions stored in the
 * filter's ConditionFilterComponent. traitsOf builds a bitmask covering only the traits the active
 * conditions use, and conditions.matches decides against that mask. Fuel and smeltable traits
 * depend on world data, so updateState pulls cached item sets from FuelSnapshot and
 * SmeltableSnapshot. It bumps stateVersion only when either set instance changes. test reads
 * whichever sets the last updateState installed.
 */
package com.dalvovik.storage.inventory.filter;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.components.ConditionFilterComponent;
import com.dalvovik.storage.inventory.StoredItemStack;
import com.dalvovik.storage.platform.Platform;
import com.dalvovik.storage.util.BlockFaceReference;
import com.dalvovik.storage.util.FilterCondition;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_1863;
import net.minecraft.class_1937;
import net.minecraft.class_3861;
import net.minecraft.class_3956;
import net.minecraft.class_7923;
import net.minecraft.class_8786;
import net.minecraft.class_9276;
import net.minecraft.class_9288;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

public class ConditionFilter implements ItemFilter {

    private static final int FUEL_BIT = FilterCondition.FUEL.bit();
    private static final int SMELTABLE_BIT = FilterCondition.SMELTABLE.bit();

    private final class_1799 stack;
    private final BlockFaceReference ref;
    private final ConditionFilterComponent conditions;

    /**
     * Both sets start empty and stay empty while their bit is not in the active mask. They are
     * volatile so a test on another thread sees a replaced set.
     */
    private volatile Set<class_1792> fuelItems = Set.of();
    private volatile Set<class_1792> smeltableItems = Set.of();
    private volatile long stateVersion = ItemPredicate.nextStateVersion();

    public ConditionFilter(BlockFaceReference ref, class_1799 stack) {
        this.stack = stack;
        this.ref = ref;

        // A stack without the component falls back to ConditionFilterComponent.EMPTY.
        ConditionFilterComponent component = stack.method_57824(Content.conditionFilterComponent.get());
        this.conditions = component != null ? component : ConditionFilterComponent.EMPTY;
        // Fills the fuel and smeltable sets before the first test.
        updateState();
    }

    @Override
    public boolean configMatch(class_1799 stack) {
        // Matches by reference only, so an equal but distinct stack counts as a different
        // configuration.
        return stack == this.stack;
    }

    @Override
    public void updateState() {
        int active = conditions.activeMask();

        Set<class_1792> fuel = fuelItems;
        Set<class_1792> smeltable = smeltableItems;
        if ((active & FUEL_BIT) != 0) {
            fuel = FuelSnapshot.get();
        }
        // Without a BlockFaceReference there is no level, so the smeltable set keeps its previous
        // value.
        if ((active & SMELTABLE_BIT) != 0 && ref != null) {
            smeltable = SmeltableSnapshot.get(ref.level());
        }

        // Compares by reference. The snapshots return the same cached instance until their source
        // changes, so repeated calls leave stateVersion alone.
        if (fuel != fuelItems || smeltable != smeltableItems) {
            fuelItems = fuel;
            smeltableItems = smeltable;
            stateVersion = ItemPredicate.nextStateVersion();
        }
    }

    @Override
    public long stateVersion() {
        return stateVersion;
    }

    @Override
    public boolean test(StoredItemStack stack) {
        return test(stack.getStack());
    }

    @Override
    public boolean test(class_1799 stack) {
        // A filter with no conditions rejects everything.
        if (conditions.isEmpty()) {
            return false;
        }
        return conditions.matches(traitsOf(stack, conditions.activeMask(), fuelItems, smeltableItems));
    }

    /**
     * Tests only the traits present in wanted, so checks such as hasContents run only when some
     * condition uses them. Example: wanted = DAMAGED|FUEL, for a stack that is not damaged and
     * whose item is in fuel, gives FUEL_BIT alone.
     */
    public static int traitsOf(class_1799 stack, int wanted, Set<class_1792> fuel, Set<class_1792> smeltable) {
        int traits = 0;

        if ((wanted & FilterCondition.DAMAGED.bit()) != 0 && stack.method_7986()) {
            traits |= FilterCondition.DAMAGED.bit();
        }
        if ((wanted & FilterCondition.ENCHANTED.bit()) != 0 && isEnchanted(stack)) {
            traits |= FilterCondition.ENCHANTED.bit();
        }
        if ((wanted & FilterCondition.RENAMED.bit()) != 0 && stack.method_57826(class_9334.field_49631)) {
            traits |= FilterCondition.RENAMED.bit();
        }
        if ((wanted & FilterCondition.STACKABLE.bit()) != 0 && stack.method_7914() > 1) {
            traits |= FilterCondition.STACKABLE.bit();
        }
        if ((wanted & FilterCondition.FOOD.bit()) != 0 && stack.method_57826(class_9334.field_50075)) {
            traits |= FilterCondition.FOOD.bit();
        }
        if ((wanted & FUEL_BIT) != 0 && fuel.contains(stack.method_7909())) {
            traits |= FUEL_BIT;
        }
        if ((wanted & SMELTABLE_BIT) != 0 && smeltable.contains(stack.method_7909())) {
            traits |= SMELTABLE_BIT;
        }
        if ((wanted & FilterCondition.BLOCK.bit()) != 0 && stack.method_7909() instanceof class_1747) {
            traits |= FilterCondition.BLOCK.bit();
        }
        if ((wanted & FilterCondition.HAS_CONTENTS.bit()) != 0 && hasContents(stack)) {
            traits |= FilterCondition.HAS_CONTENTS.bit();
        }
        return traits;
    }

    private static boolean isEnchanted(class_1799 stack) {
        return !stack.method_57825(class_9334.field_49633, class_9304.field_49385).method_57543()
                || !stack.method_57825(class_9334.field_49643, class_9304.field_49385).method_57543();
    }

    /**
     * Returns true as soon as the first component lists any entry. Otherwise it falls back to the
     * second component, where an absent component counts as no contents.
     */
    private static boolean hasContents(class_1799 stack) {
        class_9288 contents = stack.method_57824(class_9334.field_49622);
        if (contents != null && contents.method_59712().findAny().isPresent()) {
            return true;
        }
        class_9276 bundle = stack.method_57824(class_9334.field_49650);
        return bundle != null && !bundle.method_57429();
    }

    // Cached set of fuel items, rebuilt whenever the platform's fuel source changes.
    private static final class FuelSnapshot {

        /**
         * A single volatile entry shared by every filter. On a concurrent miss, two threads may
         * both rebuild the set, and the last write stays.
         */
        private static volatile Entry cache;

        private record Entry(Object source, Set<class_1792> items) {
        }

        /**
         * Keyed by the identity of Platform.fuelSource(). On a miss, every item in
         * class_7923.field_41178 is probed through a new class_1799 built from it.
         */
        static Set<class_1792> get() {
            Object source = Platform.fuelSource();
            Entry entry = cache;
            if (entry != null && entry.source == source) {
                return entry.items;
            }

            Set<class_1792> set = new HashSet<>();
            for (class_1792 item : class_7923.field_41178) {
                if (Platform.isFuel(new class_1799(item))) {
                    set.add(item);
                }
            }
            Set<class_1792> items = Set.copyOf(set);
            cache = new Entry(source, items);
            return items;
        }
    }

    // Cached set of smelting inputs, rebuilt whenever the recipe manager instance changes.
    private static final class SmeltableSnapshot {

        private static volatile Entry cache;

        /**
         * Holds the recipe manager weakly so the cache does not keep an old manager reachable.
         * Once the reference is cleared, get() returns null and the next lookup rebuilds.
         */
        private record Entry(WeakReference<class_1863> manager, Set<class_1792> items) {
        }

        static Set<class_1792> get(class_1937 level) {
            // With no level there are no recipes, so nothing counts as smeltable.
            if (level == null) {
                return Set.of();
            }
            class_1863 manager = level.method_8433();

            Entry entry = cache;
            if (entry != null && entry.manager.get() == manager) {
                return entry.items;
            }

            Set<class_1792> set = new HashSet<>();
            // Collects every item appearing as a variant of any ingredient of any recipe of type
            // class_3956.field_17546.
            for (class_8786<class_3861> recipe : manager.method_30027(class_3956.field_17546)) {
                for (class_1856 ingredient : recipe.comp_1933().method_8117()) {
                    for (class_1799 variant : ingredient.method_8105()) {
                        set.add(variant.method_7909());
                    }
                }
            }
            Set<class_1792> items = Set.copyOf(set);
            cache = new Entry(new WeakReference<>(manager), items);
            return items;
        }
    }
}
