// Stand-in for Minecraft's recipe manager: the host's recipes are a few vanilla smelting,
// stonecutting and smithing ones.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/**
 * Holds a fixed list built in the constructor, while vanilla loads its recipes from data packs.
 */
public class RecipeManager {
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    public RecipeManager() {
        smelting("iron_ingot_from_smelting_raw_iron", Items.RAW_IRON, Items.IRON_INGOT);
        smelting("gold_ingot_from_smelting_raw_gold", Items.RAW_GOLD, Items.GOLD_INGOT);
        // Sticks: two planks, one above the other.
        add("stick", new ShapedRecipe(1, 2, new Ingredient[] {Ingredient.of(Items.OAK_PLANKS, Items.SPRUCE_PLANKS), Ingredient.of(Items.OAK_PLANKS, Items.SPRUCE_PLANKS)}, new ItemStack(Items.STICK, 4)));
        stonecutting("stone_slab_from_stone_stonecutting", Items.STONE, Items.STONE_SLAB, 2);
        stonecutting("stone_stairs_from_stone_stonecutting", Items.STONE, Items.STONE_STAIRS, 1);
        stonecutting("stone_bricks_from_stone_stonecutting", Items.STONE, Items.STONE_BRICKS, 1);
        add("netherite_sword_smithing", new SmithingTransformRecipe(Ingredient.of(Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE),
                Ingredient.of(Items.DIAMOND_SWORD), Ingredient.of(Items.NETHERITE_INGOT), new ItemStack(Items.NETHERITE_SWORD)));
    }

    private void smelting(String id, ItemLike input, ItemLike result) {
        add(id, new SmeltingRecipe(Ingredient.of(input), new ItemStack(result)));
    }

    private void stonecutting(String id, ItemLike input, ItemLike result, int count) {
        add(id, new StonecutterRecipe(Ingredient.of(input), new ItemStack(result, count)));
    }

    private void add(String id, Recipe<?> recipe) {
        recipes.add(new RecipeHolder<>(ResourceLocation.withDefaultNamespace(id), recipe));
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return recipes.stream().filter(r -> r.id().equals(id)).findFirst();
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> out = new ArrayList<>();
        for (RecipeHolder<?> recipe : recipes) {
            if (recipe.value().getType() == type) out.add((RecipeHolder<T>) recipe);
        }
        return out;
    }

    /** The first recipe of the type that matches the input. */
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        return getAllRecipesFor(type).stream().filter(r -> r.value().matches(input, level)).findFirst();
    }

    /** Every recipe of the type that matches the input, sorted by its result's name key. */
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getRecipesFor(RecipeType<T> type, I input, Level level) {
        return getAllRecipesFor(type).stream().filter(r -> r.value().matches(input, level))
                .sorted(Comparator.comparing(r -> descriptionId(r.value().getResultItem(level.registryAccess()))))
                .collect(java.util.stream.Collectors.toCollection(ArrayList::new));
    }

    /**
     * Builds vanilla's description id form, except that slashes in the path stay as they are,
     * where vanilla turns them into dots.
     */
    private static String descriptionId(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return (stack.getItem() instanceof net.minecraft.world.item.BlockItem ? "block." : "item.") + id.getNamespace() + "." + id.getPath();
    }
}
