package com.dalvovik.storage.fluid;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_2960;
import net.minecraft.class_3611;
import net.minecraft.class_3612;
import net.minecraft.class_6862;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9326;

// A fluid together with its component changes, identifying one kind of stored fluid.
public record FluidKey(class_3611 fluid, class_9326 components) {

    // Fluid tag c:experience, marking liquid experience.
    public static final class_6862<class_3611> EXPERIENCE =
        class_6862.method_40092(class_7924.field_41270, class_2960.method_60655("c", "experience"));

    /**
     * components is optional and defaults to the empty change set, so a key saved without it still
     * loads.
     */
    public static final Codec<FluidKey> CODEC = RecordCodecBuilder.create(i -> i.group(
        class_7923.field_41173.method_39673().fieldOf("id").forGetter(FluidKey::fluid),
        class_9326.field_49589.optionalFieldOf("components", class_9326.field_49588)
            .forGetter(FluidKey::components)
    ).apply(i, FluidKey::new));

    public static FluidKey of(class_3611 fluid) {
        // A key with no component changes. Two keys are equal only when both fluid and components
        // match.
        return new FluidKey(fluid, class_9326.field_49588);
    }

    public boolean isEmpty() {
        return fluid == class_3612.field_15906;
    }

    public boolean isExperience() {
        return fluid.method_15785().method_15767(EXPERIENCE);
    }

    public class_2520 save(class_7225.class_7874 reg) {
        // Throws when encoding fails, rather than returning an empty tag.
        return CODEC.encodeStart(reg.method_57093(class_2509.field_11560), this).getOrThrow();
    }

    // The same without registries, as network payloads carry it.
    public class_2520 save() {
        return CODEC.encodeStart(class_2509.field_11560, this).getOrThrow();
    }

    // null for anything that is not a compound, fails to parse, or is the empty fluid.
    public static FluidKey load(class_7225.class_7874 reg, class_2520 tag) {
        return load(reg.method_57093(class_2509.field_11560), tag);
    }

    // The same without registries, as network payloads carry it.
    public static FluidKey load(class_2520 tag) {
        return load(class_2509.field_11560, tag);
    }

    private static FluidKey load(DynamicOps<class_2520> ops, class_2520 tag) {
        // Non-compound tags, including a missing tag, are rejected before parsing.
        if (!(tag instanceof class_2487)) {
            return null;
        }
        FluidKey k = CODEC.parse(ops, tag).result().orElse(null);
        // The empty fluid is never handed out as a key, so callers only need to check for null.
        return k == null || k.isEmpty() ? null : k;
    }
}
