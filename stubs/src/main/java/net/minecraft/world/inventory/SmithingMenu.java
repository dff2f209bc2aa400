// Stand-in for Minecraft's smithing table: template, base and addition (each slot takes what some
// smithing recipe takes there), and the result of the first matching recipe. Taking it uses one of
// each input.
package net.minecraft.world.inventory;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.item.crafting.SmithingRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Offers the first smithing recipe matching the three inputs as the result, recomputed on each
 * input change, and lets it be taken only while a recipe matches.
 */
public class SmithingMenu extends ItemCombinerMenu {
    private final Level level;
    private final List<RecipeHolder<SmithingRecipe>> recipes;

    public SmithingMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public SmithingMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.SMITHING, containerId, inventory, access, 98, 48, 8, 48, 26, 48, 44, 48);
        this.level = inventory.player.level();
        this.recipes = level.getRecipeManager().getAllRecipesFor(RecipeType.SMITHING);
    }

    @Override
    protected boolean mayPlaceInput(int slot, ItemStack stack) {
        return recipes.stream().anyMatch(r -> switch (slot) {
            case 0 -> r.value().isTemplateIngredient(stack);
            case 1 -> r.value().isBaseIngredient(stack);
            default -> r.value().isAdditionIngredient(stack);
        });
    }

    @Override
    protected boolean isValidBlock(BlockState state) { return state.is(Blocks.SMITHING_TABLE); }

    @Override
    protected boolean mayPickup(Player player, boolean hasStack) {
        return getRecipeFor().isPresent();
    }

    @Override
    protected void onTake(Player player, ItemStack stack) {
        // Minecraft's menu also runs the result's crafted-by hook, awards the recipe and plays the
        // table's sound when the result is taken.
        for (int i = 0; i < 3; i++) {
            ItemStack in = inputSlots.getItem(i);
            if (!in.isEmpty()) {
                in.shrink(1);
                inputSlots.setItem(i, in);
            }
        }
    }

    private SmithingRecipeInput createRecipeInput() {
        return new SmithingRecipeInput(inputSlots.getItem(0), inputSlots.getItem(1), inputSlots.getItem(2));
    }

    private Optional<RecipeHolder<SmithingRecipe>> getRecipeFor() {
        return level.getRecipeManager().getRecipeFor(RecipeType.SMITHING, createRecipeInput(), level);
    }

    @Override
    public void createResult() {
        resultSlots.setItem(0, getRecipeFor().map(r -> r.value().assemble(createRecipeInput(), level.registryAccess())).orElse(ItemStack.EMPTY));
    }
}
