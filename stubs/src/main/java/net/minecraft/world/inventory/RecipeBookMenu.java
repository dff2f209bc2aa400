// Stand-in for Minecraft's menu with a recipe book: what the book's placement asks of the menu.
package net.minecraft.world.inventory;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.StackedContents;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;

/**
 * Lists what recipe-book placement needs from a menu.
 */
public abstract class RecipeBookMenu<I extends RecipeInput, R extends Recipe<I>> extends AbstractContainerMenu {
    protected RecipeBookMenu(MenuType<?> type, int containerId) {
        super(type, containerId);
    }

    /**
     * Abstract here; Minecraft's menu places the recipe itself.
     */
    public abstract void handlePlacement(boolean placeAll, RecipeHolder<?> recipe, ServerPlayer player);

    public abstract void fillCraftSlotsStackedContents(StackedContents contents);

    public abstract void clearCraftingContent();

    public abstract boolean recipeMatches(RecipeHolder<R> recipe);

    public abstract int getResultSlotIndex();

    public abstract int getGridWidth();

    public abstract int getGridHeight();

    public abstract int getSize();

    public abstract RecipeBookType getRecipeBookType();

    public abstract boolean shouldMoveToInventory(int slot);
}
