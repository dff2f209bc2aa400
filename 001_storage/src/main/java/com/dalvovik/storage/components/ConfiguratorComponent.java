/*
 * Holds the configurator's saved state as a record and defines the codec that writes it. Every
 * position is written as a three-integer list, and each other field sits under its own snake_case
 * key.
 */
package com.dalvovik.storage.components;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.class_2338;

/** The inventory configurator's state: the bound block, its modes, its selection and last action. */
public record ConfiguratorComponent(class_2338 bound, boolean isBound, boolean selecting, boolean showInvBox, boolean massSelect,
        class_2338 boxStart, List<class_2338> selection, long lastAction) {
    /**
     * A position is written as [x, y, z]. Decoding reads indexes 0 to 2 and ignores any later
     * entries.
     */
    private static final Codec<class_2338> POS = Codec.INT.listOf().xmap(l -> new class_2338(l.get(0), l.get(1), l.get(2)),
        p -> List.of(p.method_10263(), p.method_10264(), p.method_10260()));

    /**
     * Built as a map codec and turned into a plain codec. All eight fields are required, so
     * decoding fails when any key is missing. Example: bound (1, 64, -3) is written as "bound":
     * [1, 64, -3].
     */
    public static final Codec<ConfiguratorComponent> CODEC = RecordCodecBuilder.<ConfiguratorComponent>mapCodec(b -> b.group(
        POS.fieldOf("bound").forGetter(ConfiguratorComponent::bound),
        Codec.BOOL.fieldOf("is_bound").forGetter(ConfiguratorComponent::isBound),
        Codec.BOOL.fieldOf("selecting").forGetter(ConfiguratorComponent::selecting),
        Codec.BOOL.fieldOf("show_inv_box").forGetter(ConfiguratorComponent::showInvBox),
        Codec.BOOL.fieldOf("mass_select").forGetter(ConfiguratorComponent::massSelect),
        POS.fieldOf("box_start").forGetter(ConfiguratorComponent::boxStart),
        POS.listOf().fieldOf("selection").forGetter(ConfiguratorComponent::selection),
        Codec.LONG.fieldOf("last_action").forGetter(ConfiguratorComponent::lastAction)
    ).apply(b, ConfiguratorComponent::new)).codec();
}
