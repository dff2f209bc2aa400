/*
 * Moves item settings kept under legacy keys in a stack's custom data onto the mod's typed
 * components, with one migrator per item kind. onLoad is the entry point for loaded stacks and
 * uses the provider last passed to setRegistries. upgrade picks the migrator from the stack's
 * item. When that migrator reports a change, upgrade writes the leftover keys back, or drops the
 * custom data if none remain. Each migrator returns false and leaves the tag alone when the stack
 * already has its target component, so a value already set is never overwritten and the legacy
 * keys stay in place.
 */
package com.dalvovik.storage.migration;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.components.ConditionFilterComponent;
import com.dalvovik.storage.components.ConfiguratorComponent;
import com.dalvovik.storage.components.SimpleItemFilterComponent;
import com.dalvovik.storage.components.TagFilterComponent;
import com.dalvovik.storage.components.WorldPos;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9279;
import net.minecraft.class_9331;
import net.minecraft.class_9334;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Moves 1.20.1 item NBT from the custom data component onto the mod's own components.
 */
public final class LegacyItemComponents {
    private static final Logger LOGGER = LogManager.getLogger("simple_storage_remastered");

    /**
     * Marked volatile so that a provider stored by setRegistries on one thread is seen by onLoad
     * on another. While it is null, item filters with embedded entries are left for a later load.
     */
    private static volatile class_7225 .class_7874 registries;

    private LegacyItemComponents() {}

    public static void setRegistries(@Nullable class_7225 .class_7874 provider) {
        registries = provider;
    }

    /** Called on load: only acts on stacks still carrying the 1.20.1 data blob. */
    public static void onLoad(class_1799 stack) {
        class_9279 cd = stack.method_57824(class_9334.field_49628);
        if (cd == null || cd.method_57458()) return;
        // Any RuntimeException from a migrator is logged with the stack and swallowed, so one
        // malformed blob does not abort loading. Components set before the failure stay on the
        // stack.
        try {
            upgrade(stack, registries);
        } catch (RuntimeException e) {
            LOGGER.error("Could not move the 1.20.1 data of {}", stack, e);
        }
    }

    /**
     * Converts {@code stack} from its 1.20.1 custom data to the mod's components.
     * Returns whether anything was migrated. {@code provider} is needed
     * only for embedded item stacks (item-filter entries); without it those are
     * skipped, never guessed. The blob is removed only once fully consumed.
     */
    public static boolean upgrade(class_1799 stack, @Nullable class_7225 .class_7874 provider) {
        class_9279 cd = stack.method_57824(class_9334.field_49628);
        // Absent or empty custom data means there is nothing to migrate.
        if (cd == null || cd.method_57458()) return false;
        class_2487 tag = cd.method_57461();
        class_1792 item = stack.method_7909();
        boolean changed;
        // The item decides which keys are examined; items not listed here return false without
        // touching the tag.
        if (item == Content.itemFilter.get()) {
            changed = itemFilter(stack, tag, provider);
        } else if (item == Content.tagItemFilter.get()) {
            changed = tagFilter(stack, tag);
        } else if (item == Content.conditionFilter.get()) {
            changed = conditionFilter(stack, tag);
        } else if (item == Content.wirelessTerminal.get() || item == Content.advWirelessTerminal.get()) {
            changed = terminal(stack, tag);
        } else if (item == Content.invConfig.get()) {
            changed = configurator(stack, tag);
        } else if (item == Content.paintingKit.get()) {
            changed = paintKit(stack, tag);
        } else return false;
        // False means no legacy keys were found, the target component was already present, or a
        // needed provider was missing; in each case the custom data is left as it was.
        if (!changed) return false;
        // Migrators remove only the keys they consumed from tag, so unrelated keys survive. With
        // keys Filter and Foo, Filter is consumed and the custom data is rewritten holding only
        // Foo; with Filter alone the component is removed.
        if (tag.method_33133()) {
            stack.method_57381(class_9334.field_49628);
        } else {
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
        }
        return true;
    }

    /**
     * True only when method_57845 on the method_57380 result gives a present Optional; a null or
     * empty result counts as not set.
     */
    private static boolean hasOwn(class_1799 stack, class_9331<?> type) {
        Optional<?> v = stack.method_57380().method_57845(type);
        return v != null && v.isPresent();
    }

    private static boolean itemFilter(class_1799 stack, class_2487 tag, @Nullable class_7225 .class_7874 provider) {
        if (!tag.method_10545("Filter") && !tag.method_10545("matchNBT") && !tag.method_10545("allowlist")) return false;
        if (hasOwn(stack, Content.simpleItemFilterComponent.get())) return false;
        class_2499 list = tag.method_10554("Filter", 10);
        // Without a provider the embedded stacks cannot be parsed, so the whole blob is kept
        // rather than partly migrated; an empty list needs no provider.
        if (!list.isEmpty() && provider == null) return false; // need registries for the embedded stacks
        List<class_1799> stacks = new ArrayList<>(9);
        for (int i = 0; i < list.size(); i++) {
            class_1799 s = LegacyData.parseItemStack(provider, list.method_10602(i));
            // Entries that parse to empty stacks are dropped without taking a slot.
            if (!s.method_7960()) {
                // The component always holds exactly nine slots. Eleven non-empty entries keep the
                // first nine and log the other two; three entries are padded with six field_8037
                // stacks.
                if (stacks.size() < 9) stacks.add(s);
                else LOGGER.warn("Item Filter had more than 9 entries, dropped {}", s);
            }
        }
        while (stacks.size() < 9) stacks.add(class_1799.field_8037);
        stack.method_57379(Content.simpleItemFilterComponent.get(),
                new SimpleItemFilterComponent(stacks, tag.method_10577("matchNBT"), tag.method_10577("allowlist")));
        // Keys are removed only after the component has been set.
        tag.method_10551("Filter");
        tag.method_10551("matchNBT");
        tag.method_10551("allowlist");
        return true;
    }

