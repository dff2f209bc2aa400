// Stand-in for Jade's block accessor: the looked-at block, its block entity, the player and the server's data.
package snownee.jade.api;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

public record BlockAccessor(Level level, Player player, BlockPos position, BlockEntity blockEntity, CompoundTag serverData, boolean details) {
    public Level getLevel() { return level; }

    public Player getPlayer() { return player; }

    public BlockPos getPosition() { return position; }

    public Block getBlock() { return level.getBlockState(position).getBlock(); }

    public BlockEntity getBlockEntity() { return blockEntity; }

    public CompoundTag getServerData() { return serverData; }

    /** Whether the player holds the details key. */
    public boolean showDetails() { return details; }
}
