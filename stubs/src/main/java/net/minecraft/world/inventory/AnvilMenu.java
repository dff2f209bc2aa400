// Stand-in for Minecraft's anvil: an item and an optional second one (the same item or its repair
// material to mend it, or an item or book whose enchantments merge in), and a new name; the level
// cost is synced as data slot 0. Taking the result uses up the inputs and charges the levels.
package net.minecraft.world.inventory;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class AnvilMenu extends ItemCombinerMenu {
    public static final int MAX_NAME_LENGTH = 50;
    private final DataSlot cost = DataSlot.standalone();
    private int repairItemCountCost;
    private String itemName;

    public AnvilMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public AnvilMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.ANVIL, containerId, inventory, access, 134, 47, 27, 47, 76, 47);
        addDataSlot(cost);
    }

    @Override
    protected boolean isValidBlock(BlockState state) {
        return state.is(Blocks.ANVIL) || state.is(Blocks.CHIPPED_ANVIL) || state.is(Blocks.DAMAGED_ANVIL);
    }

    @Override
    protected boolean mayPickup(Player player, boolean hasStack) {
        return (player.hasInfiniteMaterials() || player.experienceLevel >= cost.get()) && cost.get() > 0;
    }

    @Override
    protected void onTake(Player player, ItemStack stack) {
        if (!player.getAbilities().instabuild) player.giveExperienceLevels(-cost.get());
        inputSlots.setItem(0, ItemStack.EMPTY);
        ItemStack second = inputSlots.getItem(1);
        if (repairItemCountCost > 0 && !second.isEmpty() && second.getCount() > repairItemCountCost) {
            second.shrink(repairItemCountCost);
            inputSlots.setItem(1, second);
        } else {
            inputSlots.setItem(1, ItemStack.EMPTY);
        }
        cost.set(0);
    }

    @Override
    public void createResult() {
        ItemStack input = inputSlots.getItem(0);
        cost.set(1);
        int i = 0;
        long j = 0;
        int k = 0;
        if (input.isEmpty() || !EnchantmentHelper.canStoreEnchantments(input)) {
            noResult();
            return;
        }
        ItemStack result = input.copy();
        ItemStack second = inputSlots.getItem(1);
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(EnchantmentHelper.getEnchantmentsForCrafting(result));
        j += (long) input.getOrDefault(DataComponents.REPAIR_COST, 0) + second.getOrDefault(DataComponents.REPAIR_COST, 0);
        repairItemCountCost = 0;
        if (!second.isEmpty()) {
            boolean book = second.has(DataComponents.STORED_ENCHANTMENTS);
            if (result.isDamageableItem() && result.getItem().isValidRepairItem(input, second)) {
                int repair = Math.min(result.getDamageValue(), result.getMaxDamage() / 4);
                if (repair <= 0) {
                    noResult();
                    return;
                }
                int used;
                for (used = 0; repair > 0 && used < second.getCount(); used++) {
                    result.setDamageValue(result.getDamageValue() - repair);
                    i++;
                    repair = Math.min(result.getDamageValue(), result.getMaxDamage() / 4);
                }
                repairItemCountCost = used;
            } else {
                if (!book && (!result.is(second.getItem()) || !result.isDamageableItem())) {
                    noResult();
                    return;
                }
                if (result.isDamageableItem() && !book) {
                    int left = input.getMaxDamage() - input.getDamageValue();
                    int right = second.getMaxDamage() - second.getDamageValue();
                    int damage = Math.max(0, result.getMaxDamage() - (left + right + result.getMaxDamage() * 12 / 100));
                    if (damage < result.getDamageValue()) {
                        result.setDamageValue(damage);
                        i += 2;
                    }
                }
                ItemEnchantments other = EnchantmentHelper.getEnchantmentsForCrafting(second);
                boolean anyApplied = false;
                boolean anyRejected = false;
                for (Holder<Enchantment> holder : other.keySet()) {
                    int have = enchantments.getLevel(holder);
                    int level = other.getLevel(holder);
                    level = have == level ? level + 1 : Math.max(level, have);
                    Enchantment enchantment = holder.value();
                    boolean fits = enchantment.canEnchant(input) || player.getAbilities().instabuild || input.is(Items.ENCHANTED_BOOK);
                    for (Holder<Enchantment> present : enchantments.keySet()) {
                        if (!present.equals(holder) && !Enchantment.areCompatible(holder, present)) {
                            fits = false;
                            i++;
                        }
                    }
                    if (!fits) {
                        anyRejected = true;
                    } else {
                        anyApplied = true;
                        level = Math.min(level, enchantment.getMaxLevel());
                        enchantments.set(holder, level);
                        int anvilCost = enchantment.getAnvilCost();
                        if (book) anvilCost = Math.max(1, anvilCost / 2);
                        i += anvilCost * level;
                        if (input.getCount() > 1) i = 40;
                    }
                }
                if (anyRejected && !anyApplied) {
                    noResult();
                    return;
                }
            }
        }
        if (itemName != null && !itemName.isBlank()) {
            if (!itemName.equals(input.getHoverName().getString())) {
                k = 1;
                i += k;
                result.set(DataComponents.CUSTOM_NAME, Component.literal(itemName));
            }
        } else if (input.has(DataComponents.CUSTOM_NAME)) {
            k = 1;
            i += k;
            result.remove(DataComponents.CUSTOM_NAME);
        }
        cost.set((int) Math.max(0, Math.min(j + i, Integer.MAX_VALUE)));
        if (i <= 0) result = ItemStack.EMPTY;
        // Renaming alone never becomes too expensive.
        if (k == i && k > 0 && cost.get() >= 40) cost.set(39);
        if (cost.get() >= 40 && !player.getAbilities().instabuild) result = ItemStack.EMPTY;
        if (!result.isEmpty()) {
            int repairCost = Math.max(result.getOrDefault(DataComponents.REPAIR_COST, 0), second.getOrDefault(DataComponents.REPAIR_COST, 0));
            if (k != i || k == 0) repairCost = calculateIncreasedRepairCost(repairCost);
            result.set(DataComponents.REPAIR_COST, repairCost);
            EnchantmentHelper.setEnchantments(result, enchantments.toImmutable());
        }
        resultSlots.setItem(0, result);
    }

    private void noResult() {
        resultSlots.setItem(0, ItemStack.EMPTY);
        cost.set(0);
    }

    public static int calculateIncreasedRepairCost(int cost) { return (int) Math.min(cost * 2L + 1L, Integer.MAX_VALUE); }

    /** Sets the new name (up to 50 characters, control characters dropped); false when unchanged or too long. */
    public boolean setItemName(String name) {
        StringBuilder filtered = new StringBuilder();
        for (char c : name.toCharArray()) if (c != '\u00a7' && c >= ' ' && c != 127) filtered.append(c);
        String s = filtered.toString();
        if (s.length() > MAX_NAME_LENGTH || s.equals(itemName)) return false;
        itemName = s;
        if (getSlot(2).hasItem()) {
            ItemStack stack = getSlot(2).getItem();
            if (s.isBlank()) stack.remove(DataComponents.CUSTOM_NAME);
            else stack.set(DataComponents.CUSTOM_NAME, Component.literal(s));
        }
        createResult();
        return true;
    }

    public int getCost() { return cost.get(); }
}
