package com.dalvovik.storage.platform;

import net.minecraft.recipebook.ServerPlaceRecipe;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.item.crafting.Recipe;

/**
 * Recipe-book placement for storage menus. Subclasses may return null from
 * {@link #getRecipePlacer} to disable placement.
 */
public abstract class PlatformRecipeMenu extends RecipeBookMenu<CraftingContainer> {

    public PlatformRecipeMenu(MenuType<?> type, int id) {
        super(type, id);
    }

    /**
     * A new placer is made on every call. An override returning null makes m_6951_ do nothing.
     */
    public ServerPlaceRecipe<CraftingContainer> getRecipePlacer() {
        return new ServerPlaceRecipe<>(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void m_6951_(boolean craftAll, Recipe<?> recipe, ServerPlayer player) {
        ServerPlaceRecipe<CraftingContainer> placer = this.getRecipePlacer();
        if (placer != null) {
            // The cast is unchecked, so the recipe's container type is not verified here.
            placer.m_135434_(player, (Recipe<CraftingContainer>) recipe, craftAll);
        }
    }
}
