// Stand-in for Minecraft's container loot component: the loot table (by id: the host has no loot
// tables) that fills a container item when first opened, with its seed.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.ResourceLocation;

public record SeededContainerLoot(ResourceLocation lootTable, long seed) {
    public static final Codec<SeededContainerLoot> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.comapFlatMap(s -> {
                ResourceLocation id = ResourceLocation.tryParse(s);
                return id != null ? DataResult.success(id) : DataResult.error(() -> "Not an id: " + s);
            }, ResourceLocation::toString).fieldOf("loot_table").forGetter(SeededContainerLoot::lootTable),
            Codec.LONG.optionalFieldOf("seed", 0L).forGetter(SeededContainerLoot::seed)
    ).apply(i, SeededContainerLoot::new));
}
