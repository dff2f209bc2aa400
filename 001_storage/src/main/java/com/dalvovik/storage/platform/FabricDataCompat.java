package com.dalvovik.storage.platform;

import com.dalvovik.storage.StorageMod;
import com.dalvovik.storage.block.entity.BlockFilterAttachment;
import com.dalvovik.storage.migration.LegacyIds;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * BlockFilter migration compat: a Fabric world saves the block filter of a block entity
 * in its Cardinal Components container ({@code cardinal_components}, data under "data");
 * a NeoForge world saves it as a NeoForge attachment (block entity "neoforge:attachments").
 * This class converts between both forms.
 */
public final class FabricDataCompat {
    private static final String CCA_KEY = "cardinal_components";
    private static final String FILTER_ID = LegacyIds.blockFilterKey();
    /** Older keys the block filter may still be saved under. */
    private static final List<String> LEGACY_FILTER_IDS = LegacyIds.oldBlockFilterKeys();
    private static final String DATA = "data";
    private static final String ATTACHMENTS = "neoforge:attachments";
    private static final String BLOCK_ENTITIES = "block_entities";

    private FabricDataCompat() {}

    /**
     * The block-filter entry of the given map, under the current key or, as a fallback, one of
     * the old keys (see {@link #LEGACY_FILTER_IDS}); null if none is present.
     */
    private static CompoundTag findFilter(CompoundTag map) {
        // 10 is the NBT compound type. The current key wins, and after it the first old key found
        // in list order.
        if (map.contains(FILTER_ID, 10)) return map.getCompound(FILTER_ID);
        for (String old : LEGACY_FILTER_IDS) {
            if (map.contains(old, 10)) return map.getCompound(old);
        }
        return null;
    }

    /**
     * Filterdaten aus einem Fabric-Block-Entity-Tag entnehmen: Der CCA-Container liegt auf der
     * Block Entity unter {@code cardinal_components}.
     */
    private static CompoundTag findCcaFilterData(CompoundTag beTag) {
        if (!beTag.contains(CCA_KEY, 10)) return null;
        CompoundTag comp = findFilter(beTag.getCompound(CCA_KEY));
        return comp != null && comp.contains(DATA, 10) ? comp.getCompound(DATA) : null;
    }

    /**
     * Fabric CCA format → NeoForge attachment. No-op when the BE has no Fabric-format filter or
     * already has the attachment.
     */
    public static void readFabricBlockFilter(BlockEntity be, CompoundTag tag, HolderLookup.Provider provider) {
        CompoundTag data = findCcaFilterData(tag);
        // Only Fabric-format data converts. An existing attachment is left untouched.
        if (data == null) return;
        if (be.hasData(Platform.BLOCK_FILTER)) return; // ein vorhandenes Attachment gewinnt
        try {
            BlockFilterAttachment attachment = new BlockFilterAttachment(be);
            attachment.deserializeNBT(provider, data);
            be.setData(Platform.BLOCK_FILTER, attachment);
        } catch (RuntimeException e) {
            StorageMod.LOGGER.warn("Could not read the Fabric block filter of {} at {}", be.getType(), be.getBlockPos(), e);
        }
    }

    /**
     * NeoForge attachment → Fabric CCA format. Writes under the current key and removes the
     * entries under the old keys.
     */
    public static void writeFabricBlockFilter(BlockEntity be, CompoundTag tag, HolderLookup.Provider provider) {
        if (!be.hasData(Platform.BLOCK_FILTER)) return;
        CompoundTag data = be.getData(Platform.BLOCK_FILTER).serializeNBT(provider);
        CompoundTag comp = new CompoundTag();
        comp.put(DATA, data);
        // An existing container is reused so other components in it survive. Old keys are removed,
        // leaving one filter entry.
        CompoundTag cca = tag.contains(CCA_KEY, 10) ? tag.getCompound(CCA_KEY) : new CompoundTag();
        LEGACY_FILTER_IDS.forEach(cca::remove);
        cca.put(FILTER_ID, comp);
        tag.put(CCA_KEY, cca);
    }

    /**
     * Copies each block entity's filter attachment in the saved chunk into its Cardinal
     * Components container as well, unless one is already there.
     */
    public static void onChunkSave(CompoundTag chunk) {
        // 9 is the NBT list type. Entries are read as compounds.
        if (!chunk.contains(BLOCK_ENTITIES, 9)) return;
        ListTag list = chunk.getList(BLOCK_ENTITIES, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag be = list.getCompound(i);
            if (!be.contains(ATTACHMENTS, 10)) continue;
            CompoundTag filter = findFilter(be.getCompound(ATTACHMENTS));
            if (filter == null) continue;
            CompoundTag cca = be.contains(CCA_KEY, 10) ? be.getCompound(CCA_KEY) : new CompoundTag();
            // An entry under the current key is never overwritten. Entries under old keys are
            // replaced.
            if (cca.contains(FILTER_ID, 10)) continue; // already present
            CompoundTag comp = new CompoundTag();
            // A copy is stored so the attachment and the Cardinal Components entry don't share one
            // tag object.
            comp.put(DATA, filter.copy());
            LEGACY_FILTER_IDS.forEach(cca::remove);
            cca.put(FILTER_ID, comp);
            be.put(CCA_KEY, cca);
        }
    }

    /**
     * Copies each block entity's Fabric CCA filter data in the loaded chunk into its NeoForge
     * attachments, unless a filter attachment is already there; one under an old key is renamed.
     */
    public static void onChunkLoad(CompoundTag chunk) {
        if (!chunk.contains(BLOCK_ENTITIES, 9)) return;
        ListTag list = chunk.getList(BLOCK_ENTITIES, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag be = list.getCompound(i);
            CompoundTag att = be.contains(ATTACHMENTS, 10) ? be.getCompound(ATTACHMENTS) : new CompoundTag();
            // A filter attachment, also one under an old key, wins and moves to the current key.
            // Otherwise the Fabric data is written under the current key.
            CompoundTag data = findFilter(att);
            if (data == null) data = findCcaFilterData(be);
            if (data == null) continue;
            LEGACY_FILTER_IDS.forEach(att::remove);
            att.put(FILTER_ID, data.copy());
            be.put(ATTACHMENTS, att);
        }
    }
}
