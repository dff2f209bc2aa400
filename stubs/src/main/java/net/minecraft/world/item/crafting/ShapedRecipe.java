// Stand-in for Minecraft's shaped crafting recipe: a pattern of ingredients (empty ones match an
// empty slot) that fits anywhere in the grid, as written or mirrored; every other slot must be empty.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    private final int width, height;
    /** Row by row; null for an empty place. */
    private final Ingredient[] pattern;
    private final ItemStack result;

    public ShapedRecipe(int width, int height, Ingredient[] pattern, ItemStack result) {
        this.width = width;
        this.height = height;
        this.pattern = pattern;
        this.result = result;
    }

    public int getWidth() { return width; }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // Side is the rounded square root of the slot count (9 gives 3), so only square grids fit;
        // the game's input carries its width and height.
        int side = (int) Math.round(Math.sqrt(input.size()));
        for (int x = 0; x + width <= side; x++) {
            for (int y = 0; y + height <= side; y++) {
                if (matchesAt(input, side, x, y, false) || matchesAt(input, side, x, y, true)) return true;
            }
        }
        return false;
    }

    private boolean matchesAt(CraftingInput input, int side, int left, int top, boolean mirrored) {
        for (int x = 0; x < side; x++) {
            for (int y = 0; y < side; y++) {
                int px = x - left, py = y - top;
                Ingredient want = null;
                if (px >= 0 && py >= 0 && px < width && py < height) want = pattern[(mirrored ? width - 1 - px : px) + py * width];
                ItemStack have = input.getItem(x + y * side);
                if (want == null ? !have.isEmpty() : !want.test(have)) return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) { return result.copy(); }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) { return result; }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        NonNullList<Ingredient> out = NonNullList.create();
        // Drops empty places; the game's list keeps them as Ingredient.EMPTY.
        for (Ingredient i : pattern) if (i != null) out.add(i);
        return out;
    }
}
