// Stand-in for Minecraft's shared constants: the game version, 1.21.1 (data version 3955).
package net.minecraft;

import net.minecraft.world.level.storage.DataVersion;

public class SharedConstants {
    public static final int WORLD_VERSION = 3955;
    private static final WorldVersion CURRENT_VERSION = () -> new DataVersion(WORLD_VERSION);

    public static WorldVersion getCurrentVersion() { return CURRENT_VERSION; }
}
