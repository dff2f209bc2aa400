package com.dalvovik.storage.migration;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Moves data files of an older version to their new names.
 *
 * The old file is renamed after the copy so a second run does nothing. It
 * stays in place until everything is copied, so a failure loses nothing.
 */
public final class LegacyFiles {
    /** Rename ending of a file that was migrated. */
    public static final String MIGRATED_SUFFIX = ".migrated";

    private static final Logger LOGGER = LogManager.getLogger("obscuras_storage");

    private LegacyFiles() {
    }

    /**
     * Copies the old file to the new path, renames the old file aside. False
     * when nothing was moved (no old file, new file already there, or an error).
     */
    public static boolean migrate(Path oldFile, Path newFile) {
        // An existing new file always wins, so a second run copies nothing and never overwrites
        // newer data.
        if (!Files.isRegularFile(oldFile) || Files.exists(newFile)) {
            return false;
        }
        try {
            // toAbsolutePath lets a bare file name still yield a parent directory.
            Path parent = newFile.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            // Copied to a temp sibling and then moved, so newFile only ever appears complete. A
            // temp file left by a crashed run is overwritten.
            Path tmp = newFile.resolveSibling(newFile.getFileName() + ".tmp");
            Files.copy(oldFile, tmp, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            try {
                Files.move(tmp, newFile, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                //e.g. files on different drives or stores
                Files.move(tmp, newFile);
            }
        } catch (IOException | RuntimeException e) {
            //the old file was kept intact
            LOGGER.warn("Could not move {} to {}, the old file stays in use until this works", oldFile, newFile, e);
            return false;
        }
        try {
            // Only renamed once the copy is in place. If this fails the method still returns true,
            // and the existing newFile blocks any rerun.
            Files.move(oldFile, oldFile.resolveSibling(oldFile.getFileName() + MIGRATED_SUFFIX), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | RuntimeException e) {
            //the new file is already in place
            LOGGER.warn("Copied {} to {} but could not rename the old file", oldFile, newFile, e);
        }
        LOGGER.info("Migrated {} to {}", oldFile, newFile);
        return true;
    }

    /**
     * Key bindings of key.toms_storage.* are copied to key.obscuras_storage.*
     * so a rebind carries over. The old lines are kept. Returns null when
     * nothing was added.
     */
    public static List<String> migrateKeyBindings(List<String> lines) {
        // Options lines look like name:value, e.g. key_key.toms_storage.open:key.keyboard.g gains
        // key_key.obscuras_storage.open:key.keyboard.g.
        String oldPrefix = "key_key.toms_storage.";
        String newPrefix = "key_key.obscuras_storage.";
        // Names of the new bindings already in the file; none of them is ever overwritten.
        Set<String> present = new HashSet<>();
        for (String l : lines) {
            int c = l.indexOf(':');
            if (c > 0 && l.startsWith(newPrefix)) {
                present.add(l.substring(0, c));
            }
        }
        List<String> out = null;
        for (String l : lines) {
            if (!l.startsWith(oldPrefix)) {
                continue;
            }
            // Duplicate old lines add at most one new line, since the first one enters present
            // below.
            String moved = newPrefix + l.substring(oldPrefix.length());
            int c = moved.indexOf(':');
            if (c <= newPrefix.length() || !present.add(moved.substring(0, c))) {
                //no key name, or the new key binding is set already and counts
                continue;
            }
            if (out == null) {
                // The copy is made only on the first addition, so null means nothing was added.
                // New lines go after all existing ones.
                out = new ArrayList<>(lines);
            }
            out.add(moved);
        }
        return out;
    }

    /** Copies the key bindings of an older version in the options file. False when nothing was added. */
    public static boolean migrateKeyBindings(Path optionsFile) {
        if (!Files.isRegularFile(optionsFile)) {
            return false;
        }
        try {
            List<String> out = migrateKeyBindings(Files.readAllLines(optionsFile, StandardCharsets.UTF_8));
            if (out == null) {
                return false;
            }
            // Written to a temp file and moved over, like the other files here.
            Path tmp = optionsFile.resolveSibling(optionsFile.getFileName() + ".tmp");
            Files.write(tmp, out, StandardCharsets.UTF_8);
            try {
                Files.move(tmp, optionsFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(tmp, optionsFile, StandardCopyOption.REPLACE_EXISTING);
            }
            LOGGER.info("Copied the key bindings of an older version in {}", optionsFile);
            return true;
        } catch (IOException | RuntimeException e) {
            //the options file was only replaced whole or not at all
            LOGGER.warn("Could not migrate the key bindings in {}", optionsFile, e);
            return false;
        }
    }
}
