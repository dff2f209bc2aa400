// Stand-in for Minecraft's item frame: an entity hanging on the face of a block (the block behind
// it, against its facing), holding one item at one of eight turns. A player's use puts one of the
// held items into an empty frame or turns the item of a filled one; an attack drops the item, or
// breaks an empty frame (dropping the frame). Saved with its chunk.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ItemFrame extends Entity {
    private final EntityType<? extends ItemFrame> type;
    private BlockPos pos = BlockPos.ZERO;
    private Direction direction = Direction.SOUTH;
    private ItemStack item = ItemStack.EMPTY;
    private int rotation;

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) {
        super(level, 0.5F, 0.5F);
        this.type = type;
    }

    protected ItemFrame(EntityType<? extends ItemFrame> type, Level level, BlockPos pos, Direction direction) {
        this(type, level);
        this.pos = pos;
        setDirection(direction);
    }

    /** The block position the frame takes (in front of the block it hangs on). */
    public BlockPos getPos() { return pos; }

    public Direction getDirection() { return direction; }

    /** Faces the direction: the frame lies flat against the block behind, 1/16 thick. */
    public void setDirection(Direction direction) {
        this.direction = direction;
        Vec3 c = Vec3.atCenterOf(pos);
        setPos(c.x - direction.getStepX() * 0.46875, c.y - direction.getStepY() * 0.46875, c.z - direction.getStepZ() * 0.46875);
    }

    @Override
    public AABB getBoundingBox() {
        Direction.Axis axis = direction.getAxis();
        double dx = axis == Direction.Axis.X ? 0.03125 : 0.375, dy = axis == Direction.Axis.Y ? 0.03125 : 0.375, dz = axis == Direction.Axis.Z ? 0.03125 : 0.375;
        return new AABB(getX() - dx, getY() - dy, getZ() - dz, getX() + dx, getY() + dy, getZ() + dz);
    }

    public ItemStack getItem() { return item; }

    /** Holds one of the stack's items. */
    public void setItem(ItemStack stack) { item = stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1); }

    public void setRotation(int rotation) { this.rotation = Math.floorMod(rotation, 8); }

    protected ItemStack getFrameItemStack() { return new ItemStack(Items.ITEM_FRAME); }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        boolean filled = !item.isEmpty();
        if (level().isClientSide) return !filled && held.isEmpty() ? InteractionResult.PASS : InteractionResult.SUCCESS;
        if (!filled) {
            if (!held.isEmpty() && !isRemoved()) {
                setItem(held);
                if (!player.getAbilities().instabuild) held.shrink(1);
            }
        } else {
            setRotation(rotation + 1);
        }
        return InteractionResult.CONSUME;
    }

    /** Hit by a player: a filled frame drops its item; an empty one breaks and drops itself. */
    @Override
    public boolean skipAttackInteraction(Entity attacker) {
        if (isRemoved() || level().isClientSide) return true;
        if (item.isEmpty()) {
            kill();
            dropItem(attacker, true);
        } else {
            dropItem(attacker, false);
        }
        return true;
    }

    /** Empties the frame; nothing drops for a player in creative mode. */
    private void dropItem(Entity attacker, boolean dropSelf) {
        ItemStack dropped = item;
        item = ItemStack.EMPTY;
        if (attacker instanceof Player player && player.getAbilities().instabuild) return;
        if (dropSelf) spawnAtLocation(getFrameItemStack());
        if (!dropped.isEmpty()) spawnAtLocation(dropped.copy());
    }

    @Override
    public boolean save(CompoundTag tag) {
        tag.putString("id", EntityType.getKey(type).toString());
        tag.putInt("TileX", pos.getX());
        tag.putInt("TileY", pos.getY());
        tag.putInt("TileZ", pos.getZ());
        tag.putByte("Facing", (byte) direction.get3DDataValue());
        if (!item.isEmpty()) {
            tag.put("Item", item.save(registryAccess()));
            tag.putByte("ItemRotation", (byte) rotation);
        }
        return true;
    }

    @Override
    public void load(CompoundTag tag) {
        pos = new BlockPos(tag.getInt("TileX"), tag.getInt("TileY"), tag.getInt("TileZ"));
        setDirection(Direction.from3DDataValue(tag.getByte("Facing")));
        item = ItemStack.parseOptional(registryAccess(), tag.getCompound("Item"));
        rotation = tag.getByte("ItemRotation");
    }
}
