// Stand-in for Minecraft's vanilla item tags that the mod and the host's enchantments name.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Minecraft declares many more item tags; only these seven exist in this stub.
 */
public class ItemTags {
    public static final TagKey<Item> ANVIL = bind("anvil");
    public static final TagKey<Item> PLANKS = bind("planks");
    public static final TagKey<Item> SWORD_ENCHANTABLE = bind("enchantable/sword");
    public static final TagKey<Item> SHARP_WEAPON_ENCHANTABLE = bind("enchantable/sharp_weapon");
    public static final TagKey<Item> WEAPON_ENCHANTABLE = bind("enchantable/weapon");
    public static final TagKey<Item> DURABILITY_ENCHANTABLE = bind("enchantable/durability");
    public static final TagKey<Item> VANISHING_ENCHANTABLE = bind("enchantable/vanishing");

    private static TagKey<Item> bind(String id) {
        return TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(id));
    }
}
