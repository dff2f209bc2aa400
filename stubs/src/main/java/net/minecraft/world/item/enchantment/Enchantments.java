// Stand-in for Minecraft's enchantment keys, with the enchantments that the game's data defines
// for them: the host registers a few vanilla ones here (with the items they fit and their highest level).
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

    public static final ResourceKey<Enchantment> SHARPNESS = register("sharpness", ItemTags.SHARP_WEAPON_ENCHANTABLE, 5);
    public static final ResourceKey<Enchantment> SMITE = register("smite", ItemTags.WEAPON_ENCHANTABLE, 5);
    public static final ResourceKey<Enchantment> KNOCKBACK = register("knockback", ItemTags.SWORD_ENCHANTABLE, 2);
    public static final ResourceKey<Enchantment> UNBREAKING = register("unbreaking", ItemTags.DURABILITY_ENCHANTABLE, 3);
    public static final ResourceKey<Enchantment> MENDING = register("mending", ItemTags.DURABILITY_ENCHANTABLE, 1);
    public static final ResourceKey<Enchantment> VANISHING_CURSE = register("vanishing_curse", ItemTags.VANISHING_ENCHANTABLE, 1);

    private static ResourceKey<Enchantment> register(String id, TagKey<net.minecraft.world.item.Item> supported, int maxLevel) {
        ResourceLocation location = ResourceLocation.withDefaultNamespace(id);
        Registry.register(REGISTRY, location, new Enchantment(Component.translatable("enchantment.minecraft." + id), supported, maxLevel));
        return ResourceKey.create(Registries.ENCHANTMENT, location);
    }
}
