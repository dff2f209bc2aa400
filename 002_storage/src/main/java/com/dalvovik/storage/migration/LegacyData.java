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
 * Data of Minecraft 1.20.1.
 *
 * The methods here run old item stacks and block states through the data
 * fixer and parse them into the current form.
 */
public final class LegacyData {
    /** The DataVersion of Minecraft 1.20.1. */
    public static final int DATA_VERSION_1_20_1 = 3465;

    public static final String DATA_VERSION_KEY = "DataVersion";

    private static final Logger LOGGER = LogManager.getLogger("obscuras_storage");

    private LegacyData() {
    }

    /**
     * The running game's DataVersion, the target of every upgrade here.
     */
    public static int currentDataVersion() {
        return class_155.method_16673().method_37912().method_38494();
    }

    /** Item stacks of Minecraft 1.20.1 carry Count instead of count, or tag instead of components. */
    public static boolean isLegacyItemStack(class_2487 tag) {
        // A tag without an id is never treated as legacy.
        if (tag == null || !tag.method_10573("id", 8)) {
            return false;
        }
        // Either old marker is enough, but only while its current counterpart is absent, so a tag
        // that has both counts as current.
        return tag.method_10573("Count", 99) && !tag.method_10545("count")
                || tag.method_10573("tag", 10) && !tag.method_10545("components");
    }

    /**
     * Brings a 1.20.1 item stack into the current layout through the data
     * fixer. Other tags, and a stack the fixer fails on, are returned as they are.
     */
    public static class_2487 upgradeItemStack(class_2487 tag) {
        if (!isLegacyItemStack(tag)) {
            return tag;
        }
        class_2520 out = update(class_1208.field_5712, tag.method_10553(), DATA_VERSION_1_20_1);
        // Anything else, including null from a failed update, falls back to the input tag.
        if (out instanceof class_2487 c) {
            return c;
        }
        LOGGER.error("Could not upgrade the 1.20.1 item stack {}", tag);
        return tag;
    }

    /**
     * Parses an item stack of any version. Comes back empty for air and a stack
     * of nothing. A 1.20.1 stack is also upgraded by {@link LegacyItemComponents}.
     */
    public static class_1799 parseItemStack(class_7225.class_7874 provider, class_2487 tag) {
        // Empty tags and air return the shared empty stack without any fixer run.
        if (tag == null || tag.method_33133() || isEmptyStack(tag)) {
            return class_1799.field_8037;
        }
        // Checked before upgrading, because the upgraded tag no longer shows the old markers.
        boolean legacy = isLegacyItemStack(tag);
        class_1799 stack = class_1799.method_57359(provider, upgradeItemStack(tag));
        // Component upgrades run only for stacks that were legacy and parsed to something
        // non-empty.
        if (legacy && !stack.method_7960()) {
            LegacyItemComponents.upgrade(stack, provider);
        }
        return stack;
    }

    public static Optional<class_1799> parseItemStack(class_7225.class_7874 provider, class_2520 tag) {
        if (tag instanceof class_2487 c) {
            class_1799 s = parseItemStack(provider, c);
            return s.method_7960() ? Optional.empty() : Optional.of(s);
        }
        // Tags of another type go straight to method_57360; null gives empty.
        return tag == null ? Optional.empty() : class_1799.method_57360(provider, tag);
    }

    private static boolean isEmptyStack(class_2487 tag) {
        String id = tag.method_10558("id");
        if (id.isEmpty()) {
            //without an id the tag is empty only if it has no count and no components
            return !tag.method_10545("components") && !tag.method_10545("count") && !tag.method_10545("Count");
        }
        class_2960 rl = class_2960.method_12829(id);
        // Only minecraft:air counts here; an unparseable id falls through to the count check.
        if (rl != null && rl.method_12836().equals("minecraft") && rl.method_12832().equals("air")) {
            return true;
        }
        //an old stack with a count of zero or less is empty too
        return tag.method_10573("Count", 99) && !tag.method_10545("count") && tag.method_10550("Count") <= 0;
    }

    /** Brings block state data of an older DataVersion into the current layout. */
    public static class_2487 upgradeBlockState(class_2487 tag, int fromVersion) {
        // Data at or above the running DataVersion needs no fixer run.
        if (tag == null || tag.method_33133() || fromVersion >= currentDataVersion()) {
            return tag;
        }
        class_2520 out = update(class_1208.field_5720, tag.method_10553(), fromVersion);
        return out instanceof class_2487 c ? c : tag;
    }

    /** Reads a block state, upgraded from its DataVersion, or from 1.20.1 when it has none. */
    public static class_2680 readBlockState(class_7871<class_2248> blocks, class_2487 tag) {
        class_2487 t = tag;
        // An empty tag is parsed as it is, without the fixer.
        if (!tag.method_33133()) {
            int version = tag.method_10573("DataVersion", 99) ? tag.method_10550("DataVersion") : DATA_VERSION_1_20_1;
            t = upgradeBlockState(tag, version);
        }
        return class_2512.method_10681(blocks, t);
    }

    /** Writes a block state in the current layout with the current DataVersion. */
    public static class_2487 writeBlockState(class_2680 state) {
        class_2487 t = class_2512.method_10686(state);
        // The stored DataVersion lets readBlockState upgrade from it later.
        t.method_10569(DATA_VERSION_KEY, currentDataVersion());
        return t;
    }

    /**
     * Any fixer exception is logged and becomes null; callers then keep their unchanged input.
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
