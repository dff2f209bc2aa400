// Stand-in for Minecraft's entity: a level, a position and a size, removed for a reason (which its
// level hears of at once); players interact with and attack it, and a kind that is saved writes
// itself for its chunk.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private Level level;
    private double x, y, z;
    private final float width, height;
    private RemovalReason removalReason;
    private static int nextId;
    private final int id = ++nextId;

    /** The width and height are the entity type's dimensions in the game. */
    protected Entity(Level level, float width, float height) {
        this.level = level;
        this.width = width;
        this.height = height;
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
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The box of the entity's size standing at its position. */
    public AABB getBoundingBox() {
        double w = width / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + height, z + w);
    }

    public boolean isAlive() { return !isRemoved(); }

    /** The host moves no entities, so the motion is not kept. */
    public void setDeltaMovement(Vec3 motion) {}

    public void setDeltaMovement(double x, double y, double z) {}

    protected final net.minecraft.util.RandomSource random = net.minecraft.util.RandomSource.create();
    private final java.util.UUID uuid = java.util.UUID.randomUUID();

    public java.util.UUID getUUID() { return uuid; }

    public net.minecraft.core.BlockPos blockPosition() { return new net.minecraft.core.BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public net.minecraft.server.MinecraftServer getServer() { return level.getServer(); }

    public net.minecraft.core.RegistryAccess registryAccess() { return level.registryAccess(); }

    public boolean isRemoved() { return removalReason != null; }

    public RemovalReason getRemovalReason() { return removalReason; }

    /** Removes the entity for the reason; its level drops it and tells the game bus it left. */
    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        level.entityRemoved(this);
    }

    public void kill() { remove(RemovalReason.KILLED); }

    public void discard() { remove(RemovalReason.DISCARDED); }

    /** A player's use of the entity (right click); most entities do nothing. */
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** A player's attack: true when the entity handled it itself (the host deals no damage). */
    public boolean skipAttackInteraction(Entity attacker) { return false; }

    /** Drops the stack as an item entity where this entity is. */
    public ItemEntity spawnAtLocation(ItemStack stack) {
        if (stack.isEmpty() || level.isClientSide) return null;
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    /** Writes the entity, with its type's id, for its chunk; false for a kind the host does not save. */
    public boolean save(CompoundTag tag) { return false; }

    /** Reads what {@link #save} wrote. */
    public void load(CompoundTag tag) {}

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        /** Whether the entity is gone for good (not merely unloaded or moved). */
        public boolean shouldDestroy() { return destroy; }
    }
}
