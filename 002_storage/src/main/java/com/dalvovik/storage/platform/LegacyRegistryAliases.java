package com.dalvovik.storage.platform;

import com.dalvovik.storage.migration.LegacyIds;

import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

public final class LegacyRegistryAliases {

	/** Registries whose legacy ids are remapped. */
	public static final Set<class_5321<? extends class_2378<?>>> REGISTRIES = Set.of(
			class_7924.field_41254,
			class_7924.field_41197,
			class_7924.field_41255,
			class_7924.field_41207,
			class_7924.field_49659,
			class_7924.field_44688);

	private LegacyRegistryAliases() {}

	/**
	 * Maps a legacy id to its current name. An id already registered as-is wins; otherwise the current id and then a
	 * per-registry renamed path are tried. Ids that resolve to nothing registered pass through unchanged.
	 */
	public static class_2960 resolve(class_5321<? extends class_2378<?>> registry, class_2960 id, Predicate<class_2960> registered) {
		// Ids not marked legacy, registries outside REGISTRIES, and ids already registered as
		// given are returned untouched, so a registered legacy id is never remapped.
		if (!LegacyIds.mayBeLegacy(id) || !REGISTRIES.contains(registry) || registered.test(id)) return id;
		class_2960 current = LegacyIds.toCurrent(id);
		if (registered.test(current)) return current;
		String renamed = LegacyIds.renamedPath(registry, id.method_12832());
		if (renamed == null) return id;
		// A renamed path always lands in the current namespace, whatever namespace the
		// legacy id had.
		current = class_2960.method_60655("simple_storage_remastered", renamed);
		// If the renamed id is unregistered too, the original id goes back unchanged.
		return registered.test(current) ? current : id;
	}
}
