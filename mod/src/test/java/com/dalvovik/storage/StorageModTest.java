/*
 * Drives the mod's config handling: one test boots the real server through its command-line entry
 * point with a legacy config file present, and the others call Config.validatePostLoad and
 * LegacyConfigFiles.migrate directly. Each test gets its own temporary game directory, so files
 * written by one never reach another.
 */
package com.dalvovik.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.Main;

class StorageModTest {
    @TempDir
    Path gameDir;

    @Test
    void hostStartsTheModWhichRenamesLoadsClampsAndMigratesTheLegacyConfigThenStops() throws Exception {
        Path config = gameDir.resolve("config");
        Files.createDirectories(config);
        // The legacy name is written under config, where start-up is expected to find it. The
        // values are chosen to show both steps: 300 is expected back clamped to 256, and the
        // version-0 value 64 is expected back as 128.
        Files.writeString(config.resolve(LegacyConfigFiles.oldFileName()),
                "{\"wirelessRange\": 300, \"advWirelessRange\": 64, \"configVersion\": 0}");
        InputStream console = System.in;
        // A console that reads only a stop command lets Main.main return after start-up instead of
        // waiting for input. The finally restores the real stdin even if start-up throws.
        System.setIn(new ByteArrayInputStream("stop\n".getBytes(StandardCharsets.UTF_8)));
        try {
            Main.main(new String[] {"--gameDir", gameDir.toString()});
        } finally {
            System.setIn(console);
        }
        assertEquals(256, StorageMod.CONFIG.wirelessRange);
        assertEquals(128, StorageMod.CONFIG.advWirelessRange);
        assertEquals(2, StorageMod.CONFIG.configVersion);
        assertTrue(StorageMod.CONFIG.wasMigrated());
        assertTrue(Files.isRegularFile(config.resolve(LegacyConfigFiles.fileName())));
        assertFalse(Files.exists(config.resolve(LegacyConfigFiles.oldFileName())));
    }

    @Test
    void migrationSwapsOnlyOldDefaultsAndClampingFollowsIt() {
        // A version-1 config is expected to have 16 replaced by 32 while 100 stays, and the
        // out-of-range NaN and 0 to come back as 5.0 and 5. A version-2 config keeps 16 untouched
        // and reports no migration.
        Config old = Config.defaults();
        old.configVersion = 1;
        old.wirelessRange = 16;
        old.advWirelessRange = 100;
        old.doctorWarnMs = Double.NaN;
        old.tidyMaxSeconds = 0;
        old.validatePostLoad();
        assertEquals(32, old.wirelessRange);
        assertEquals(100, old.advWirelessRange);
        assertEquals(5.0, old.doctorWarnMs);
        assertEquals(5, old.tidyMaxSeconds);
        assertTrue(old.wasMigrated());

        Config current = Config.defaults();
        current.configVersion = 2;
        current.wirelessRange = 16;
        current.validatePostLoad();
        assertEquals(16, current.wirelessRange);
        assertFalse(current.wasMigrated());
    }

    @Test
    void anExistingCurrentConfigFileIsNeverOverwrittenByTheLegacyOne() throws Exception {
        // Both names sit side by side in one directory. migrate is expected to return false, leave
        // the current file's text unchanged and keep the legacy file.
        Files.writeString(gameDir.resolve(LegacyConfigFiles.oldFileName()), "{\"wirelessRange\": 64}");
        Files.writeString(gameDir.resolve(LegacyConfigFiles.fileName()), "{\"wirelessRange\": 48}");
        assertFalse(LegacyConfigFiles.migrate(gameDir));
        assertEquals("{\"wirelessRange\": 48}", Files.readString(gameDir.resolve(LegacyConfigFiles.fileName())));
        assertTrue(Files.exists(gameDir.resolve(LegacyConfigFiles.oldFileName())));
    }
}
