// Stand-in for Minecraft's crafting table recipe (the host holds the shaped stick recipe).
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends Recipe<CraftingInput> {
    @Override
    default RecipeType<?> getType() { return RecipeType.CRAFTING; }
}
