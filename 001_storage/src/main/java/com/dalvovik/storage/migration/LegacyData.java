package com.dalvovik.storage.migration;

import com.mojang.datafixers.DSL;
import com.mojang.serialization.Dynamic;

import java.util.Optional;

import net.minecraft.class_1208;
import net.minecraft.class_155;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2512;
import net.minecraft.class_2520;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3551;
import net.minecraft.class_7225;
import net.minecraft.class_7871;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reading of Minecraft 1.20.1 item stacks and block states, upgraded through the game's own
 * data fixers.
 */
public final class LegacyData {
	/** The Minecraft 1.20.1 data version. */
	public static final int DATA_VERSION_1_20_1 = 3465;
	public static final String DATA_VERSION_KEY = "DataVersion";

	private static final Logger LOGGER = LogManager.getLogger("simple_storage_remastered");

	private LegacyData() {
	}

	public static int currentDataVersion() {
		return class_155.method_16673().method_37912().method_38494();
	}

	/**
	 * Whether the tag is an item stack in the 1.20.1 format: a string {@code id} with a numeric
	 * {@code Count} but no {@code count}, or a {@code tag} compound but no {@code components}.
	 */
	public static boolean isLegacyItemStack(class_2487 tag) {
		// A null tag gives false. Example: id plus Count 1 is legacy; id plus count 1 is not.
		return tag != null && tag.method_10573("id", 8)
				&& ((tag.method_10573("Count", 99) && !tag.method_10545("count"))
				|| (tag.method_10573("tag", 10) && !tag.method_10545("components")));
	}

	/**
	 * A 1.20.1 item stack upgraded to the current data version. Other tags, and stacks the data
	 * fixer fails on, come back unchanged.
	 */
	public static class_2487 upgradeItemStack(class_2487 tag) {
		if (!isLegacyItemStack(tag)) {
			return tag;
		}
		// Always upgraded from 1.20.1, whatever DataVersion the tag carries.
		var out = update(class_1208.field_5712, tag.method_10553(), DATA_VERSION_1_20_1);
		if (out instanceof class_2487 c) {
			return c;
		}
		LOGGER.error("Could not upgrade the 1.20.1 item stack {}", tag);
		return tag;
	}

	public static class_1799 parseItemStack(class_7225.class_7874 provider, class_2487 tag) {
		// Empty and null tags return the shared empty stack without running the fixer.
		if (tag == null || tag.method_33133() || isEmptyStack(tag)) {
			return class_1799.field_8037;
		}
		// Checked before upgrading, because the upgraded tag no longer looks legacy. Only stacks
		// that started in the old format get the component upgrade.
		boolean legacy = isLegacyItemStack(tag);
		var stack = class_1799.method_57359(provider, upgradeItemStack(tag));
		if (legacy && !stack.method_7960()) {
			LegacyItemComponents.upgrade(stack, provider);
		}
		return stack;
	}

	public static Optional<class_1799> parseItemStack(class_7225.class_7874 provider, class_2520 tag) {
		if (tag instanceof class_2487 c) {
			var s = parseItemStack(provider, c);
			return s.method_7960() ? Optional.empty() : Optional.of(s);
		}
		// any other tag is parsed as it is
		return tag == null ? Optional.empty() : class_1799.method_57360(provider, tag);
	}

	/**
	 * Whether the tag stands for an empty stack in either format: no id and no count, air, or a
	 * 1.20.1 {@code Count} of zero or less.
	 */
	static boolean isEmptyStack(class_2487 tag) {
		// The tag must not be null. Examples: {} is empty, air with any count is empty, and Count
		// 0 is empty. A new-format count of 0 is not treated as empty here.
		var id = tag.method_10558("id");
		if (id.isEmpty()) {
			return !tag.method_10545("components") && !tag.method_10545("count") && !tag.method_10545("Count");
		}
		var rl = class_2960.method_12829(id);
		if (rl != null && rl.method_12836().equals("minecraft") && rl.method_12832().equals("air")) {
			return true;
		}
		if (tag.method_10573("Count", 99) && !tag.method_10545("count")) {
			return tag.method_10550("Count") <= 0;
		}
		return false;
	}

	public static class_2487 upgradeBlockState(class_2487 tag, int fromVersion) {
		// A tag already at the current version or newer is returned unchanged.
		if (tag == null || tag.method_33133() || fromVersion >= currentDataVersion()) {
			return tag;
		}
		var out = update(class_1208.field_5720, tag.method_10553(), fromVersion);
		return out instanceof class_2487 c ? c : tag;
	}

	/**
	 * Like {@link class_2512#method_10681}, but upgrades a block state written before the
	 * current data version first. A block state without a data version counts as 1.20.1.
	 */
	public static class_2680 readBlockState(class_7871<class_2248> blocks, class_2487 tag) {
		var t = tag;
		if (!tag.method_33133()) {
			// A missing DataVersion counts as 1.20.1. writeBlockState stamps the version so its
			// output is not upgraded a second time.
			int version = tag.method_10573(DATA_VERSION_KEY, 99)
					? tag.method_10550(DATA_VERSION_KEY) : DATA_VERSION_1_20_1;
			t = upgradeBlockState(tag, version);
		}
		return class_2512.method_10681(blocks, t);
	}

	/** A block state stamped with the current data version. */
	public static class_2487 writeBlockState(class_2680 state) {
		var t = class_2512.method_10686(state);
		t.method_10569(DATA_VERSION_KEY, currentDataVersion());
		return t;
	}

	/**
	 * Returns null when the fixer throws. Callers then fall back to the input tag.
	 */
	private static class_2520 update(DSL.TypeReference type, class_2520 tag, int fromVersion) {
		try {
			return class_3551.method_15450()
					.update(type, new Dynamic<>(class_2509.field_11560, tag), fromVersion, currentDataVersion())
					.getValue();
		} catch (RuntimeException e) {
			LOGGER.error("Data fixer failed on {} ({})", tag, type.typeName(), e);
			return null;
		}
	}
}
