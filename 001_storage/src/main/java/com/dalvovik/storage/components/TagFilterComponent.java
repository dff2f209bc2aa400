/*
 * Holds a list of tags and an allow-list flag, stored under the keys "tags" and "allow_list".
 */
package com.dalvovik.storage.components;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.dalvovik.storage.migration.LegacyIds;

import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

public record TagFilterComponent(List<class_6862<class_1792>> tags, boolean allowList) {
    /**
     * Encoding writes each tag unchanged and only decoding maps legacy ids, so an old id is
     * rewritten the next time the component is saved. The map codec is turned into a plain codec
     * at the end.
     */
    public static final Codec<TagFilterComponent> CODEC = RecordCodecBuilder.<TagFilterComponent>mapCodec(b -> b.group(
        // Legacy tag ids are mapped to their current names when parsed.
        Codec.list(class_6862.method_40090(class_7924.field_41197).xmap(t -> LegacyIds.isOld(t.comp_327())
            ? class_6862.method_40092(class_7924.field_41197, LegacyIds.toCurrent(t.comp_327())) : t, t -> t)).fieldOf("tags").forGetter(TagFilterComponent::tags),
        Codec.BOOL.fieldOf("allow_list").forGetter(TagFilterComponent::allowList)
    ).apply(b, TagFilterComponent::new)).codec();
}
