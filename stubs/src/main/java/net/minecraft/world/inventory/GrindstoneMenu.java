// Stand-in for Minecraft's grindstone: one or two items in; out comes the item without its
// non-curse enchantments (two of the same damageable item merge, with a 5% bonus). Taking the result
// empties both inputs and gives experience for the enchantments removed (to the player: the host
// has no experience orbs).
package net.minecraft.world.inventory;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public class GrindstoneMenu extends AbstractContainerMenu {
    private final ContainerLevelAccess access;
    private final Container resultSlots = new ResultContainer();
    final Container repairSlots = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            super.setChanged();
            slotsChanged(this);
        }
    };

    public GrindstoneMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public GrindstoneMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.GRINDSTONE, containerId);
        this.access = access;
        for (int i = 0; i < 2; i++) {
            addSlot(new Slot(repairSlots, i, 49, 19 + 21 * i) {
                @Override
                public boolean mayPlace(ItemStack stack) { return stack.isDamageableItem() || hasAnyEnchantments(stack); }
            });
        }
        addSlot(new Slot(resultSlots, 2, 129, 34) {
            @Override
            public boolean mayPlace(ItemStack stack) { return false; }

            @Override
            public void onTake(Player player, ItemStack stack) {
                access.execute((level, pos) -> {
                    if (!level.isClientSide()) player.giveExperiencePoints(getExperienceAmount(level));
                });
                repairSlots.setItem(0, ItemStack.EMPTY);
                repairSlots.setItem(1, ItemStack.EMPTY);
            }
        });
    }

    private static boolean hasAnyEnchantments(ItemStack stack) {
        return !stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty()
                || !stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty();
    }

    private static boolean isCurse(Holder<Enchantment> enchantment) {
        return Enchantments.REGISTRY.isInTag(EnchantmentTags.CURSE, enchantment.value());
    }

    private int getExperienceAmount(Level level) {
        int points = getExperienceFromItem(repairSlots.getItem(0)) + getExperienceFromItem(repairSlots.getItem(1));
        if (points <= 0) return 0;
        int half = (int) Math.ceil(points / 2.0);
        return half + level.random.nextInt(half);
    }

    private static int getExperienceFromItem(ItemStack stack) {
        int points = 0;
        ItemEnchantments enchantments = EnchantmentHelper.getEnchantmentsForCrafting(stack);
        for (Holder<Enchantment> e : enchantments.keySet()) {
            if (!isCurse(e)) points += e.value().getMinCost(enchantments.getLevel(e));
        }
        return points;
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        if (container == repairSlots) resultSlots.setItem(0, computeResult(repairSlots.getItem(0), repairSlots.getItem(1)));
    }

    private ItemStack computeResult(ItemStack a, ItemStack b) {
        if (a.isEmpty() && b.isEmpty() || a.getCount() > 1 || b.getCount() > 1) return ItemStack.EMPTY;
        if (a.isEmpty() || b.isEmpty()) {
            ItemStack one = a.isEmpty() ? b : a;
            return hasAnyEnchantments(one) ? removeNonCursesFrom(one.copy()) : ItemStack.EMPTY;
        }
        return mergeItems(a, b);
    }

    private ItemStack mergeItems(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return ItemStack.EMPTY;
        int max = Math.max(a.getMaxDamage(), b.getMaxDamage());
        int left = a.getMaxDamage() - a.getDamageValue() + b.getMaxDamage() - b.getDamageValue() + max * 5 / 100;
        int count = 1;
        if (!a.isDamageableItem()) {
            if (a.getMaxStackSize() < 2 || !ItemStack.matches(a, b)) return ItemStack.EMPTY;
            count = 2;
        }
        ItemStack out = a.copyWithCount(count);
        if (out.isDamageableItem()) {
            out.set(DataComponents.MAX_DAMAGE, max);
            out.setDamageValue(Math.max(max - left, 0));
        }
        ItemEnchantments.Mutable merged = new ItemEnchantments.Mutable(EnchantmentHelper.getEnchantmentsForCrafting(out));
        ItemEnchantments other = EnchantmentHelper.getEnchantmentsForCrafting(b);
        for (Holder<Enchantment> e : other.keySet()) {
            if (!isCurse(e) || merged.getLevel(e) == 0) merged.upgrade(e, other.getLevel(e));
        }
        EnchantmentHelper.setEnchantments(out, merged.toImmutable());
        return removeNonCursesFrom(out);
    }

    private ItemStack removeNonCursesFrom(ItemStack stack) {
        ItemEnchantments.Mutable kept = new ItemEnchantments.Mutable(EnchantmentHelper.getEnchantmentsForCrafting(stack));
        kept.removeIf(e -> !isCurse(e));
        ItemEnchantments left = kept.toImmutable();
        EnchantmentHelper.setEnchantments(stack, left);
        if (stack.is(Items.ENCHANTED_BOOK) && left.isEmpty()) stack = stack.transmuteCopy(Items.BOOK);
        int repairCost = 0;
        for (int i = 0; i < left.size(); i++) repairCost = AnvilMenu.calculateIncreasedRepairCost(repairCost);
        stack.set(DataComponents.REPAIR_COST, repairCost == 0 ? null : repairCost);
        return stack;
    }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(Blocks.GRINDSTONE) && player.canInteractWithBlock(pos, 4.0), true);
    }

    /** The host's embedded menus hold no player inventory slots to move to. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
}
