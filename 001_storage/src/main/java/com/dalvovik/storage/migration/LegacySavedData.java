package com.dalvovik.storage.migration;

import java.lang.ref.WeakReference;
import java.nio.file.Path;
import java.util.function.Function;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;

/**
 * One {@link SavedData} file's legacy migration: the old file id is the
 * namespace followed by a suffix, the data is now read and written under
 * {@link #id}, and the migration is checked once per storage instance on
 * first access.
 */
public final class LegacySavedData {

    private final String legacySuffix;
    private final String id;
    /**
     * Weak, so holding the last checked storage never keeps it alive. A different storage instance
     * fails the identity test below and is checked again.
     */
    private volatile WeakReference<DimensionDataStorage> checked = new WeakReference<>(null);

    /** @param legacySuffix appended to the namespace to form the legacy id. */
    public LegacySavedData(String legacySuffix, String id) {
        this.legacySuffix = legacySuffix;
        this.id = id;
    }

    public String legacyId(String ns) {
        return ns + legacySuffix;
    }

    public String id() {
        return id;
    }

    /**
     * Migrates once per storage instance, then loads.
     */
    public <T extends SavedData> T read(MinecraftServer server, DimensionDataStorage storage,
                                        Function<DimensionDataStorage, T> loader) {
        boolean migrated = false;
        // Double-checked lock. The volatile read lets later calls for the same storage skip the
        // lock, and the second test stops two threads migrating the same files.
        if (checked.get() != storage) {
            synchronized (this) {
                if (checked.get() != storage) {
                    Path root = server.m_129843_(LevelResource.f_78182_);
                    if (root != null) {
                        migrated = migrate(root.resolve("data"));
                    }
                    // Set even when the root is null or nothing migrated, so each storage instance
                    // is checked only once.
                    checked = new WeakReference<>(storage);
                }
            }
        }
        T data = loader.apply(storage);
        // Only the call that performed the migration marks the data dirty. Later calls see
        // migrated as false.
        if (migrated) {
            // Mark dirty so the migrated data gets saved under the current id.
            data.m_77762_();
        }
        return data;
    }

    /**
     * Migrates the newest legacy file to {@code <id>.dat}; returns whether
     * anything was migrated.
     */
    public boolean migrate(Path dataDir) {
        return LegacyFiles.migrateNewest(dataDir, ns -> legacyId(ns) + ".dat", dataDir.resolve(id + ".dat"));
    }
}
