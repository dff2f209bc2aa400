// Stand-in for Minecraft's bucket: empty, or holding one bucket of a fluid.
package net.minecraft.world.item;

import net.minecraft.world.level.material.Fluid;

public class BucketItem extends Item {
    private final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }

    /** NeoForge: the fluid in the bucket (empty for the empty bucket). */
    public Fluid getFluid() { return content; }
}
