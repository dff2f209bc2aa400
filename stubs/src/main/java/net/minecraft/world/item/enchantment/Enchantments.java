// Stand-in for Minecraft's enchantment keys, with the enchantments that the game's data defines
// for them: the host registers a few vanilla ones here (with their vanilla weights and costs).
package net.minecraft.world.item.enchantment;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.ItemTags;

public class Enchantments {
    /** The world's enchantment registry (data-driven in the game, fixed in the host). */
    public static final MappedRegistry<Enchantment> REGISTRY = new MappedRegistry<>(Registries.ENCHANTMENT, null);

    public static final ResourceKey<Enchantment> SHARPNESS = register("sharpness", ItemTags.SHARP_WEAPON_ENCHANTABLE, ItemTags.SWORD_ENCHANTABLE, 10, 5, 1, 11, 21, 11, 1, "damage");
    public static final ResourceKey<Enchantment> SMITE = register("smite", ItemTags.WEAPON_ENCHANTABLE, ItemTags.SWORD_ENCHANTABLE, 5, 5, 5, 8, 25, 8, 2, "damage");
    public static final ResourceKey<Enchantment> KNOCKBACK = register("knockback", ItemTags.SWORD_ENCHANTABLE, null, 5, 2, 5, 20, 55, 20, 2, null);
    public static final ResourceKey<Enchantment> UNBREAKING = register("unbreaking", ItemTags.DURABILITY_ENCHANTABLE, null, 5, 3, 5, 8, 55, 8, 2, null);
    public static final ResourceKey<Enchantment> MENDING = register("mending", ItemTags.DURABILITY_ENCHANTABLE, null, 2, 1, 0, 25, 75, 25, 4, null);
    public static final ResourceKey<Enchantment> VANISHING_CURSE = register("vanishing_curse", ItemTags.VANISHING_ENCHANTABLE, null, 1, 1, 25, 0, 50, 0, 8, null);

    private static ResourceKey<Enchantment> register(String id, TagKey<net.minecraft.world.item.Item> supported, TagKey<net.minecraft.world.item.Item> primary,
                                                     int weight, int maxLevel, int minBase, int minPerLevel, int maxBase, int maxPerLevel, int anvilCost, String exclusiveSet) {
        ResourceLocation location = ResourceLocation.withDefaultNamespace(id);
        Registry.register(REGISTRY, location, new Enchantment(Component.translatable("enchantment.minecraft." + id), supported, primary,
                weight, maxLevel, minBase, minPerLevel, maxBase, maxPerLevel, anvilCost,
                exclusiveSet == null ? null : TagKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace("exclusive_set/" + exclusiveSet))));
        return ResourceKey.create(Registries.ENCHANTMENT, location);
    }
}
