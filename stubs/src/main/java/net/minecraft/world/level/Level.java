// Stand-in for Minecraft's level: chunks of block states and block entities, block updates to
// neighbours (NeoForge's onNeighborChange for comparator-output changes), block entity tickers
// and entities by id (NeoForge's join and leave events on the game bus as they are added and
// removed).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

public class Level implements LevelAccessor {
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;

    public final boolean isClientSide;
    public final net.minecraft.util.RandomSource random = net.minecraft.util.RandomSource.create();
    protected final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();
    private final Map<BlockPos, Runnable> tickers = new LinkedHashMap<>();
    private final List<BlockEntity> freshBlockEntities = new ArrayList<>();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private long gameTime;

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    @Override
    public boolean isClientSide() { return isClientSide; }

    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    private final ChunkSource chunkSource = new ChunkSource(this);
    /**
     * Each level owns its own recipe manager; in the game the levels share the server's.
     */
    private final RecipeManager recipeManager = new RecipeManager();

    public MinecraftServer getServer() { return null; }

    public ResourceKey<Level> dimension() { return OVERWORLD; }

    public ChunkSource getChunkSource() { return chunkSource; }

    public RecipeManager getRecipeManager() { return recipeManager; }

    /**
     * Gives the empty registry access; the game's level gives the server's registries.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }

    public long getGameTime() { return gameTime; }

    /**
     * Checks only the build height; chunks are made on demand, while the game also needs the chunk
     * loaded.
     */
    public boolean isLoaded(BlockPos pos) { return pos.getY() >= MIN_Y && pos.getY() < MAX_Y; }

    public boolean hasChunkAt(BlockPos pos) { return isLoaded(pos); }

    /** The host plays no sounds. */
    public void playSound(net.minecraft.world.entity.player.Player player, BlockPos pos, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {}

    /** The host has no game event listeners. */
    public void gameEvent(net.minecraft.world.entity.Entity entity, net.minecraft.core.Holder<net.minecraft.world.level.gameevent.GameEvent> event, BlockPos pos) {}

    public LevelChunk getChunkAt(BlockPos pos) {
        return chunks.computeIfAbsent(new ChunkPos(pos), p -> new LevelChunk(this, p));
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return isLoaded(pos) ? getChunkAt(pos).getBlockState(pos) : Blocks.AIR.defaultBlockState();
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return isLoaded(pos) ? getChunkAt(pos).getBlockEntity(pos) : null;
    }

    /** Flags as in the game: 1 updates the neighbours, 2 sends to clients, 64 is a piston move. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!isLoaded(pos)) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        getChunkAt(pos).putBlockState(pos, state);
        boolean moving = (flags & 64) != 0;
        if (!isClientSide) old.onRemove(this, pos, state, moving);
        if (state.getBlock() instanceof EntityBlock entityBlock && !old.is(state.getBlock())) {
            BlockEntity be = entityBlock.newBlockEntity(pos, state);
            if (be != null) setBlockEntity(be);
        }
        if (!isClientSide) state.onPlace(this, pos, old, moving);
        // Flag 2 is ignored and no shape or light updates happen; in the game flag 2 sends the
        // change to clients.
        if ((flags & 1) != 0) {
            updateNeighborsAt(pos, old.getBlock());
            if (!isClientSide && state.hasAnalogOutputSignal()) updateNeighbourForOutputSignal(pos, state.getBlock());
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3 | (movedByPiston ? 64 : 0));
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        // dropBlock is ignored, so nothing drops; the game drops the block's loot when it is true.
        return !getBlockState(pos).isAir() && removeBlock(pos, false);
    }

    public void setBlockEntity(BlockEntity be) {
        // Stores the block entity whatever block stands there; the game's chunk refuses one whose
        // block state has no block entity.
        BlockPos pos = be.getBlockPos();
        BlockEntity old = getChunkAt(pos).getBlockEntity(pos);
        if (old != null && old != be) old.setRemoved();
        be.setLevel(this);
        be.clearRemoved();
        getChunkAt(pos).putBlockEntity(pos, be);
        BlockState state = getBlockState(pos);
        if (state.getBlock() instanceof EntityBlock entityBlock) addTicker(be, entityBlock.getTicker(this, state, be.getType()));
        freshBlockEntities.add(be);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void addTicker(BlockEntity be, BlockEntityTicker<T> ticker) {
        if (ticker == null) return;
        tickers.put(be.getBlockPos(), () -> {
            if (!be.isRemoved()) ticker.tick(this, be.getBlockPos(), getBlockState(be.getBlockPos()), (T) be);
        });
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = getChunkAt(pos).removeBlockEntity(pos);
        if (be != null) be.setRemoved();
        tickers.remove(pos);
    }

    /** A block entity changed: NeoForge tells the neighbours whose comparator reads it. */
    public void blockEntityChanged(BlockPos pos) {
        BlockState state = getBlockState(pos);
        if (!state.isAir()) updateNeighbourForOutputSignal(pos, state.getBlock());
    }

    /** The power the block at pos gives out toward the side (a direct signal; the host has no wires). */
    public int getSignal(BlockPos pos, Direction side) { return getBlockState(pos).getSignal(this, pos, side); }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction d : Direction.values()) if (getSignal(pos.relative(d), d) > 0) return true;
        return false;
    }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        // Neighbours are told at once in Direction.values() order; the game queues updates and
        // goes west, east, down, up, north, south.
        for (Direction d : Direction.values()) {
            BlockPos neighbour = pos.relative(d);
            getBlockState(neighbour).handleNeighborChanged(this, neighbour, block, pos, false);
        }
    }

    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
        // Only the four direct neighbours hear; the game also reaches past a solid neighbour to a
        // block that watches weak changes, as a comparator.
        for (Direction d : new Direction[] {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST}) {
            BlockPos neighbour = pos.relative(d);
            if (isLoaded(neighbour)) getBlockState(neighbour).getBlock().onNeighborChange(getBlockState(neighbour), this, neighbour, pos);
        }
    }

    /** A sound or particle effect for the players near pos; the host plays and shows none. */
    public void levelEvent(int type, BlockPos pos, int data) {}

    /** Adds the entity unless it is removed or a listener of the join event cancels it. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.put(entity.getId(), entity);
        return true;
    }

    /** Told by a removed entity (the game's entity callback): the level drops it and says it left. */
    public void entityRemoved(Entity entity) {
        if (entities.remove(entity.getId(), entity)) NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    public Entity getEntity(int id) { return entities.get(id); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) { return getEntitiesOfClass(type, area, e -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (type.isInstance(e) && area.intersects(e.getBoundingBox()) && filter.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }

    /** One game tick: fresh block entities get onLoad, then the tickers run. */
    public void tick() {
        gameTime++;
        List<BlockEntity> fresh = new ArrayList<>(freshBlockEntities);
        freshBlockEntities.clear();
        for (BlockEntity be : fresh) if (!be.isRemoved()) be.onLoad();
        for (Runnable ticker : new ArrayList<>(tickers.values())) ticker.run();
    }
}
