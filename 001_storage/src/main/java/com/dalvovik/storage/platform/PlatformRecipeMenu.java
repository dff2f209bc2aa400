/*
 * Base for crafting menus whose recipe-book clicks are placed on the server. The m_6951_ override
 * asks getRecipePlacer for a placer and forwards the player, recipe and craftAll flag to it; a
 * null placer turns the request into a no-op.
 */
package com.dalvovik.storage.platform;

import net.minecraft.recipebook.ServerPlaceRecipe;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Recipe-book placement for storage menus. Subclasses may return null from
 * {@link #getRecipePlacer} to disable placement.
 */
public abstract class PlatformRecipeMenu extends RecipeBookMenu<CraftingInput, CraftingRecipe> {

    public PlatformRecipeMenu(MenuType<?> type, int id) {
        super(type, id);
    }

    public ServerPlaceRecipe<CraftingInput, CraftingRecipe> getRecipePlacer() {
        // A new placer bound to this menu is built on each call.
        return new ServerPlaceRecipe<>(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void m_6951_(boolean craftAll, RecipeHolder<?> recipe, ServerPlayer player) {
        ServerPlaceRecipe<CraftingInput, CraftingRecipe> placer = this.getRecipePlacer();
        if (placer != null) {
            // The holder is cast without a type check, matching this menu's CraftingRecipe type
            // parameter.
            placer.m_135434_(player, (RecipeHolder<CraftingRecipe>) recipe, craftAll);
        }
    }
}
