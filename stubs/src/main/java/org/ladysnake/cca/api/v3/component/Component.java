// Stand-in for Cardinal Components' component: data that reads and writes itself as NBT.
package org.ladysnake.cca.api.v3.component;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public interface Component {
    void readFromNbt(CompoundTag tag, HolderLookup.Provider registryLookup);

    void writeToNbt(CompoundTag tag, HolderLookup.Provider registryLookup);
}
