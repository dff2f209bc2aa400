// Stand-in for Minecraft's vanilla data component types that the mod names, registered in
// BuiltInRegistries.DATA_COMPONENT_TYPE under their vanilla ids.
package net.minecraft.core.component;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.SeededContainerLoot;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public class DataComponents {
    /** Text as its JSON form ({"text": ...} or {"translate": ..., "with": [...]}), as a string. */
    private static final Codec<Component> COMPONENT_JSON = Codec.STRING.comapFlatMap(s -> {
        try {
            return DataResult.success(fromJson(JsonParser.parseString(s)));
        } catch (JsonParseException | IllegalStateException e) {
            return DataResult.error(() -> "Not a text component: " + s);
        }
    }, c -> toJson(c).toString());

    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data", b -> b.persistent(CustomData.CODEC));
    /**
     * None of these types is given a stream codec, so build sends each one over the network as NBT
     * through its codec. The game instead gives max_damage and damage a VarInt stream codec.
     */
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage", b -> b.persistent(intRange(1)));
    public static final DataComponentType<Integer> DAMAGE = register("damage", b -> b.persistent(intRange(0)));
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", b -> b.persistent(COMPONENT_JSON));
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments", b -> b.persistent(ItemEnchantments.CODEC));
    public static final DataComponentType<FoodProperties> FOOD = register("food", b -> b.persistent(FoodProperties.DIRECT_CODEC));
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = register("stored_enchantments", b -> b.persistent(ItemEnchantments.CODEC));
    public static final DataComponentType<BundleContents> BUNDLE_CONTENTS = register("bundle_contents", b -> b.persistent(BundleContents.CODEC));
    public static final DataComponentType<CustomData> BLOCK_ENTITY_DATA = register("block_entity_data", b -> b.persistent(CustomData.CODEC));
    public static final DataComponentType<ItemContainerContents> CONTAINER = register("container", b -> b.persistent(ItemContainerContents.CODEC));
    public static final DataComponentType<SeededContainerLoot> CONTAINER_LOOT = register("container_loot", b -> b.persistent(SeededContainerLoot.CODEC));

    private static <T> DataComponentType<T> register(String id, UnaryOperator<DataComponentType.Builder<T>> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(id), builder.apply(DataComponentType.builder()).build());
    }

    private static Codec<Integer> intRange(int min) {
        return Codec.INT.flatXmap(i -> check(i, min), i -> check(i, min));
    }

    private static DataResult<Integer> check(int value, int min) {
        return value >= min ? DataResult.success(value) : DataResult.error(() -> "Value must be at least " + min + ": " + value);
    }

    private static JsonElement toJson(Component c) {
        JsonObject json = new JsonObject();
        if (c.key() == null) {
            json.addProperty("text", c.getString());
            return json;
        }
        json.addProperty("translate", c.key());
        if (c.args().length > 0) {
            JsonArray with = new JsonArray();
            for (Object arg : c.args()) {
                if (arg instanceof Component a) with.add(toJson(a));
                else with.add(String.valueOf(arg));
            }
            json.add("with", with);
        }
        return json;
    }

    private static Component fromJson(JsonElement json) {
        if (json.isJsonPrimitive()) return Component.literal(json.getAsString());
        JsonObject o = json.getAsJsonObject();
        if (!o.has("translate")) return Component.literal(o.has("text") ? o.get("text").getAsString() : "");
        List<Object> args = new ArrayList<>();
        if (o.has("with")) for (JsonElement arg : o.getAsJsonArray("with")) args.add(arg.isJsonPrimitive() ? arg.getAsString() : fromJson(arg));
        return Component.translatable(o.get("translate").getAsString(), args.toArray());
    }
}
