/*
 * Moves old block filters from a world data file onto block entity tags as chunk data passes
 * through inject. load reads the file under the class lock, groups entries by dimension and chunk
 * key, and publishes them in the volatile state field. inject consumes the entries of one chunk,
 * save writes back the leftovers or renames the file aside, and clear drops the import. Every
 * change to the shared State happens while holding the class monitor, and pending() reads the
 * field without it. inject and save do nothing until load has published a State.
 */
package com.dalvovik.storage.migration;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Imports the Inventory Configurator block filters of Minecraft 1.20.1.
 *
 * The old filters are kept in a world file. This importer moves them onto
 * their blocks as the chunks load. A moved entry is removed from memory, so
 * reading the same chunk again does not apply a filter a second time. The
 * file is only renamed aside once all filters are handled; a filter without a
 * matching block entity stays in the file.
 */
public final class LegacyBlockFilters {
    /** The file name of the migrated filters. */
    public static final String FILE_NAME = "obscuras_storage_block_filters.dat";

    /** The old file name, checked when the current one is missing. */
    public static final String LEGACY_FILE_NAME = "toms_" + "storage_block_filters.dat";

    private static final Logger LOGGER = LogManager.getLogger("obscuras_storage");

    private static final String LIST_TAG = "filters";

    private static final String BLOCK_ENTITIES = "block_entities";

    /**
     * Null while no import runs; it is only replaced under the class lock, so readers without the
     * lock see either null or a fully built State.
     */
    private static volatile State state;

    /** Where the moved filters go. */
    public interface Target {
        /**
         * True makes inject skip the old filter but still count that entry as handled.
         */
        boolean hasFilter(class_2487 blockEntity);

        void putFilter(class_2487 blockEntity, class_2487 configurator);
    }

    /**
     * raw keeps the whole original entry so save can write it back in the layout load reads.
     */
    private record Entry(class_2338 pos, class_2487 raw) {}

    private static final class State {
        final Path file;
        final Map<class_5321<class_1937>, Long2ObjectMap<List<Entry>>> pending = new HashMap<>();
        /**
         * Number of entries still held in pending; inject lowers it by one per consumed entry.
         */
        int remaining;
        /**
         * Set once any entry is consumed, so save leaves the file untouched when nothing happened.
         */
        boolean changed;

        State(Path file) {
            this.file = file;
        }
    }

    private LegacyBlockFilters() {
    }

    /**
     * Reads the 1.20.1 file and returns the number of filters waiting for
     * their block, 0 when there is none.
     */
    public static int load(Path dataDir) {
        synchronized (LegacyBlockFilters.class) {
            // Cleared first, so a missing, unreadable or empty file leaves no import from an
            // earlier load.
            state = null;
            Path file = dataDir.resolve(FILE_NAME);
            // The current name wins, and the legacy name is tried only when the current one is not
            // a regular file.
            if (!Files.isRegularFile(file)) {
                file = dataDir.resolve(LEGACY_FILE_NAME);
            }
            if (!Files.isRegularFile(file)) {
                return 0;
            }
            class_2487 root;
            try {
                root = class_2507.method_30613(file, class_2505.method_53898());
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Could not read the 1.20.1 block filters in {}, they are not applied", file, e);
                return 0;
            }
            State s = new State(file);
            class_2499 list = root.method_10562("data").method_10554(LIST_TAG, 10);
            for (int i = 0; i < list.size(); i++) {
                class_2487 t = list.method_10602(i);
                class_2960 dimId = class_2960.method_12829(t.method_10558("dim"));
                // Such an entry is not added to pending and not counted in remaining.
                if (dimId == null || !t.method_10573("data", 10)) {
                    LOGGER.warn("Skipping a broken 1.20.1 block filter entry: {}", t);
                    continue;
                }
                class_5321<class_1937> dim = class_5321.method_29179(class_7924.field_41223, dimId);
                class_2338 pos = new class_2338(t.method_10550("x"), t.method_10550("y"), t.method_10550("z"));
                s.pending.computeIfAbsent(dim, d -> new Long2ObjectOpenHashMap<>())
                        .computeIfAbsent(class_1923.method_37232(pos), c -> new ArrayList<>())
                        .add(new Entry(pos, t));
                s.remaining++;
            }
            // A file whose entries were all skipped is renamed aside at once, and state stays
            // null.
            if (s.remaining == 0) {
                markMigrated(file);
                return 0;
            }
            LOGGER.info("Found {} Inventory Configurator filters of Minecraft 1.20.1 in {}, they are moved to their blocks as the chunks load", s.remaining, file);
            state = s;
            return s.remaining;
        }
    }

