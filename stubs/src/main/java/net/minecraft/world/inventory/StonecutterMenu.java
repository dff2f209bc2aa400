// Stand-in for Minecraft's stonecutter: an input slot, the stonecutting recipes for what it holds,
// the selected one (button id = its index, synced as data slot 0) and its result; taking the result
// uses one input and refills the result while input remains.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/**
 * Keeps the recipes for the input's item, rebuilt only when the item itself changes and not its
 * count, and the result of the selected index, where -1 means none; unlike Minecraft's menu, it
 * adds no player inventory slots.
 */
public class StonecutterMenu extends AbstractContainerMenu {
    private final ContainerLevelAccess access;
    private final DataSlot selectedRecipeIndex = DataSlot.standalone();
    private final Level level;
    private List<RecipeHolder<StonecutterRecipe>> recipes = new ArrayList<>();
    private ItemStack input = ItemStack.EMPTY;
    final Slot inputSlot;
    final Slot resultSlot;
    public final Container container = new SimpleContainer(1) {
        @Override
        public void setChanged() {
            super.setChanged();
            slotsChanged(this);
        }
    };
    private final ResultContainer resultContainer = new ResultContainer();

    public StonecutterMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public StonecutterMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.STONECUTTER, containerId);
        this.access = access;
        this.level = inventory.player.level();
        this.inputSlot = addSlot(new Slot(container, 0, 20, 33));
        this.resultSlot = addSlot(new Slot(resultContainer, 1, 143, 33) {
            @Override
            public boolean mayPlace(ItemStack stack) { return false; }

            @Override
            public void onTake(Player player, ItemStack stack) {
                // Minecraft's menu also runs the result's crafted-by hook, awards the recipe and
                // plays the stonecutter's sound here.
                ItemStack used = inputSlot.remove(1);
                if (!used.isEmpty()) setupResultSlot();
                super.onTake(player, stack);
            }
        });
        addDataSlot(selectedRecipeIndex);
        selectedRecipeIndex.set(-1);
    }

    public int getSelectedRecipeIndex() { return selectedRecipeIndex.get(); }

    public List<RecipeHolder<StonecutterRecipe>> getRecipes() { return recipes; }

    public int getNumRecipes() { return recipes.size(); }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((l, pos) -> l.getBlockState(pos).is(Blocks.STONECUTTER) && player.canInteractWithBlock(pos, 4.0), true);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (isValidRecipeIndex(id)) {
            selectedRecipeIndex.set(id);
            setupResultSlot();
        }
        return true;
    }

    private boolean isValidRecipeIndex(int id) { return id >= 0 && id < recipes.size(); }

    @Override
    public void slotsChanged(Container changed) {
        ItemStack stack = inputSlot.getItem();
        if (!stack.is(input.getItem())) {
            input = stack.copy();
            setupRecipeList(stack);
        }
    }

    private void setupRecipeList(ItemStack stack) {
        recipes.clear();
        selectedRecipeIndex.set(-1);
        resultSlot.set(ItemStack.EMPTY);
        if (!stack.isEmpty()) recipes = level.getRecipeManager().getRecipesFor(RecipeType.STONECUTTING, new SingleRecipeInput(stack), level);
    }

    void setupResultSlot() {
        if (!recipes.isEmpty() && isValidRecipeIndex(selectedRecipeIndex.get())) {
            resultSlot.set(recipes.get(selectedRecipeIndex.get()).value().assemble(new SingleRecipeInput(container.getItem(0)), level.registryAccess()));
        } else {
            resultSlot.set(ItemStack.EMPTY);
        }
    }

    /** The host's embedded menus hold no player inventory slots to move to. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
}
