/*
 * Keeps block filter NBT readable in two layouts: the "neoforge:attachments" compound and a
 * cardinal_components compound that holds the filter under a "data" child. Either layout may use
 * the current filter key or the older one. The block-entity read and write methods move data
 * between the live BLOCK_FILTER attachment and the cardinal_components layout. The chunk save and
 * load hooks copy between the two layouts in raw chunk NBT, each filling only the side that lacks
 * a filter. LEGACY_TARGET lets LegacyBlockFilters test for filters in either layout and writes new
 * ones as attachments.
 */
package com.dalvovik.storage.platform;

import com.dalvovik.storage.StorageMod;
import com.dalvovik.storage.block.entity.BlockFilterAttachment;
import com.dalvovik.storage.migration.LegacyBlockFilters;
import com.dalvovik.storage.migration.LegacyIds;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class FabricDataCompat {

    private static final String CCA_KEY = "cardinal_components";
    private static final String FILTER_ID = LegacyIds.blockFilterKey();
    private static final String LEGACY_FILTER_ID = LegacyIds.oldBlockFilterKey();
    private static final String DATA = "data";

    private static final String ATTACHMENTS = "neoforge:attachments";
    private static final String BLOCK_ENTITIES = "block_entities";

    private FabricDataCompat() {
    }

    /**
     * The current key wins when both keys are present; returns null when neither is a compound.
     */
    private static CompoundTag findFilter(CompoundTag map) {
        if (map.contains(FILTER_ID, Tag.TAG_COMPOUND))
            return map.getCompound(FILTER_ID);
        if (map.contains(LEGACY_FILTER_ID, Tag.TAG_COMPOUND))
            return map.getCompound(LEGACY_FILTER_ID);
        return null;
    }

    /**
     * Walks the tag down to cardinal_components, then the filter key, then data; a missing or
     * wrongly typed step at any level gives null.
     */
    private static CompoundTag findCcaFilterData(CompoundTag beTag) {
        if (!beTag.contains(CCA_KEY, Tag.TAG_COMPOUND))
            return null;
        CompoundTag comp = findFilter(beTag.getCompound(CCA_KEY));
        if (comp == null || !comp.contains(DATA, Tag.TAG_COMPOUND))
            return null;
        return comp.getCompound(DATA);
    }

    /**
     * An attachment already on the entity takes precedence over this data. A compound that fails
     * to deserialize is logged and leaves the entity without a filter, so the entity's load does
     * not fail.
     */
    public static void readFabricBlockFilter(BlockEntity be, CompoundTag tag, HolderLookup.Provider provider) {
        CompoundTag data = findCcaFilterData(tag);
        if (data == null)
            return;
        if (be.hasData(Platform.BLOCK_FILTER))
            return;
        try {
            BlockFilterAttachment attachment = new BlockFilterAttachment(be);
            attachment.deserializeNBT(provider, data);
            be.setData(Platform.BLOCK_FILTER, attachment);
        } catch (RuntimeException e) {
            StorageMod.LOGGER.warn("Could not read the Fabric block filter of {} at {}",
                    be.getType(), be.getBlockPos(), e);
        }
    }

    /**
     * Any existing cardinal_components compound is reused so its other entries survive; the old
     * key is removed so only one filter entry remains.
     */
    public static void writeFabricBlockFilter(BlockEntity be, CompoundTag tag, HolderLookup.Provider provider) {
        if (!be.hasData(Platform.BLOCK_FILTER))
            return;
        CompoundTag data = be.getData(Platform.BLOCK_FILTER).serializeNBT(provider);
        CompoundTag comp = new CompoundTag();
        comp.put(DATA, data);
        CompoundTag cca = tag.contains(CCA_KEY, Tag.TAG_COMPOUND) ? tag.getCompound(CCA_KEY) : new CompoundTag();
        cca.remove(LEGACY_FILTER_ID);
        cca.put(FILTER_ID, comp);
        tag.put(CCA_KEY, cca);
    }

    /**
     * For each block entity with an attachment filter, cardinal_components gets a copy unless it
     * already holds the current key. An entry under the old key alone is replaced. The copy keeps
     * the two trees from sharing one tag.
     */
    public static void onChunkSave(CompoundTag chunk) {
        if (!chunk.contains(BLOCK_ENTITIES, Tag.TAG_LIST))
            return;
        ListTag list = chunk.getList(BLOCK_ENTITIES, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag be = list.getCompound(i);
            if (!be.contains(ATTACHMENTS, Tag.TAG_COMPOUND))
                continue;
            CompoundTag filter = findFilter(be.getCompound(ATTACHMENTS));
            if (filter == null)
                continue;
            CompoundTag cca = be.contains(CCA_KEY, Tag.TAG_COMPOUND)
                    ? be.getCompound(CCA_KEY)
                    : new CompoundTag();
            if (!cca.contains(FILTER_ID, Tag.TAG_COMPOUND)) {
                CompoundTag comp = new CompoundTag();
                comp.put(DATA, filter.copy());
                cca.remove(LEGACY_FILTER_ID);
                cca.put(FILTER_ID, comp);
                be.put(CCA_KEY, cca);
            }
        }
    }

    /**
     * The reverse of onChunkSave: attachments receive the cardinal_components data only when they
     * have no filter under either key.
     */
    public static void onChunkLoad(CompoundTag chunk) {
        if (!chunk.contains(BLOCK_ENTITIES, Tag.TAG_LIST))
            return;
        ListTag list = chunk.getList(BLOCK_ENTITIES, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag be = list.getCompound(i);
            CompoundTag data = findCcaFilterData(be);
            if (data == null)
                continue;
            CompoundTag att = be.contains(ATTACHMENTS, Tag.TAG_COMPOUND)
                    ? be.getCompound(ATTACHMENTS)
                    : new CompoundTag();
            if (findFilter(att) == null) {
                att.put(FILTER_ID, data.copy());
                be.put(ATTACHMENTS, att);
            }
        }
    }

    /**
     * putFilter overwrites any filter already stored under the current attachment key.
     */
    public static final LegacyBlockFilters.Target LEGACY_TARGET = new LegacyBlockFilters.Target() {
        @Override
        public boolean hasFilter(CompoundTag beTag) {
            if (beTag.contains(ATTACHMENTS, Tag.TAG_COMPOUND)
                    && findFilter(beTag.getCompound(ATTACHMENTS)) != null)
                return true;
            return findCcaFilterData(beTag) != null;
        }

        @Override
        public void putFilter(CompoundTag beTag, CompoundTag filter) {
            CompoundTag att = beTag.contains(ATTACHMENTS, Tag.TAG_COMPOUND)
                    ? beTag.getCompound(ATTACHMENTS)
                    : new CompoundTag();
            att.put(FILTER_ID, filter);
            beTag.put(ATTACHMENTS, att);
        }
    };
}
