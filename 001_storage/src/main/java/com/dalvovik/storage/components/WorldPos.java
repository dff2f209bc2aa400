/*
 * Pairs a dimension key with a block position. Its codec stores the dimension as its identifier
 * string and the position as an [x, y, z] list.
 */
package com.dalvovik.storage.components;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

/** A block position in a dimension, as a bound terminal keeps it. */
public record WorldPos(class_5321<class_1937> dim, class_2338 pos) {
    /**
     * The dimension key is written as its identifier string and rebuilt from it on decode. For
     * example, "minecraft:overworld" with [0, 70, 0] decodes back to the same key and position.
     */
    public static final Codec<WorldPos> CODEC = RecordCodecBuilder.<WorldPos>mapCodec(b -> b.group(
        Codec.STRING.<class_5321<class_1937>>xmap(s -> class_5321.method_29179(class_7924.field_41223, class_2960.method_12829(s)), k -> k.method_29177().toString())
            .fieldOf("dim").forGetter(WorldPos::dim),
        Codec.INT.listOf().xmap(l -> new class_2338(l.get(0), l.get(1), l.get(2)), p -> List.of(p.method_10263(), p.method_10264(), p.method_10260()))
            .fieldOf("pos").forGetter(WorldPos::pos)
    ).apply(b, WorldPos::new)).codec();
}
