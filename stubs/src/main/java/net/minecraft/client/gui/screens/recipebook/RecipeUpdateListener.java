// Stand-in for Minecraft's "screen with a recipe book".
package net.minecraft.client.gui.screens.recipebook;

public interface RecipeUpdateListener {
    void recipesUpdated();

    RecipeBookComponent getRecipeBookComponent();
}
