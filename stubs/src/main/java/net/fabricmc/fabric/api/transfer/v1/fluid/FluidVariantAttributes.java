// Stand-in for the Fabric Transfer API's fluid variant attributes: what a fluid variant is called.
package net.fabricmc.fabric.api.transfer.v1.fluid;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class FluidVariantAttributes {
    private FluidVariantAttributes() {
    }

    /** The fluid's block name, "block.<namespace>.<path>" of its id. */
    public static Component getName(FluidVariant variant) {
        ResourceLocation id = BuiltInRegistries.FLUID.getKey(variant.getFluid());
        return Component.translatable("block." + id.getNamespace() + "." + id.getPath());
    }
}
