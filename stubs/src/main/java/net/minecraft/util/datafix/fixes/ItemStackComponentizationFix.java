// Stand-in for Minecraft's item stack fix of 1.20.5 (data version 3818): {id, Count, tag} becomes
// {id, count, components}. Of the tag, the keys the game knows that the mod meets become their
// components (a non-zero Damage, display.Name); every other key is kept under minecraft:custom_data.
package net.minecraft.util.datafix.fixes;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.Dynamic;
import com.mojang.serialization.DynamicOps;

public class ItemStackComponentizationFix {
    public static final int VERSION = 3818;

    public static <T> Dynamic<T> fix(Dynamic<T> input) {
        DynamicOps<T> ops = input.getOps();
        Map<String, T> stack = ops.getMap(input.getValue()).result().orElse(null);
        if (stack == null) return input;
        T count = stack.remove("Count");
        if (count != null) stack.put("count", ops.createInt(ops.getNumberValue(count).result().map(Number::intValue).orElse(1)));
        T tagValue = stack.remove("tag");
        Map<String, T> tag = tagValue == null ? new HashMap<>() : ops.getMap(tagValue).result().orElse(new HashMap<>());
        Map<String, T> components = new LinkedHashMap<>();
        T damage = tag.remove("Damage");
        int d = damage == null ? 0 : ops.getNumberValue(damage).result().map(Number::intValue).orElse(0);
        if (d != 0) components.put("minecraft:damage", ops.createInt(d));
        Map<String, T> display = tag.containsKey("display") ? ops.getMap(tag.get("display")).result().orElse(null) : null;
        if (display != null && display.containsKey("Name")) {
            components.put("minecraft:custom_name", display.remove("Name"));
            if (display.isEmpty()) tag.remove("display");
            else tag.put("display", ops.createMap(display));
        }
        if (!tag.isEmpty()) components.put("minecraft:custom_data", ops.createMap(tag));
        if (!components.isEmpty()) stack.put("components", ops.createMap(components));
        return new Dynamic<>(ops, ops.createMap(stack));
    }
}
