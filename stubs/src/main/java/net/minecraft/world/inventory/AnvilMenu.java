// Stand-in for Minecraft's anvil, with plain rules of the host's own: an item and an optional second
// one (its repair material to mend it, or the same item or a book whose enchantments it takes on),
// and a new name; the level cost is synced as data slot 0. Taking the result uses up the inputs and
// charges the levels.
package net.minecraft.world.inventory;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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

    /**
     * Plain rules of the host's own: a new name (or removing one) costs 1 level; each repair item
     * restores a quarter of the durability for 1 level; a second item of the same kind, or a book,
     * adds its enchantments for the sum of their levels.
     */
    @Override
    public void createResult() {
        ItemStack input = inputSlots.getItem(0);
        ItemStack second = inputSlots.getItem(1);
        if (input.isEmpty()) {
            noResult();
            return;
        }
        repairItemCountCost = 0;
        ItemStack result = input.copy();
        int levels = 0;
        if (!second.isEmpty()) {
            if (result.isDamageableItem() && result.getItem().isValidRepairItem(input, second)) {
                int quarter = Math.max(1, result.getMaxDamage() / 4);
                repairItemCountCost = Math.min(second.getCount(), (result.getDamageValue() + quarter - 1) / quarter);
                result.setDamageValue(Math.max(0, result.getDamageValue() - repairItemCountCost * quarter));
                levels += repairItemCountCost;
            } else if (result.is(second.getItem()) || second.has(DataComponents.STORED_ENCHANTMENTS)) {
                ItemEnchantments other = EnchantmentHelper.getEnchantmentsForCrafting(second);
                ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(EnchantmentHelper.getEnchantmentsForCrafting(result));
                for (Holder<Enchantment> e : other.keySet()) {
                    enchantments.upgrade(e, other.getLevel(e));
                    levels += other.getLevel(e);
                }
                EnchantmentHelper.setEnchantments(result, enchantments.toImmutable());
            } else {
                noResult();
                return;
            }
        }
        if (itemName != null && !itemName.isBlank()) {
            if (!itemName.equals(input.getHoverName().getString())) {
                result.set(DataComponents.CUSTOM_NAME, Component.literal(itemName));
                levels++;
            }
        } else if (input.has(DataComponents.CUSTOM_NAME)) {
            result.remove(DataComponents.CUSTOM_NAME);
            levels++;
        }
        if (levels == 0) {
            noResult();
            return;
        }
        cost.set(levels);
        resultSlots.setItem(0, result);
    }

    private void noResult() {
        resultSlots.setItem(0, ItemStack.EMPTY);
        cost.set(0);
    }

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
