// Stand-in for NeoForge's chunk data events: a chunk's NBT as it is read from disk (before its block
// entities load from it) and as it is about to be written.
package net.neoforged.neoforge.event.level;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;

public abstract class ChunkDataEvent extends ChunkEvent {
    private final CompoundTag data;

    protected ChunkDataEvent(ChunkAccess chunk, LevelAccessor level, CompoundTag data) {
        super(chunk, level);
        this.data = data;
    }

    /** The chunk's NBT; listeners may change it. */
    public CompoundTag getData() { return data; }

    public static class Load extends ChunkDataEvent {
        public Load(ChunkAccess chunk, LevelAccessor level, CompoundTag data) {
            super(chunk, level, data);
        }
    }

    public static class Save extends ChunkDataEvent {
        public Save(ChunkAccess chunk, LevelAccessor level, CompoundTag data) {
            super(chunk, level, data);
        }
    }
}
