// Stand-in for Minecraft's block shape (the host keeps no shapes; only the type is named).
package net.minecraft.world.phys.shapes;

public abstract class VoxelShape {
}
