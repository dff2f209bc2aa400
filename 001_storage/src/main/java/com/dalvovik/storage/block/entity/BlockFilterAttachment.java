/*
 * Wraps a BlockFilter as a NeoForge attachment that can be saved, passing both NBT directions
 * straight to the filter built for the holding block entity.
 */
package com.dalvovik.storage.block.entity;

import com.dalvovik.storage.inventory.BlockFilter;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.common.util.INBTSerializable;

public class BlockFilterAttachment implements INBTSerializable<CompoundTag> {
    /**
     * One filter per attachment, returned by getFilter and used for saving and loading alike.
     */
    private final BlockFilter filter;

    public BlockFilterAttachment(IAttachmentHolder holder) {
        // The cast requires the holder to be a block entity; any other holder type throws
        // ClassCastException.
        this.filter = new BlockFilter(((BlockEntity) holder));
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        return this.filter.serializeNBT(provider);
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag nbt) {
        this.filter.deserializeNBT(provider, nbt);
    }

    public BlockFilter getFilter() {
        return this.filter;
    }
}
