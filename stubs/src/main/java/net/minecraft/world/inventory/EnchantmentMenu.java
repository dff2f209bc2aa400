// Stand-in for Minecraft's enchanting table: an item and lapis; the bookshelves around the table
// set the power, from which three offers (level cost, a clue enchantment id and level) are drawn
// with the player's enchantment seed. Button i enchants with offer i, taking i + 1 lapis and levels.
// Data slots: costs 0-2, seed 3, clue ids 4-6, clue levels 7-9.
package net.minecraft.world.inventory;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.IdMap;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EnchantmentTableBlock;

public class EnchantmentMenu extends AbstractContainerMenu {
    /**
     * Closing the menu leaves the item and lapis in these slots, unlike Minecraft, which returns
     * them to the player when the menu is removed.
     */
    private final Container enchantSlots = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            super.setChanged();
            slotsChanged(this);
        }
    };
    private final ContainerLevelAccess access;
    private final RandomSource random = RandomSource.create();
    private final DataSlot enchantmentSeed = DataSlot.standalone();
    public final int[] costs = new int[3];
    public final int[] enchantClue = {-1, -1, -1};
    public final int[] levelClue = {-1, -1, -1};

    public EnchantmentMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public EnchantmentMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.ENCHANTMENT, containerId);
        this.access = access;
        addSlot(new Slot(enchantSlots, 0, 15, 47) {
            @Override
            public int getMaxStackSize() { return 1; }
        });
        addSlot(new Slot(enchantSlots, 1, 35, 47) {
            @Override
            public boolean mayPlace(ItemStack stack) { return stack.is(Items.LAPIS_LAZULI); }
        });
        for (int i = 0; i < 3; i++) addDataSlot(DataSlot.shared(costs, i));
        addDataSlot(enchantmentSeed).set(inventory.player.getEnchantmentSeed());
        for (int i = 0; i < 3; i++) addDataSlot(DataSlot.shared(enchantClue, i));
        for (int i = 0; i < 3; i++) addDataSlot(DataSlot.shared(levelClue, i));
    }

    @Override
    public void slotsChanged(Container container) {
        if (container != enchantSlots) return;
        ItemStack stack = container.getItem(0);
        if (stack.isEmpty() || !stack.isEnchantable()) {
            for (int i = 0; i < 3; i++) {
                costs[i] = 0;
                enchantClue[i] = -1;
                levelClue[i] = -1;
            }
            return;
        }
        // The offers are not broadcast at the end of this lambda, unlike Minecraft, which calls
        // broadcastChanges here.
        access.execute((level, pos) -> {
            IdMap<Holder<Enchantment>> ids = level.registryAccess().registryOrThrow(Registries.ENCHANTMENT).asHolderIdMap();
            int power = 0;
            for (BlockPos offset : EnchantmentTableBlock.BOOKSHELF_OFFSETS) {
                if (EnchantmentTableBlock.isValidBookShelf(level, pos, offset)) power++;
            }
            random.setSeed(enchantmentSeed.get());
            for (int i = 0; i < 3; i++) {
                costs[i] = EnchantmentHelper.getEnchantmentCost(random, i, power, stack);
                enchantClue[i] = -1;
                levelClue[i] = -1;
                if (costs[i] < i + 1) costs[i] = 0;
            }
            for (int i = 0; i < 3; i++) {
                if (costs[i] <= 0) continue;
                List<EnchantmentInstance> list = getEnchantmentList(level.registryAccess(), stack, i, costs[i]);
                if (!list.isEmpty()) {
                    EnchantmentInstance clue = list.get(random.nextInt(list.size()));
                    enchantClue[i] = ids.getId(clue.enchantment);
                    levelClue[i] = clue.level;
                }
            }
        });
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id < 0 || id >= costs.length) return false;
        ItemStack stack = enchantSlots.getItem(0);
        ItemStack lapis = enchantSlots.getItem(1);
        int levels = id + 1;
        if ((lapis.isEmpty() || lapis.getCount() < levels) && !player.hasInfiniteMaterials()) return false;
        if (costs[id] <= 0 || stack.isEmpty()
                || (player.experienceLevel < levels || player.experienceLevel < costs[id]) && !player.getAbilities().instabuild) return false;
        access.execute((level, pos) -> {
            List<EnchantmentInstance> list = getEnchantmentList(level.registryAccess(), stack, id, costs[id]);
            if (list.isEmpty()) return;
            player.onEnchantmentPerformed(stack, levels);
            ItemStack result = stack;
            if (stack.is(Items.BOOK)) {
                result = stack.transmuteCopy(Items.ENCHANTED_BOOK);
                enchantSlots.setItem(0, result);
            }
            for (EnchantmentInstance e : list) result.enchant(e.enchantment, e.level);
            if (!player.hasInfiniteMaterials()) lapis.shrink(levels);
            if (lapis.isEmpty()) enchantSlots.setItem(1, ItemStack.EMPTY);
            // No stat is awarded, no advancement is triggered and no table sound plays in this
            // stub, unlike Minecraft, which does all three after enchanting.
            enchantSlots.setChanged();
            enchantmentSeed.set(player.getEnchantmentSeed());
            slotsChanged(enchantSlots);
        });
        return true;
    }

    private List<EnchantmentInstance> getEnchantmentList(RegistryAccess registries, ItemStack stack, int slot, int cost) {
        random.setSeed(enchantmentSeed.get() + slot);
        Optional<HolderSet.Named<Enchantment>> tag = registries.registryOrThrow(Registries.ENCHANTMENT).getTag(EnchantmentTags.IN_ENCHANTING_TABLE);
        if (tag.isEmpty()) return List.of();
        List<EnchantmentInstance> list = EnchantmentHelper.selectEnchantment(random, stack, cost, tag.get().stream());
        if (stack.is(Items.BOOK) && list.size() > 1) list.remove(random.nextInt(list.size()));
        return list;
    }

    /** The lapis count. */
    public int getGoldCount() {
        ItemStack lapis = enchantSlots.getItem(1);
        return lapis.isEmpty() ? 0 : lapis.getCount();
    }

    public int getEnchantmentSeed() { return enchantmentSeed.get(); }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(Blocks.ENCHANTING_TABLE) && player.canInteractWithBlock(pos, 4.0), true);
    }

    /** The host's embedded menus hold no player inventory slots to move to. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
}
