// Stand-in for Minecraft's recipe book placement on the server, a plain one of the host's own: unless
// the grid already holds the recipe, its items go back to the player and it is cleared; then one
// matching item from the player's inventory goes on each ingredient's place (a shaped recipe's place
// in the grid, a shapeless one's in order), once, or with placeAll while every ingredient is found,
// up to a stack. With an ingredient missing, nothing moves.
package net.minecraft.recipebook;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.ShapedRecipe;

public class ServerPlaceRecipe<I extends RecipeInput, R extends Recipe<I>> {
    protected final RecipeBookMenu<I, R> menu;

    public ServerPlaceRecipe(RecipeBookMenu<I, R> menu) {
        this.menu = menu;
    }

    public void recipeClicked(ServerPlayer player, RecipeHolder<R> recipe, boolean placeAll) {
        List<Slot> grid = new ArrayList<>();
        for (int i = 0; i < menu.getSize(); i++) if (i != menu.getResultSlotIndex()) grid.add(menu.getSlot(i));
        List<Ingredient> ingredients = recipe.value().getIngredients();
        int width = recipe.value() instanceof ShapedRecipe shaped ? shaped.getWidth() : menu.getGridWidth();
        int[] place = new int[ingredients.size()];
        for (int k = 0; k < ingredients.size(); k++) place[k] = k / width * menu.getGridWidth() + k % width;
        Inventory inventory = player.getInventory();
        boolean keep = menu.recipeMatches(recipe);
        for (int round = 0; round < (placeAll ? 64 : 1); round++) {
            int[] from = new int[ingredients.size()];
            int[] taken = new int[inventory.items.size()];
            for (int k = 0; k < ingredients.size(); k++) {
                ItemStack there = keep ? grid.get(place[k]).getItem() : ItemStack.EMPTY;
                from[k] = find(inventory, taken, ingredients.get(k), there);
                if (from[k] < 0) return;
            }
            if (!keep) {
                for (Slot slot : grid) if (menu.shouldMoveToInventory(slot.index)) inventory.placeItemBackInInventory(slot.getItem().copy());
                menu.clearCraftingContent();
                keep = true;
            }
            for (int k = 0; k < ingredients.size(); k++) {
                Slot slot = grid.get(place[k]);
                ItemStack one = inventory.items.get(from[k]).split(1);
                slot.set(slot.getItem().isEmpty() ? one : slot.getItem().copyWithCount(slot.getItem().getCount() + 1));
            }
        }
    }

    /** An inventory slot with a matching item left that may join what lies on the place; -1 for none. */
    private static int find(Inventory inventory, int[] taken, Ingredient ingredient, ItemStack there) {
        for (int j = 0; j < inventory.items.size(); j++) {
            ItemStack stack = inventory.items.get(j);
            if (stack.getCount() <= taken[j] || !ingredient.test(stack)) continue;
            if (there.isEmpty() || ItemStack.isSameItemSameComponents(there, stack) && there.getCount() < there.getMaxStackSize()) {
                taken[j]++;
                return j;
            }
        }
        return -1;
    }
}
