package com.dalvovik.storage.inventory;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.CombinedStorage;

/**
 * The storage side of a group of inventories: one combined storage over its members.
 */
public abstract class PlatformMultiInventoryAccess {

    protected abstract List<IInventoryAccess> getConnected();

    /** The members' storages, in member order, as one storage. */
    @SuppressWarnings("unchecked")
    public Storage<ItemVariant> get() {
        List<Storage<ItemVariant>> parts = new ArrayList<>();
        for (IInventoryAccess a : getConnected()) {
            if (a.get() instanceof Storage<?> s) parts.add((Storage<ItemVariant>) s);
        }
        return new CombinedStorage<>(parts);
    }

    /**
     * What makes two accesses the same storage: the block entity (or other object) behind a block's
     * storage; null for anything else.
     */
    public static Object storageIdentity(IInventoryAccess access) {
        if (access instanceof PlatformInventoryAccess.BlockInventoryAccess b && b.getLevel().method_8477(b.getPos())) {
            Object be = b.getLevel().method_8321(b.getPos());
            return be != null ? be : b.get();
        }
        return null;
    }
}
