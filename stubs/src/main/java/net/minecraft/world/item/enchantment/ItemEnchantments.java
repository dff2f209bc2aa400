// Stand-in for Minecraft's enchantments component: enchantment levels by enchantment id (read as
// holders from the host's enchantment registry), saved as {levels: {"<id>": level}}; a bare
// {"<id>": level} also reads.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    /**
     * Writes only levels; the game's component also writes show_in_tooltip and keeps that flag,
     * which this stub neither reads nor stores.
     */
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

    /**
     * Keyed by id, not by holder as in the game, so ids unknown to the host registry stay.
     */
    private final Map<ResourceLocation, Integer> levels;

    private ItemEnchantments(Map<ResourceLocation, Integer> levels) {
        this.levels = levels;
    }

    public boolean isEmpty() { return levels.isEmpty(); }

    /** The level of the enchantment, 0 when absent. */
    public int getLevel(Holder<Enchantment> enchantment) {
        return enchantment.unwrapKey().map(k -> levels.getOrDefault(k.location(), 0)).orElse(0);
    }

    /** The enchantments held that the registry knows, in order. */
    public Set<Holder<Enchantment>> keySet() {
        Set<Holder<Enchantment>> keys = new LinkedHashSet<>();
        // Such unknown ids are skipped here yet still count for isEmpty, equals and encoding.
        for (ResourceLocation id : levels.keySet()) Enchantments.REGISTRY.getHolder(ResourceKey.create(Registries.ENCHANTMENT, id)).ifPresent(keys::add);
        return keys;
    }

    /** A copy to change. */
    public static class Mutable {
        private final Map<ResourceLocation, Integer> levels;

        public Mutable(ItemEnchantments from) {
            this.levels = new LinkedHashMap<>(from.levels);
        }

        public int getLevel(Holder<Enchantment> enchantment) { return toImmutable().getLevel(enchantment); }

        public Set<Holder<Enchantment>> keySet() { return toImmutable().keySet(); }

        /** Sets the level; 0 or less removes the enchantment. */
        public void set(Holder<Enchantment> enchantment, int level) {
            ResourceLocation id = enchantment.unwrapKey().orElseThrow().location();
            if (level <= 0) levels.remove(id);
            else levels.put(id, Math.min(level, 255));
        }

        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > getLevel(enchantment)) set(enchantment, level);
        }

        public void removeIf(java.util.function.Predicate<Holder<Enchantment>> test) {
            // Reaches only registry-known entries via keySet, so unknown ids stay; the game tests
            // every held enchantment.
            for (Holder<Enchantment> h : keySet()) if (test.test(h)) set(h, 0);
        }

        public ItemEnchantments toImmutable() { return levels.isEmpty() ? EMPTY : new ItemEnchantments(new LinkedHashMap<>(levels)); }
    }

    @Override
    public boolean equals(Object o) { return o == this || o instanceof ItemEnchantments other && levels.equals(other.levels); }

    @Override
    public int hashCode() { return levels.hashCode(); }

    @Override
    public String toString() { return "ItemEnchantments{" + levels + "}"; }
}
