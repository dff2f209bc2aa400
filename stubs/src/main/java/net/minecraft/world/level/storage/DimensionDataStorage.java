// Stand-in for Minecraft's store of a level's saved data (the host's holds none).
package net.minecraft.world.level.storage;

public class DimensionDataStorage {
}
