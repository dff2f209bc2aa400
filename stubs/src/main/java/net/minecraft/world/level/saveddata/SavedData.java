// Stand-in for Minecraft's saved data: world data kept in the data folder, written when dirty.
package net.minecraft.world.level.saveddata;

public abstract class SavedData {
    private boolean dirty;

    public void setDirty() { dirty = true; }
}
