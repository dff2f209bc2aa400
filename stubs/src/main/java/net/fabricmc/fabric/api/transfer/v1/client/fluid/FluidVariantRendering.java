// Stand-in for the Fabric Transfer API's client fluid rendering lookups: no sprite, white colour.
package net.fabricmc.fabric.api.transfer.v1.client.fluid;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public final class FluidVariantRendering {
    private FluidVariantRendering() {}

    /** The host loads no textures, so no fluid has a sprite. */
    public static TextureAtlasSprite getSprite(FluidVariant variant) { return null; }

    /** ARGB tint: white. */
    public static int getColor(FluidVariant variant) { return 0xFFFFFFFF; }
}
