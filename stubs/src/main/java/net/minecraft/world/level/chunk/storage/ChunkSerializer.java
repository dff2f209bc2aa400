// Stand-in for Minecraft's chunk reader and writer, only as the target the mod's mixin names (the
// host weaves no mixins; its levels read and write chunk NBT themselves).
package net.minecraft.world.level.chunk.storage;

public class ChunkSerializer {
}
