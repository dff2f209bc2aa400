// Stand-in for Minecraft's registry lookup, handed to NBT save and load.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
