// Stand-in for Minecraft's vanilla enchantment tags that the mod and the host's menus name.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

public class EnchantmentTags {
    public static final TagKey<Enchantment> IN_ENCHANTING_TABLE = bind("in_enchanting_table");
    public static final TagKey<Enchantment> CURSE = bind("curse");

    private static TagKey<Enchantment> bind(String id) {
        return TagKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(id));
    }
}
