/*
 * Base for JEI recipe transfer handlers on menus of type C that handle only crafting recipes; the
 * default getRecipeType fixes the type to JEI's crafting type.
 */
package com.dalvovik.storage.jei;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.crafting.CraftingRecipe;

public interface PlatformRecipeTransferHandler<C extends AbstractContainerMenu> extends IRecipeTransferHandler<C, CraftingRecipe> {
    @Override
    default RecipeType<CraftingRecipe> getRecipeType() {
        return RecipeTypes.CRAFTING;
    }
}
