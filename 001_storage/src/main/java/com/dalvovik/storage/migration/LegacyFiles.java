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
import java.util.function.Function;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Copies the data files and key bindings written by older versions of the mod. The old files
 * are renamed to {@code *.migrated} after copying instead of being deleted.
 */
public final class LegacyFiles {
	public static final String MIGRATED_SUFFIX = ".migrated";

	private static final Logger LOGGER = LogManager.getLogger("simple_storage_remastered");

	private LegacyFiles() {
	}

	/**
	 * Copies the old file to the new one if the new one doesn't exist yet.
	 *
	 * @return whether the old file was copied to the new one
	 */
	public static boolean migrate(Path oldFile, Path newFile) {
		// An existing new file counts as already migrated and is never overwritten.
		if (!Files.isRegularFile(oldFile) || Files.exists(newFile)) {
			return false;
		}
		try {
			var parent = newFile.toAbsolutePath().getParent();
			if (parent != null) {
				Files.createDirectories(parent);
			}
			// Copied to a sibling first, so a partial copy never appears under the new name.
			var tmp = newFile.resolveSibling(newFile.getFileName() + ".tmp");
			Files.copy(oldFile, tmp, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
			try {
				Files.move(tmp, newFile, StandardCopyOption.ATOMIC_MOVE);
			} catch (AtomicMoveNotSupportedException e) {
				Files.move(tmp, newFile);
			}
		} catch (IOException | RuntimeException e) {
			LOGGER.warn("Could not move {} to {}, the old file stays in use until this works", oldFile, newFile, e);
			return false;
		}
		// A failed rename does not undo the copy and still returns true. The next run sees the new
		// file and skips.
		try {
			Files.move(oldFile, oldFile.resolveSibling(oldFile.getFileName() + MIGRATED_SUFFIX),
					StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException | RuntimeException e) {
			LOGGER.warn("Copied {} to {} but could not rename the old file", oldFile, newFile, e);
		}
		LOGGER.info("Migrated {} to {}", oldFile, newFile);
		return true;
	}

	/**
	 * Migrates the first existing old file, trying the namespaces in the order of
	 * {@link LegacyIds#OLD_NAMESPACES}.
	 */
	public static boolean migrateNewest(Path dir, Function<String, String> oldName, Path newFile) {
		// Only the first existing old file is tried. If its copy fails, later namespaces are not
		// tried.
		for (String namespace : LegacyIds.OLD_NAMESPACES) {
			Path old = dir.resolve(oldName.apply(namespace));
			if (Files.isRegularFile(old)) {
				return migrate(old, newFile);
			}
		}
		return false;
	}

	/**
	 * Bindings stored under an old namespace, copied over to the new namespace unless a binding
	 * with the new id is already present.
	 *
	 * @return the lines with the copied bindings appended, null when nothing changed
	 */
	public static List<String> migrateKeyBindings(List<String> lines) {
		// Lines look like key_key.<namespace>.<name>:<value>. present holds the part before the
		// first colon.
		var newPrefix = "key_key.simple_storage_remastered.";
		var present = new HashSet<String>();
		for (var line : lines) {
			int c = line.indexOf(':');
			if (c > 0 && line.startsWith(newPrefix)) {
				present.add(line.substring(0, c));
			}
		}

		List<String> out = null;
		for (var namespace : LegacyIds.OLD_NAMESPACES) {
			var oldPrefix = "key_key." + namespace + ".";
			for (var line : lines) {
				if (!line.startsWith(oldPrefix)) {
					continue;
				}
				var moved = newPrefix + line.substring(oldPrefix.length());
				int c = moved.indexOf(':');
				// Skips lines with no colon or no name after the prefix. present.add also records
				// the id, so the first namespace in OLD_NAMESPACES wins. Example:
				// key_key.toms_storage.open:key.keyboard.b becomes
				// key_key.simple_storage_remastered.open:key.keyboard.b.
				if (c <= newPrefix.length() || !present.add(moved.substring(0, c))) {
					continue;
				}
				if (out == null) {
					// Copied lazily, so null means nothing moved. The old lines are kept, and new
					// ones are only appended.
					out = new ArrayList<>(lines);
				}
				out.add(moved);
			}
		}
		return out;
	}

	/**
	 * Migrates the key bindings in the options file in place.
	 *
	 * @return whether the file was changed
	 */
	public static boolean migrateKeyBindings(Path optionsFile) {
		if (!Files.isRegularFile(optionsFile)) {
			return false;
		}
		try {
			var out = migrateKeyBindings(Files.readAllLines(optionsFile, StandardCharsets.UTF_8));
			if (out == null) {
				return false;
			}
			// Written beside the file, then moved over it, falling back to a plain replace.
			var tmp = optionsFile.resolveSibling(optionsFile.getFileName() + ".tmp");
			Files.write(tmp, out, StandardCharsets.UTF_8);
			try {
				Files.move(tmp, optionsFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} catch (AtomicMoveNotSupportedException e) {
				// fall back to a plain replace
				Files.move(tmp, optionsFile, StandardCopyOption.REPLACE_EXISTING);
			}
			LOGGER.info("Copied the key bindings of an older version in {}", optionsFile);
			return true;
		} catch (IOException | RuntimeException e) {
			LOGGER.warn("Could not migrate the key bindings in {}", optionsFile, e);
			return false;
		}
	}
}
