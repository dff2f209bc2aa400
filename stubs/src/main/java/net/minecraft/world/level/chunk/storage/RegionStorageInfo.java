// Stand-in for Minecraft's description of a region file store, only as a type in the mod's mixin.
package net.minecraft.world.level.chunk.storage;

public class RegionStorageInfo {
}
