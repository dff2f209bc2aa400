// Stand-in for Minecraft's enchantments component: enchantment levels by enchantment id (the host
// has no enchantment registry), saved as {levels: {"<id>": level}}; a bare {"<id>": level} also reads.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.resources.ResourceLocation;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    public static final Codec<ItemEnchantments> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemEnchantments input) {
            Map<String, T> levels = new LinkedHashMap<>();
            input.levels.forEach((id, level) -> levels.put(id.toString(), ops.createInt(level)));
            return DataResult.success(ops.createMap(Map.of("levels", ops.createMap(levels))));
        }

        @Override
        public <T> DataResult<ItemEnchantments> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> map.containsKey("levels") ? ops.getMap(map.get("levels")) : DataResult.success(map)).flatMap(map -> {
                Map<ResourceLocation, Integer> levels = new LinkedHashMap<>();
                for (Map.Entry<String, T> e : map.entrySet()) {
                    ResourceLocation id = ResourceLocation.tryParse(e.getKey());
                    DataResult<Number> level = ops.getNumberValue(e.getValue());
                    if (id == null || level.isError() || level.getOrThrow().intValue() < 1 || level.getOrThrow().intValue() > 255) {
                        return DataResult.error(() -> "Bad enchantment " + e.getKey() + ": " + e.getValue());
                    }
                    levels.put(id, level.getOrThrow().intValue());
                }
                return DataResult.success(levels.isEmpty() ? EMPTY : new ItemEnchantments(levels));
            });
        }
    };

    private final Map<ResourceLocation, Integer> levels;

    private ItemEnchantments(Map<ResourceLocation, Integer> levels) {
        this.levels = levels;
    }

    public boolean isEmpty() { return levels.isEmpty(); }

    public int size() { return levels.size(); }

    @Override
    public boolean equals(Object o) { return o == this || o instanceof ItemEnchantments other && levels.equals(other.levels); }

    @Override
    public int hashCode() { return levels.hashCode(); }

    @Override
    public String toString() { return "ItemEnchantments{" + levels + "}"; }
}
