// Stand-in for a server world (level) of the host: its chunks are saved as compressed NBT, one file
// a chunk under <world>/<name>/chunks, with the entities that stand in them ("entities"), when the
// server stops, and read back when it starts, with NeoForge's chunk events in the game's order:
// ChunkDataEvent.Load on the read NBT before the block entities load from it, ChunkEvent.Load once
// the chunk is in the level (also for a chunk made new), ChunkDataEvent.Save on the NBT before it is
// written.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkDataEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Path chunkDir;

    public ServerLevel(MinecraftServer server, Path levelDir) {
        super(false);
        this.server = server;
        this.chunkDir = levelDir.resolve("chunks");
    }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public RegistryAccess registryAccess() { return server.registryAccess(); }

    /** A chunk not loaded yet is made new (the host generates nothing) and joins the level. */
    @Override
    public LevelChunk getChunkAt(BlockPos pos) {
        LevelChunk chunk = chunks.get(new ChunkPos(pos));
        if (chunk != null) return chunk;
        chunk = super.getChunkAt(pos);
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, this, true));
        return chunk;
    }

    public void load() {
        if (!Files.isDirectory(chunkDir)) return;
        List<Path> files;
        try (Stream<Path> list = Files.list(chunkDir)) {
            files = list.filter(p -> p.toString().endsWith(".dat")).sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Path file : files) {
            try {
                CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
                LevelChunk chunk = new LevelChunk(this, new ChunkPos(tag.getInt("xPos"), tag.getInt("zPos")));
                chunk.read(tag);
                NeoForge.EVENT_BUS.post(new ChunkDataEvent.Load(chunk, this, tag));
                chunks.put(chunk.getPos(), chunk);
                ListTag bes = tag.getList("block_entities", Tag.TAG_COMPOUND);
                for (int i = 0; i < bes.size(); i++) {
                    CompoundTag be = bes.getCompound(i);
                    BlockPos pos = new BlockPos(be.getInt("x"), be.getInt("y"), be.getInt("z"));
                    BlockEntity loaded = BlockEntity.loadStatic(pos, getBlockState(pos), be, registryAccess());
                    if (loaded != null) setBlockEntity(loaded);
                }
                NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, this, false));
                ListTag saved = tag.getList("entities", Tag.TAG_COMPOUND);
                for (int i = 0; i < saved.size(); i++) EntityType.create(saved.getCompound(i), this).ifPresent(this::addFreshEntity);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public void save() {
        try {
            Files.createDirectories(chunkDir);
            Map<ChunkPos, ListTag> saved = new HashMap<>();
            for (Entity entity : entities.values()) {
                CompoundTag e = new CompoundTag();
                if (entity.save(e)) saved.computeIfAbsent(getChunkAt(entity.blockPosition()).getPos(), p -> new ListTag()).add(e);
            }
            for (LevelChunk chunk : List.copyOf(chunks.values())) {
                CompoundTag tag = chunk.write(registryAccess());
                tag.put("entities", saved.getOrDefault(chunk.getPos(), new ListTag()));
                NeoForge.EVENT_BUS.post(new ChunkDataEvent.Save(chunk, this, tag));
                NbtIo.writeCompressed(tag, chunkDir.resolve("c." + chunk.getPos().x + "." + chunk.getPos().z + ".dat"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
