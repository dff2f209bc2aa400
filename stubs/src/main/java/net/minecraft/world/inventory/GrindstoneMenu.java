// Stand-in for Minecraft's grindstone, with a plain rule of the host's own: an enchanted item in one
// of the two slots comes out without its enchantments other than curses (a book left with none is a
// plain book). Taking the result empties the inputs.
package net.minecraft.world.inventory;

import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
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
                public boolean mayPlace(ItemStack stack) { return hasAnyEnchantments(stack); }
            });
        }
        addSlot(new Slot(resultSlots, 2, 129, 34) {
            @Override
            public boolean mayPlace(ItemStack stack) { return false; }

            @Override
            public void onTake(Player player, ItemStack stack) {
                repairSlots.setItem(0, ItemStack.EMPTY);
                repairSlots.setItem(1, ItemStack.EMPTY);
            }
        });
    }

    private static boolean hasAnyEnchantments(ItemStack stack) {
        return !EnchantmentHelper.getEnchantmentsForCrafting(stack).isEmpty();
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        if (container == repairSlots) resultSlots.setItem(0, computeResult(repairSlots.getItem(0), repairSlots.getItem(1)));
    }

    /** The one enchanted item in the slots without its enchantments other than curses. */
    private ItemStack computeResult(ItemStack a, ItemStack b) {
        ItemStack one = a.isEmpty() ? b : a;
        if (!a.isEmpty() && !b.isEmpty() || !hasAnyEnchantments(one)) return ItemStack.EMPTY;
        ItemStack out = one.copy();
        ItemEnchantments.Mutable kept = new ItemEnchantments.Mutable(EnchantmentHelper.getEnchantmentsForCrafting(out));
        kept.removeIf(e -> !Enchantments.REGISTRY.isInTag(EnchantmentTags.CURSE, e.value()));
        ItemEnchantments left = kept.toImmutable();
        EnchantmentHelper.setEnchantments(out, left);
        return out.is(Items.ENCHANTED_BOOK) && left.isEmpty() ? out.transmuteCopy(Items.BOOK) : out;
    }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(Blocks.GRINDSTONE) && player.canInteractWithBlock(pos, 4.0), true);
    }

    /** The host's embedded menus hold no player inventory slots to move to. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
}
