// Stand-in for Minecraft's camera: where the client looks from.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);

    public Vec3 getPosition() { return position; }

    /** The host places the camera (at the local player's eyes in the game). */
    public void setPosition(Vec3 position) { this.position = position; }
}
