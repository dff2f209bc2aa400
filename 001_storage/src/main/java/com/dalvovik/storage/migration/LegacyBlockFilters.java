package com.dalvovik.storage.migration;

import com.google.common.collect.MapMaker;
import com.dalvovik.storage.inventory.BlockFilter;
import com.dalvovik.storage.inventory.PlatformInventoryAccess;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2586;
import net.minecraft.class_2791;
import net.minecraft.class_2818;
import net.minecraft.class_2821;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Moves the Inventory Configurator filters of Minecraft 1.20.1, which were kept in a single
 * saved-data file, onto their blocks as the chunks load.
 *
 * Every chunk lists the positions whose filter already reached its block under
 * {@link #USED_TAG}. The file keeps the entries not confirmed yet and is renamed once none is left.
 */
public final class LegacyBlockFilters {
	/** The current file name; older versions used their own namespace. */
	public static final String FILE_NAME = "simple_storage_remastered_block_filters.dat";
	public static String legacyFileName(String namespace) {
		return "%s_block_filters.dat".formatted(namespace);
	}
	/** Chunk tag listing the positions whose 1.20.1 filter already reached its block. */
	public static final String USED_TAG = "simple_storage_remastered:used_1201_filters";
	/** The same tag under the old namespaces, read as well. */
	private static final String USED_PATH = ":used_1201_filters";

	private static final Logger LOGGER = LogManager.getLogger("simple_storage_remastered");
	private static final String LIST_TAG = "filters";

	/**
	 * Entry flags. read is set the first time this chunk is read from disk in this run. confirmed
	 * is set only if that first read already listed the position. An entry applied in this run is
	 * therefore dropped from the file only in a later run, after a saved chunk lists it.
	 */
	private static final class Entry {
		final class_2338 pos;
		final class_2487 raw;
		boolean read;
		boolean confirmed;

		Entry(class_2338 pos, class_2487 raw) {
			this.pos = pos;
			this.raw = raw;
		}
	}

	/**
	 * The state of one loaded file. load fills entries and broken before publishing the state.
	 * After that, only the flags of each Entry change, and only under the class lock.
	 */
	private static final class State {
		final Path file;

		/**
		 * Grouped first by dimension, then by a long chunk key, then as the entries of that chunk.
		 */
		final Map<class_5321<class_1937>, Long2ObjectMap<List<Entry>>> entries = new HashMap<>();

		/** entries that could not be read, written back with the remaining ones. */
		final List<class_2487> broken = new ArrayList<>();

		State(Path file) {
			this.file = file;
		}

		/**
		 * Never null: returns an empty list when the dimension or chunk has nothing. The lookup
		 * key has to match the one load files entries under.
		 */
		List<Entry> at(class_5321<class_1937> dim, class_1923 pos) {
			var byChunk = entries.get(dim);
			var list = byChunk == null ? null : byChunk.get(pos.method_8324());
			return list == null ? List.of() : list;
		}
	}

	/**
	 * Read without the lock by onChunkLoaded. Null means nothing is pending: no file was loaded,
	 * nothing was readable, or save or clear already ran.
	 */
	private static volatile State state;

	/** the used positions of each chunk, held weakly so they go with the chunk. */
	private static final Map<class_2791, long[]> USED = new MapMaker().weakKeys().makeMap();

	private LegacyBlockFilters() {
	}

	/**
	 * Reads the 1.20.1 file from the data directory, preferring the current file name over the
	 * old ones.
	 *
	 * @return the number of entries found, 0 when there is no usable file
	 */
	public static int load(Path dataDir) {
		// Cleared first, so an early return leaves no earlier file pending.
		synchronized (LegacyBlockFilters.class) {
			state = null;

			var file = dataDir.resolve(FILE_NAME);
			// The current name is kept if it exists. Otherwise the old namespaces are tried in
			// their listed order, and the first existing file wins.
			for (var namespace : LegacyIds.OLD_NAMESPACES) {
				if (!Files.isRegularFile(file)) {
					file = dataDir.resolve(legacyFileName(namespace));
				}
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

			var s = new State(file);
			var list = root.method_10562("data").method_10554(LIST_TAG, 10);
			int count = 0;
			for (int i = 0; i < list.size(); i++) {
				var t = list.method_10602(i);
				var dimId = class_2960.method_12829(t.method_10558("dim"));
				if (dimId == null || !t.method_10573("data", 10)) {
					// keep it in the file, it is written back unchanged
					LOGGER.warn("Skipping a broken 1.20.1 block filter entry: {}", t);
					s.broken.add(t);
					continue;
				}
				var dim = class_5321.method_29179(class_7924.field_41223, dimId);
				var pos = new class_2338(t.method_10550("x"), t.method_10550("y"), t.method_10550("z"));
				s.entries.computeIfAbsent(dim, d -> new Long2ObjectOpenHashMap<>())
						.computeIfAbsent(class_1923.method_37232(pos), c -> new ArrayList<>())
						.add(new Entry(pos, t));
				count++;
			}
			// Nothing readable to move, so the file is renamed now rather than kept pending.
			if (count == 0) {
				markMigrated(file);
				return 0;
			}

			LOGGER.info(
					"Found {} Inventory Configurator filters of Minecraft 1.20.1 in {}, those not moved yet are moved to their blocks as the chunks load",
					count, file);
			// Published last, so lock-free readers only ever see fully built entries.
			state = s;
			return count;
		}
	}

	/**
	 * The used positions stored in a chunk tag, merged with those stored under the old
	 * namespaces.
	 */
	public static long[] readUsed(class_2487 tag) {
		// Example: current [1, 2] and old [2, 3] give {1, 2, 3}, in no fixed order. With no
		// old-namespace list, the current array is returned as stored.
		var used = tag.method_10565(USED_TAG);
		for (var namespace : LegacyIds.OLD_NAMESPACES) {
			var old = tag.method_10565(namespace + USED_PATH);
			if (old.length == 0) {
				continue;
			}
			var set = new LongOpenHashSet(used);
			set.addAll(LongArrayList.wrap(old));
			used = set.toLongArray();
		}
		return used;
	}

	/**
	 * Remembers the used positions of a chunk read from disk and confirms the file entries
	 * already listed there.
	 */
	public static void onChunkRead(class_5321<class_1937> dim, class_2791 chunk, class_2487 tag) {
		// Remembered even when nothing is pending, so onChunkWrite writes the list back under
		// USED_TAG, including lists found only under an old namespace.
		var used = readUsed(tag);
		if (used.length > 0) {
			USED.put(unwrap(chunk), used);
		}

		// Cheap check before taking the lock. It is repeated inside because save or clear may null
		// the state in between.
		if (state == null) {
			return;
		}
		synchronized (LegacyBlockFilters.class) {
			var s = state;
			if (s == null) {
				return;
			}
			var entries = s.at(dim, chunk.method_12004());
			if (entries.isEmpty()) {
				return;
			}
			var set = new LongOpenHashSet(used);
			for (var e : entries) {
				// Only the first read of a chunk in this run can confirm. A later reread finds
				// read already set.
				if (!e.read && set.contains(e.pos.method_10063())) {
					e.confirmed = true;
				}
				e.read = true;
			}
		}
	}

	/**
	 * Applies the pending filters of a chunk that just loaded and records the positions that
	 * were settled.
	 */
	public static void onChunkLoaded(class_1937 level, class_2818 chunk) {
		// Runs without the lock on a snapshot. It never touches the flags, only the per-chunk used
		// list.
		var s = state;
		if (s == null) {
			return;
		}
		var entries = s.at(level.method_27983(), chunk.method_12004());
		if (entries.isEmpty()) {
			return;
		}
		var before = USED.get(chunk);
		var used = before == null ? new LongOpenHashSet() : new LongOpenHashSet(before);
		boolean changed = false;
		for (var e : entries) {
			// Listed positions are skipped before apply, so a filter is applied at most once per
			// chunk list. Unsettled entries stay unlisted and are retried on the next load.
			if (!used.contains(e.pos.method_10063()) && apply(level, chunk, e, s.file)) {
				used.add(e.pos.method_10063());
				changed = true;
			}
		}
		// Only when something new settled. The new array replaces the earlier one and the chunk is
		// marked for saving.
		if (changed) {
			USED.put(chunk, used.toLongArray());
			// mark the chunk for saving so the used list gets written
			chunk.method_12008(true);
		}
	}

	/** Writes the used positions of the chunk into its tag. */
	public static void onChunkWrite(class_2791 chunk, class_2487 tag) {
		var used = USED.get(unwrap(chunk));
		if (used != null) {
			tag.method_10564(USED_TAG, used);
		}
	}

	/**
	 * @return whether the entry is settled: its filter is now on the block, or the block
	 * already had one
	 */
	private static boolean apply(class_1937 level, class_2818 chunk, Entry e, Path file) {
		// True means the position gets listed and the entry is done. False keeps it in the file
		// and retries it when the chunk loads again.
		var data = e.raw.method_10562("data");
		try {
			class_2586 be = chunk.method_8321(e.pos);
			if (be == null) {
				LOGGER.warn("1.20.1 block filter at {} in {}: no block entity there, kept in {}", e.pos,
						level.method_27983().method_29177(), file.getFileName());
				return false;
			}
			// An existing filter wins. The old entry counts as settled and is only logged.
			if (PlatformInventoryAccess.getBlockFilter(be, false) != null) {
				LOGGER.info("1.20.1 block filter at {} in {}: the block already has a filter, the old one is not applied: {}",
						e.pos, level.method_27983().method_29177(), data);
				return true;
			}
			var read = new BlockFilter(e.pos);
			// read into a scratch filter first to check that its item survived
			read.deserializeNBT(level.method_30349(), data);
			// An empty item is accepted only if the stored item was empty too.
			if (read.filter.method_5438(0).method_7960() && !LegacyData.isEmptyStack(data.method_10562("filter"))) {
				LOGGER.error("1.20.1 block filter at {} in {}: its filter item can't be read, kept in {}: {}", e.pos,
						level.method_27983().method_29177(), file.getFileName(), data);
				return false;
			}
			// The block's own filter is created only after the check passes, so a rejected entry
			// leaves the block unchanged.
			var filter = PlatformInventoryAccess.getBlockFilter(be, true);
			if (filter == null) {
				// the block entity can't carry a filter
				return false;
			}
			filter.deserializeNBT(level.method_30349(), data);
			return true;
		} catch (RuntimeException ex) {
			LOGGER.error("1.20.1 block filter at {} in {} could not be applied, kept in {}: {}", e.pos,
					level.method_27983().method_29177(), file.getFileName(), data, ex);
			return false;
		}
	}

	/**
	 * Rewrites the file with the entries not confirmed yet, or renames it away once nothing is
	 * left to move.
	 */
	public static void save() {
		synchronized (LegacyBlockFilters.class) {
			// The state is cleared before writing. No chunk is migrated after this until load runs
			// again.
			var s = state;
			state = null;
			if (s == null) {
				return;
			}
			var list = new class_2499();
			boolean changed = false;
			// Confirmed entries are dropped. All others keep their raw tag as read, including
			// entries applied in this run.
			for (var byChunk : s.entries.values()) {
				for (var entries : byChunk.values()) {
					for (var e : entries) {
						if (e.confirmed) {
							changed = true;
							continue;
						}
						list.add(e.raw);
					}
				}
			}
			// Entries applied in this run are confirmed in a later run, so the file stays
			// untouched until then.
			if (!changed) {
				// no entry was confirmed, the file stays as it is
				return;
			}
			if (list.isEmpty()) {
				markMigrated(s.file);
				return;
			}
			// Counts only the readable entries, taken before the broken ones are appended.
			int remaining = list.size();
			list.addAll(s.broken);

			var data = new class_2487();
			data.method_10566(LIST_TAG, list);
			var root = new class_2487();
			root.method_10566("data", data);
			// The entries keep their 1.20.1 form, so the file is stamped with that version.
			root.method_10569(LegacyData.DATA_VERSION_KEY, LegacyData.DATA_VERSION_1_20_1);
			try {
				// Written to a sibling and then atomically replaced, so a failed write leaves the
				// previous file whole. There is no non-atomic fallback here; a failure is only
				// logged.
				var tmp = s.file.resolveSibling(s.file.getFileName() + ".tmp");
				class_2507.method_30614(root, tmp);
				Files.move(tmp, s.file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
				LOGGER.info("{} Inventory Configurator filters of Minecraft 1.20.1 are still in {}", remaining,
						s.file);
			} catch (IOException | RuntimeException e) {
				LOGGER.error("Could not update {}", s.file, e);
			}
		}
	}

	/**
	 * Drops the pending state without writing. The file stays as it was last saved.
	 */
	public static void clear() {
		synchronized (LegacyBlockFilters.class) {
			state = null;
		}
	}

	/**
	 * USED has weak keys, which compare by identity. Reads and writes must therefore use the same
	 * object: a class_2821 is replaced by what method_12240 returns.
	 */
	private static class_2791 unwrap(class_2791 chunk) {
		return chunk instanceof class_2821 proto ? proto.method_12240() : chunk;
	}

	/**
	 * Renamed, never deleted, and an earlier .migrated file is replaced. If the rename fails, the
	 * next load finds and reads the file again.
	 */
	private static void markMigrated(Path file) {
		try {
			Files.move(file, file.resolveSibling(file.getFileName() + LegacyFiles.MIGRATED_SUFFIX),
					StandardCopyOption.REPLACE_EXISTING);
			LOGGER.info("All Inventory Configurator filters of Minecraft 1.20.1 were moved to their blocks, {} renamed to {}",
					file.getFileName(), file.getFileName() + LegacyFiles.MIGRATED_SUFFIX);
		} catch (IOException | RuntimeException e) {
			LOGGER.warn("Could not rename {}", file, e);
		}
	}
}
