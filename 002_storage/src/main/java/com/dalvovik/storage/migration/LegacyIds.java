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
 * Ids of the old toms_storage namespace and the paths renamed since
 * Minecraft 1.20.1.
 */
public final class LegacyIds {
    public static final String OLD_NAMESPACE = "toms_storage";

    /** Path of the block filter id in both namespaces. */
    public static final String BLOCK_FILTER_PATH = "block_filter";

    private LegacyIds() {
    }

    /** The old id with the given path. */
    public static class_2960 old(String path) {
        return class_2960.method_60655(OLD_NAMESPACE, path);
    }

    public static boolean isOld(class_2960 id) {
        return id != null && OLD_NAMESPACE.equals(id.method_12836());
    }

    /** An old id moved to the current namespace with the same path. Other ids are returned untouched. */
    public static class_2960 toCurrent(class_2960 id) {
        // Only the namespace changes; renamed paths are not applied here, see renamedPath.
        return isOld(id) ? class_2960.method_60655("obscuras_storage", id.method_12832()) : id;
    }

    /** The block filter id of the old namespace. */
    public static String oldBlockFilterKey() {
        return OLD_NAMESPACE + ":" + BLOCK_FILTER_PATH;
    }

    public static String blockFilterKey() {
        return "obscuras_storage:" + BLOCK_FILTER_PATH;
    }

    /** Paths renamed since Minecraft 1.20.1 per registry, old path to current path. */
    private static final Map<class_5321<? extends class_2378<?>>, Map<String, String>> RENAMED_1_20_1 = Map.of(
            class_7924.field_41255, Map.of(
                    "inventory_cable_connector", "inv_cable_connector",
                    "inventory_cable_connector_filtered", "inv_cable_connector",
                    "inventory_proxy", "inv_proxy"),
            class_7924.field_41254, Map.of(
                    "inventory_cable_connector_filtered", "inventory_cable_connector",
                    "ts.inventory_cable_painted", "inventory_cable_framed",
                    "ts.inventory_cable_connector_painted", "inventory_cable_connector_framed",
                    "ts.inventory_proxy_painted", "inventory_proxy"),
            class_7924.field_41197, Map.of(
                    "inventory_cable_connector_filtered", "inventory_cable_connector"));

    /**
     * Old paths of all registries together, so mayBeLegacy works without knowing the registry.
     */
    private static final Set<String> RENAMED_PATHS = RENAMED_1_20_1.values().stream()
            .flatMap(m -> m.keySet().stream())
            .collect(Collectors.toUnmodifiableSet());

    /** The current path a 1.20.1 path was renamed to, null when there was no rename. */
    public static String renamedPath(class_5321<? extends class_2378<?>> registry, String path) {
        Map<String, String> m = RENAMED_1_20_1.get(registry);
        return m == null ? null : m.get(path);
    }

    /** The 1.20.1 paths that were renamed to the current path, empty when none. */
    public static List<String> renamedFrom(class_5321<? extends class_2378<?>> registry, String currentPath) {
        Map<String, String> m = RENAMED_1_20_1.get(registry);
        if (m == null) {
            return List.of();
        }
        // Sorted because Map.of has no defined iteration order; callers get a stable list.
        return m.entrySet().stream()
                .filter(e -> e.getValue().equals(currentPath))
                .map(Map.Entry::getKey)
                .sorted()
                .toList();
    }

    /**
     * True if a missing id may come from a world of Minecraft 1.20.1, either
     * the toms_storage namespace or a renamed path in the current namespace.
     */
    public static boolean mayBeLegacy(class_2960 id) {
        if (id == null) {
            return false;
        }
        if (OLD_NAMESPACE.equals(id.method_12836())) {
            return true;
        }
        // A current-namespace id counts only when its path is an old path that was renamed away:
        // obscuras_storage:inventory_proxy is true, obscuras_storage:inv_proxy is false.
        return "obscuras_storage".equals(id.method_12836()) && RENAMED_PATHS.contains(id.method_12832());
    }
}
