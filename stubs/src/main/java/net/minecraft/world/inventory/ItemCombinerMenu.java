// Stand-in for Minecraft's two-or-three-inputs-and-a-result menu (anvil, smithing table): the
// input slots, then the result slot; a change to the inputs recomputes the result.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Every input change runs createResult through slotsChanged; input slots sit at the given x/y
 * pairs, and the result slot comes after them.
 */
public abstract class ItemCombinerMenu extends AbstractContainerMenu {
    protected final ContainerLevelAccess access;
    protected final Player player;
    protected final Container inputSlots;
    protected final ResultContainer resultSlots = new ResultContainer();

    /** Input slots at the given x/y pairs; the result slot at resultX/resultY. */
    protected ItemCombinerMenu(MenuType<?> type, int containerId, Inventory inventory, ContainerLevelAccess access, int resultX, int resultY, int... inputXY) {
        super(type, containerId);
        this.access = access;
        this.player = inventory.player;
        this.inputSlots = new SimpleContainer(inputXY.length / 2) {
            @Override
            public void setChanged() {
                super.setChanged();
                slotsChanged(this);
            }
        };
        // Minecraft's menu also adds the player's inventory slots; this one holds only the inputs
        // and the result.
        for (int i = 0; i < inputXY.length / 2; i++) {
            int input = i;
            addSlot(new Slot(inputSlots, i, inputXY[2 * i], inputXY[2 * i + 1]) {
                @Override
                public boolean mayPlace(ItemStack stack) { return mayPlaceInput(input, stack); }
            });
        }
        addSlot(new Slot(resultSlots, inputXY.length / 2, resultX, resultY) {
            @Override
            public boolean mayPlace(ItemStack stack) { return false; }

            @Override
            public boolean mayPickup(Player player) { return ItemCombinerMenu.this.mayPickup(player, hasItem()); }

            @Override
            public void onTake(Player player, ItemStack stack) { ItemCombinerMenu.this.onTake(player, stack); }
        });
    }

    protected boolean mayPlaceInput(int slot, ItemStack stack) { return true; }

    protected abstract boolean mayPickup(Player player, boolean hasStack);

    protected abstract void onTake(Player player, ItemStack stack);

    protected abstract boolean isValidBlock(BlockState state);

    public abstract void createResult();

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        if (container == inputSlots) createResult();
    }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> isValidBlock(level.getBlockState(pos)) && player.canInteractWithBlock(pos, 4.0), true);
    }

    /** The host's embedded menus hold no player inventory slots to move to. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
}
