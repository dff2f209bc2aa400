// Stand-in for Minecraft's container whose slots depend on the side (furnaces, brewing stands).
package net.minecraft.world;

import net.minecraft.core.Direction;

public interface WorldlyContainer extends Container {
    int[] getSlotsForFace(Direction side);
}
