// Stand-in for Minecraft's chunk: the block states and block entities of a 16x16 column, saved as
// NBT {xPos, zPos, blocks, block_entities}.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Keeps states in a position map with air left out, and saves them as one state string per
 * position; Minecraft's saved chunks hold paletted block states per section instead.
 */
public class LevelChunk extends ChunkAccess {
    private final Level level;
    final Map<BlockPos, BlockState> states = new LinkedHashMap<>();
    final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos);
        this.level = level;
    }

    public Level getLevel() { return level; }

    public BlockState getBlockState(BlockPos pos) { return states.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }

    /** The host's write of a state; the level does the updates around it. */
    public void putBlockState(BlockPos pos, BlockState state) {
        if (state.isAir()) states.remove(pos);
        else states.put(pos, state);
    }

    public void putBlockEntity(BlockPos pos, BlockEntity be) { blockEntities.put(pos, be); }

    public BlockEntity removeBlockEntity(BlockPos pos) { return blockEntities.remove(pos); }

    /**
     * Minecraft writes chunk NBT in ChunkSerializer, not on the chunk itself.
     */
    public CompoundTag write(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("xPos", chunkPos.x);
        tag.putInt("zPos", chunkPos.z);
        ListTag blocks = new ListTag();
        states.forEach((p, s) -> {
            CompoundTag b = new CompoundTag();
            b.putLong("pos", p.asLong());
            b.putString("state", BlockState.CODEC.encodeStart(net.minecraft.nbt.NbtOps.INSTANCE, s).getOrThrow().getAsString());
            blocks.add(b);
        });
        tag.put("blocks", blocks);
        ListTag bes = new ListTag();
        blockEntities.values().forEach(be -> bes.add(be.saveWithFullMetadata(registries)));
        tag.put("block_entities", bes);
        return tag;
    }

    /** Reads the block states; the level adds the saved block entities. */
    public void read(CompoundTag tag) {
        ListTag blocks = tag.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag b = blocks.getCompound(i);
            BlockState state = BlockState.CODEC.parse(net.minecraft.nbt.NbtOps.INSTANCE, net.minecraft.nbt.StringTag.valueOf(b.getString("state"))).result().orElse(Blocks.AIR.defaultBlockState());
            putBlockState(BlockPos.of(b.getLong("pos")), state);
        }
    }
}
