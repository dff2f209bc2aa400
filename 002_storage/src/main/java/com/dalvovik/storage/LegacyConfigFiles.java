package com.dalvovik.storage;

import com.dalvovik.storage.migration.LegacyFiles;

import java.nio.file.Path;

import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Old-name → new-name mapping for the config file in the config directory.
 */
public final class LegacyConfigFiles {
    private LegacyConfigFiles() {}

    public static String oldFileName() { return "toms_storage.json"; }
    public static String fileName() { return "obscuras_storage.json"; }

    /** Hands the old and current config file paths to {@link LegacyFiles#migrate}. */
    public static boolean migrate(java.nio.file.Path configDir) {
        // Both file names resolve against the same configDir. The result of LegacyFiles.migrate is
        // passed back unchanged.
        return LegacyFiles.migrate(configDir.resolve(oldFileName()), configDir.resolve(fileName()));
    }

    /** The same rename in the world's serverconfig folder. */
    public static boolean migrateWorld(MinecraftServer server) {
        return migrate(server.method_27050(class_5218.field_24188).resolve("serverconfig"));
    }
}
