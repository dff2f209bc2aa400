// Stand-in for Minecraft's vanilla sound events that the mod names.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * Unlike Minecraft's, these three events join no registry.
 */
public class SoundEvents {
    public static final SoundEvent SHULKER_BOX_OPEN = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block.shulker_box.open"));
    public static final SoundEvent SHULKER_BOX_CLOSE = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block.shulker_box.close"));
    public static final SoundEvent UI_STONECUTTER_SELECT_RECIPE = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("ui.stonecutter.select_recipe"));
}
