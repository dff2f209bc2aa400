// Stand-in for Minecraft's recipe book placement on the server. The host has no recipe book to
// click, so a placement moves nothing.
package net.minecraft.recipebook;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;

public class ServerPlaceRecipe<I extends RecipeInput, R extends Recipe<I>> {
    protected final RecipeBookMenu<I, R> menu;

    public ServerPlaceRecipe(RecipeBookMenu<I, R> menu) {
        this.menu = menu;
    }

    public void recipeClicked(ServerPlayer player, RecipeHolder<R> recipe, boolean placeAll) {}
}
