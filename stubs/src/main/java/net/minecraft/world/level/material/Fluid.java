// Stand-in for Minecraft's fluid type: still water and lava (the host has no flowing fluids).
package net.minecraft.world.level.material;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class Fluid {
    private final FluidState defaultState = new FluidState(this);

    public FluidState defaultFluidState() { return defaultState; }

    public boolean isSource(FluidState state) { return this != Fluids.EMPTY; }

    /** The filled bucket of this fluid, or air for none. */
    public Item getBucket() {
        return this == Fluids.WATER ? Items.WATER_BUCKET : this == Fluids.LAVA ? Items.LAVA_BUCKET : Items.AIR;
    }
}
