/*
 * Each FluidKey, components included, goes through FluidNetwork.variant before being handed to
 * Fabric's FluidVariantRendering.
 */
package com.dalvovik.storage.fluid;

import net.fabricmc.fabric.api.transfer.v1.client.fluid.FluidVariantRendering;
import net.minecraft.class_1058;

// Client-side sprite and colour lookups for fluid keys.
public class FluidRender {

    public static class_1058 sprite(FluidKey key) {
        return FluidVariantRendering.getSprite(FluidNetwork.variant(key));
    }

    public static int color(FluidKey key) {
        return FluidVariantRendering.getColor(FluidNetwork.variant(key));
    }
}
