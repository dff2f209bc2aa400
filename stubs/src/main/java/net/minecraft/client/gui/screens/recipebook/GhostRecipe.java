// Stand-in for Minecraft's ghost recipe: the faded ingredients a recipe book shows (the host's shows none).
package net.minecraft.client.gui.screens.recipebook;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class GhostRecipe {
    private final List<GhostIngredient> ingredients = new ArrayList<>();

    public void clear() { ingredients.clear(); }

    public void addIngredient(ItemStack item, int x, int y) { ingredients.add(new GhostIngredient(item, x, y)); }

    public int size() { return ingredients.size(); }

    public GhostIngredient get(int index) { return ingredients.get(index); }

    public static class GhostIngredient {
        private final ItemStack item;
        private final int x;
        private final int y;

        public GhostIngredient(ItemStack item, int x, int y) {
            this.item = item;
            this.x = x;
            this.y = y;
        }

        public int getX() { return x; }

        public int getY() { return y; }

        /**
         * Always the stack it was given; Minecraft's ghost ingredient cycles through the items its
         * ingredient allows.
         */
        public ItemStack getItem() { return item; }
    }
}
