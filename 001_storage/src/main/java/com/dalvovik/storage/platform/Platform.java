package com.dalvovik.storage.platform;

import com.dalvovik.storage.StorageMod;
import com.dalvovik.storage.block.entity.BlockFilterAttachment;
import com.dalvovik.storage.migration.LegacyIds;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The NeoForge side of what differs between loaders: the block filter as a data attachment, and
 * the Fabric form of the same data in saved block entities.
 */
public class Platform {
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES = DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, StorageMod.MODID);

    /** Saved under the same id as the Fabric component (see {@link LegacyIds#blockFilterKey()}). */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<BlockFilterAttachment>> BLOCK_FILTER =
            ATTACHMENT_TYPES.register(LegacyIds.BLOCK_FILTER_PATH, () -> AttachmentType.serializable(BlockFilterAttachment::new).build());

    public static void readCrossLoaderData(BlockEntity be, CompoundTag tag, HolderLookup.Provider provider) {
        FabricDataCompat.readFabricBlockFilter(be, tag, provider);
    }

    public static void writeCrossLoaderData(BlockEntity be, CompoundTag tag, HolderLookup.Provider provider) {
        FabricDataCompat.writeFabricBlockFilter(be, tag, provider);
    }
}
