// Stand-in for Minecraft's proto chunk view of a finished level chunk, as a chunk read from disk
// comes back from the chunk serializer.
package net.minecraft.world.level.chunk;

public class ImposterProtoChunk extends ProtoChunk {
    private final LevelChunk wrapped;

    public ImposterProtoChunk(LevelChunk wrapped, boolean allowWrites) {
        super(wrapped.getPos());
        this.wrapped = wrapped;
    }

    public LevelChunk getWrapped() { return wrapped; }
}
