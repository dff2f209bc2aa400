// Stand-in for Minecraft's entity: a level and a position.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private Level level;
    private double x, y, z;
    private boolean removed;
    private static int nextId;
    private final int id = ++nextId;

    protected Entity(Level level) {
        this.level = level;
    }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public int getId() { return id; }

    public double getEyeY() { return y + 1.62; }

    public Vec3 position() { return new Vec3(x, y, z); }

    /** Where the entity looks from; the host's entities have a player's eye height. */
    public Vec3 getEyePosition() { return new Vec3(x, y + 1.62, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public boolean isAlive() { return !removed; }

    /** The host moves no entities, so the motion is not kept. */
    public void setDeltaMovement(Vec3 motion) {}

    public void setDeltaMovement(double x, double y, double z) {}

    private final java.util.UUID uuid = java.util.UUID.randomUUID();

    public java.util.UUID getUUID() { return uuid; }

    public net.minecraft.core.BlockPos blockPosition() { return new net.minecraft.core.BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public net.minecraft.server.MinecraftServer getServer() { return level.getServer(); }

    public net.minecraft.core.RegistryAccess registryAccess() { return level.registryAccess(); }

    public void discard() { removed = true; }
}
