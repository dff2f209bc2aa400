// Stand-in for Minecraft's vanilla sound events that the mod names.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent UI_STONECUTTER_SELECT_RECIPE = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("ui.stonecutter.select_recipe"));
}