    /** Moves the pending filters of a chunk onto its block entities. */
    public static void inject(class_5321<class_1937> dim, class_1923 pos, class_2487 chunk, Target target) {
        // Quick check without the lock. It is repeated under the lock because save or clear may
        // null the field in between.
        if (state == null || chunk == null) {
            return;
        }
        synchronized (LegacyBlockFilters.class) {
            State s = state;
            if (s == null) {
                return;
            }
            Long2ObjectMap<List<Entry>> byChunk = s.pending.get(dim);
            List<Entry> entries = byChunk == null ? null : byChunk.get(pos.method_8324());
            if (entries == null) {
                return;
            }
            // The chunk's block entities, which find searches by x, y and z.
            class_2499 blockEntities = chunk.method_10554(BLOCK_ENTITIES, 10);
            for (Iterator<Entry> it = entries.iterator(); it.hasNext(); ) {
                Entry e = it.next();
                class_2487 be = find(blockEntities, e.pos());
                // The entry stays in the list with remaining unchanged, so save keeps it and the
                // next load of this chunk tries it again.
                if (be == null) {
                    LOGGER.warn("1.20.1 block filter at {} in {}: no block entity there, kept in {}", e.pos(), dim.method_29177(), s.file.getFileName());
                    continue;
                }
                class_2487 data = e.raw().method_10562("data");
                // A filter already on the block wins, and the old entry is dropped anyway.
                if (target.hasFilter(be)) {
                    LOGGER.info("1.20.1 block filter at {} in {}: the block already has a filter, the old one is not applied: {}", e.pos(), dim.method_29177(), data);
                } else {
                    // A copy is passed so the tag placed in the chunk is not the one still held by
                    // raw.
                    target.putFilter(be, data.method_10553());
                }
                it.remove();
                s.remaining--;
                s.changed = true;
            }
            // byChunk cannot be null here because entries came from it. Removing the empty list
            // keeps save and later lookups from seeing empty buckets.
            if (entries.isEmpty()) {
                byChunk.remove(pos.method_8324());
            }
        }
    }

    /** Ends the import and persists what is left. */
    public static void save() {
        synchronized (LegacyBlockFilters.class) {
            State s = state;
            // Cleared before any writing, so inject calls that come later stop at once.
            state = null;
            if (s == null || !s.changed) {
                return;
            }
            // Every entry handled: the file is renamed aside instead of rewritten.
            if (s.remaining <= 0) {
                markMigrated(s.file);
                return;
            }
            // Rebuilds the file from the leftovers only. For example, 5 loaded and 3 consumed
            // gives a list of 2 under data and filters, the keys load reads.
            class_2499 list = new class_2499();
            for (Long2ObjectMap<List<Entry>> byChunk : s.pending.values()) {
                for (List<Entry> entries : byChunk.values()) {
                    for (Entry e : entries) {
                        list.add(e.raw());
                    }
                }
            }
            class_2487 data = new class_2487();
            data.method_10566(LIST_TAG, list);
            class_2487 root = new class_2487();
            root.method_10566("data", data);
            root.method_10569(LegacyData.DATA_VERSION_KEY, LegacyData.DATA_VERSION_1_20_1);
            try {
                // Written to a sibling temp file first, then moved over the original. The move is
                // atomic when the file store allows it and a plain replace otherwise.
                Path tmp = s.file.resolveSibling(s.file.getFileName() + ".tmp");
                class_2507.method_30614(root, tmp);
                try {
                    Files.move(tmp, s.file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                } catch (AtomicMoveNotSupportedException e) {
                    Files.move(tmp, s.file, StandardCopyOption.REPLACE_EXISTING);
                }
                LOGGER.info("{} Inventory Configurator filters of Minecraft 1.20.1 are still waiting for their block in {}", s.remaining, s.file);
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Could not update {}", s.file, e);
            }
        }
    }

    /** Drops the import without saving. */
    public static void clear() {
        synchronized (LegacyBlockFilters.class) {
            state = null;
        }
    }

    /** Filters still waiting for their block, 0 when the import is over. */
    public static int pending() {
        // Read once into a local, so the null check and the count come from the same State.
        State s = state;
        return s == null ? 0 : s.remaining;
    }

    private static class_2487 find(class_2499 blockEntities, class_2338 pos) {
        for (int i = 0; i < blockEntities.size(); i++) {
            class_2487 t = blockEntities.method_10602(i);
            // Linear scan; the first tag whose coordinates all match is returned.
            if (t.method_10550("x") == pos.method_10263() && t.method_10550("y") == pos.method_10264() && t.method_10550("z") == pos.method_10260()) {
                return t;
            }
        }
        return null;
    }

    private static void markMigrated(Path file) {
        try {
            // Any earlier renamed file is replaced. If the rename fails, the file keeps its name
            // and the next load reads it again.
            Files.move(file, file.resolveSibling(file.getFileName() + LegacyFiles.MIGRATED_SUFFIX), StandardCopyOption.REPLACE_EXISTING);
            LOGGER.info("All Inventory Configurator filters of Minecraft 1.20.1 were moved to their blocks, {} renamed to {}", file.getFileName(), file.getFileName() + LegacyFiles.MIGRATED_SUFFIX);
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Could not rename {}", file, e);
        }
    }
}
