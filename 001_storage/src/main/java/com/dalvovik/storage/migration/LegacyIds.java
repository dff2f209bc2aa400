package com.dalvovik.storage.migration;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

/**
 * The resource ids of the older versions of the mod and the entries renamed since
 * Minecraft 1.20.1.
 */
public final class LegacyIds {
	public static final String TOMS_NAMESPACE = "toms_storage";
	public static final String DALVOVIK_NAMESPACE = "obscuras_storage";
	/**
	 * The order matters: the first namespace wins in file and key-binding migration.
	 */
	public static final List<String> OLD_NAMESPACES = List.of(DALVOVIK_NAMESPACE, TOMS_NAMESPACE);

	public static final String BLOCK_FILTER_PATH = "block_filter";
	private LegacyIds() {
	}

	public static class_2960 of(String namespace, String path) {
		return class_2960.method_60655(namespace, path);
	}

	public static boolean isOld(class_2960 id) {
		return id != null && OLD_NAMESPACES.contains(id.method_12836());
	}

	public static class_2960 toCurrent(class_2960 id) {
		// Only the namespace changes. Renamed paths are left to renamedPath.
		return isOld(id) ? of("simple_storage_remastered", id.method_12832()) : id;
	}

	/** The block filter ids under the old namespaces. */
	public static List<String> oldBlockFilterKeys() {
		// Example: obscuras_storage:block_filter, then toms_storage:block_filter.
		return OLD_NAMESPACES.stream().map(namespace -> namespace + ":" + BLOCK_FILTER_PATH).toList();
	}

	public static String blockFilterKey() {
		return "simple_storage_remastered:" + BLOCK_FILTER_PATH;
	}

	/**
	 * Entries of the Minecraft 1.20.1 versions renamed since, per registry from the old path to
	 * the current one.
	 */
	private static final Map<class_5321<? extends class_2378<?>>, Map<String, String>> RENAMED_1_20_1 = Map.of(
		class_7924.field_41255, Map.of(
			"inventory_cable_connector", "inv_cable_connector",
			"inventory_cable_connector_filtered", "inv_cable_connector",
			"inventory_proxy", "inv_proxy"
		),
		class_7924.field_41254, Map.of(
			"inventory_cable_connector_filtered", "inventory_cable_connector",
			"ts.inventory_cable_painted", "inventory_cable_framed",
			"ts.inventory_cable_connector_painted", "inventory_cable_connector_framed",
			"ts.inventory_proxy_painted", "inventory_proxy"
		),
		class_7924.field_41197, Map.of(
			"inventory_cable_connector_filtered", "inventory_cable_connector"
		)
	);

	/**
	 * A union across all registries, so a path renamed in one registry counts for every registry
	 * in mayBeLegacy.
	 */
	private static final Set<String> RENAMED_PATHS = RENAMED_1_20_1.values().stream()
			.flatMap(m -> m.keySet().stream())
			.collect(Collectors.toUnmodifiableSet());

	/**
	 * The current path of a renamed 1.20.1 entry, null if the entry was not renamed.
	 */
	public static String renamedPath(class_5321<? extends class_2378<?>> registry, String path) {
		var m = RENAMED_1_20_1.get(registry);
		return m == null ? null : m.get(path);
	}

	/** The 1.20.1 entries renamed to {@code currentPath} in this registry, sorted, empty if none. */
	public static List<String> renamedFrom(class_5321<? extends class_2378<?>> registry, String currentPath) {
		var m = RENAMED_1_20_1.get(registry);
		if (m == null) {
			return List.of();
		}
		// Sorted because Map.of has no fixed iteration order. Several old paths can share one
		// target, such as both cable connector ids to inv_cable_connector.
		return m.entrySet().stream()
				.filter(e -> e.getValue().equals(currentPath))
				.map(Map.Entry::getKey)
				.sorted()
				.toList();
	}

	/**
	 * Whether the id is in an old namespace, or is one of the renamed 1.20.1 paths under the
	 * current namespace.
	 */
	public static boolean mayBeLegacy(class_2960 id) {
		if (id == null) {
			return false;
		}
		if (isOld(id)) {
			return true;
		}
		// Example: simple_storage_remastered:inventory_proxy gives true, while
		// simple_storage_remastered:inv_proxy gives false.
		return "simple_storage_remastered".equals(id.method_12836())
				&& RENAMED_PATHS.contains(id.method_12832());
	}
}
