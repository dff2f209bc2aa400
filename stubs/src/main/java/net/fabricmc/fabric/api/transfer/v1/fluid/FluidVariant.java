// Stand-in for the Fabric Transfer API's fluid variant: a fluid with its data component changes, without an amount.
package net.fabricmc.fabric.api.transfer.v1.fluid;

import java.util.Objects;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidVariant {
    private final Fluid fluid;
    private final DataComponentPatch components;

    private FluidVariant(Fluid fluid, DataComponentPatch components) {
        this.fluid = fluid;
        this.components = components;
    }

    public static FluidVariant of(Fluid fluid, DataComponentPatch components) {
        return new FluidVariant(fluid, components);
    }

    public Fluid getFluid() {
        return fluid;
    }

    public DataComponentPatch getComponents() {
        return components;
    }

    /** True for the empty fluid, the variant that stands for "nothing". */
    public boolean isBlank() {
        return fluid == Fluids.EMPTY;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FluidVariant other && fluid == other.fluid && components.equals(other.components);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fluid, components);
    }
}
