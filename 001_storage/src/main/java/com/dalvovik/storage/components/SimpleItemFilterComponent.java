/*
 * Holds an item filter's stacks and its two flags as a record, with a codec that writes them under
 * stacks, match_nbt and allow_list.
 */
package com.dalvovik.storage.components;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.class_1799;

/** An item filter's settings: its (up to 9) stacks, whether components must match, allow or deny. */
public record SimpleItemFilterComponent(List<class_1799> stacks, boolean matchNbt, boolean allowList) {
    /**
     * Stacks use the optional stack codec, so empty slots are written and keep their places in the
     * list. The codec puts no limit on how many stacks there are.
     */
    public static final Codec<SimpleItemFilterComponent> CODEC = RecordCodecBuilder.<SimpleItemFilterComponent>mapCodec(b -> b.group(
        class_1799.OPTIONAL_CODEC.listOf().fieldOf("stacks").forGetter(SimpleItemFilterComponent::stacks),
        Codec.BOOL.fieldOf("match_nbt").forGetter(SimpleItemFilterComponent::matchNbt),
        Codec.BOOL.fieldOf("allow_list").forGetter(SimpleItemFilterComponent::allowList)
    ).apply(b, SimpleItemFilterComponent::new)).codec();
}