    private static boolean tagFilter(class_1799 stack, class_2487 tag) {
        if (!tag.method_10545("tags") && !tag.method_10545("allowlist")) return false;
        if (hasOwn(stack, Content.tagFilterComponent.get())) return false;
        // Entries are read as strings (type 8). Any entry that method_12829 cannot parse yields
        // null and is skipped silently. Parsed ids pass through LegacyIds.toCurrent before
        // becoming class_6862 keys in field_41197.
        class_2499 list = tag.method_10554("tags", 8);
        List<class_6862<class_1792>> tags = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            class_2960 rl = class_2960.method_12829(list.method_10608(i));
            if (rl != null) tags.add(class_6862.method_40092(class_7924.field_41197, LegacyIds.toCurrent(rl)));
        }
        stack.method_57379(Content.tagFilterComponent.get(),
                new TagFilterComponent(tags, tag.method_10577("allowlist")));
        // Keys are removed even when every entry was skipped, which leaves the component with an
        // empty tag list.
        tag.method_10551("tags");
        tag.method_10551("allowlist");
        return true;
    }

    private static boolean conditionFilter(class_1799 stack, class_2487 tag) {
        if (!tag.method_10545("Required") && !tag.method_10545("Excluded")) return false;
        if (hasOwn(stack, Content.conditionFilterComponent.get())) return false;
        ConditionFilterComponent c = new ConditionFilterComponent(
                tag.method_10550("Required"), tag.method_10550("Excluded"));
        // An empty condition is not stored, but its keys are still consumed and true is returned,
        // so the blob shrinks anyway.
        if (!c.isEmpty()) stack.method_57379(Content.conditionFilterComponent.get(), c);
        tag.method_10551("Required");
        tag.method_10551("Excluded");
        return true;
    }

    private static boolean terminal(class_1799 stack, class_2487 tag) {
        boolean changed = false;
        if (tag.method_10545("BindX") && !hasOwn(stack, Content.boundPosComponent.get())) {
            class_2960 dim = class_2960.method_12829(tag.method_10558("BindDim"));
            // An unparseable BindDim stores no position, yet all four bind keys are still removed.
            if (dim != null) {
                class_2338 pos = new class_2338(tag.method_10550("BindX"), tag.method_10550("BindY"), tag.method_10550("BindZ"));
                stack.method_57379(Content.boundPosComponent.get(),
                        new WorldPos(class_5321.method_29179(class_7924.field_41223, dim), pos));
            }
            for (String k : new String[] {"BindX", "BindY", "BindZ", "BindDim"}) tag.method_10551(k);
            changed = true;
        }
        // restock is only granted to advanced terminals
        if (tag.method_10545("Restock") && !hasOwn(stack, Content.restockComponent.get())) {
            // A true Restock on a basic terminal, or a false one on any terminal, is discarded:
            // the key is removed and no component is set. The bind and restock parts run
            // independently, and changed is true if either consumed its keys.
            if (tag.method_10577("Restock") && stack.method_7909() == Content.advWirelessTerminal.get()) {
                stack.method_57379(Content.restockComponent.get(), true);
            }
            tag.method_10551("Restock");
            changed = true;
        }
        return changed;
    }

    private static boolean configurator(class_1799 stack, class_2487 tag) {
        // ts_configurator must be a compound (type 10); a value of any other type is left in
        // place.
        if (!tag.method_10573("ts_configurator", 10) || hasOwn(stack, Content.configuratorComponent.get())) return false;
        class_2487 c = tag.method_10562("ts_configurator");
        class_2499 sel = c.method_10554("selection", 10);
        java.util.List<class_2338> selection = new java.util.ArrayList<>(sel.size());
        // Selection entries are compounds converted through pos, keeping their order.
        for (int i = 0; i < sel.size(); i++) selection.add(pos(sel.method_10602(i)));
        stack.method_57379(Content.configuratorComponent.get(), new ConfiguratorComponent(
                pos(c.method_10562("bound")),
                c.method_10577("is_bound"), c.method_10577("selecting"), c.method_10577("show_inv_box"),
                c.method_10577("mass_select"), pos(c.method_10562("box_start")),
                selection, c.method_10537("last_action")));
        tag.method_10551("ts_configurator");
        return true;
    }

    private static class_2338 pos(class_2487 t) {
        return new class_2338(t.method_10550("X"), t.method_10550("Y"), t.method_10550("Z"));
    }

    private static boolean paintKit(class_1799 stack, class_2487 tag) {
        // The block state is resolved against the block registry from class_7923, so this path
        // needs no provider.
        if (!tag.method_10573("block", 10) || hasOwn(stack, Content.paintComponent.get())) return false;
        // legacy NBT state -> block state, resolved through the block registry
        net.minecraft.class_2680 st = LegacyData.readBlockState(
                class_7923.field_41175.method_46771(),
                tag.method_10562("block"));
        // A state for which method_26215 is true is not stored, but the block key is still removed
        // and true is returned.
        if (!st.method_26215()) stack.method_57379(Content.paintComponent.get(), st);
        tag.method_10551("block");
        return true;
    }
}
