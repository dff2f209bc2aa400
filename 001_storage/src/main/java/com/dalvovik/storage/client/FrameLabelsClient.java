package com.dalvovik.storage.client;

import com.dalvovik.storage.Config;
import com.dalvovik.storage.api.MultiblockInventoryAPI;
import com.dalvovik.storage.inventory.FrameLabel;
import com.dalvovik.storage.inventory.FrameLabels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5250;
import net.minecraft.class_5915;
import net.minecraft.class_761;

/**
 * Client half of frame labels: the cyan boxes drawn around labelled blocks, and the HUD line
 * describing the label the player is aimed at, including the status the server reports for it.
 */
public final class FrameLabelsClient {

    /** Minimum number of ticks between label rescans. */
    private static final int REFRESH_TICKS = 5;

    /**
     * Colour of the label cage as components in the 0 to 1 range: cyan at 90% alpha.
     */
    private static final float R = 0.33f, G = 1f, B = 1f, A = 0.9f;

    /** Items listed by name in the HUD line before the rest are only counted. */
    private static final int LISTED_ITEMS = 2;

    /** One label, grouped by the multiblock it labels. */
    private record Label(List<class_1799> items, Set<class_2338> parts, class_238 box) {}

    /**
     * Results of the last refresh. A different level instance forces a rebuild.
     */
    private static class_1937 lastLevel;
    private static long lastRefresh;
    private static List<Label> labels = List.of();
    private static Map<class_2338, Label> byBlock = Map.of();

    /** Server-sent status per label block: bit 0 = connected, bit 1 = overridden. */
    private static Map<class_2338, Integer> status = Map.of();
    /** Level that was current when {@link #status} was received. */
    private static class_1937 statusLevel;

    private FrameLabelsClient() {}

    /**
     * Nulling lastLevel makes the next refresh rebuild regardless of the tick throttle.
     */
    public static void clear() {
        lastLevel = null;
        labels = List.of();
        byBlock = Map.of();
        status = Map.of();
        statusLevel = null;
    }

    /** Receives the per-block label statuses sent by the server. */
    public static void receive(class_2487 tag) {
        class_2499 l = tag.method_10554(FrameLabels.STATUS_KEY, 11); // 11 = int array tag
        Map<class_2338, Integer> m = new HashMap<>();
        for (int i = 0; i < l.size(); i++) {
            int[] a = l.method_36111(i);
            // Each entry is x, y, z and the status flags, and arrays of any other length are
            // skipped. For example, [10, 64, -3, 3] marks the block at 10, 64, -3 as both
            // connected and overridden.
            if (a.length == 4) m.put(new class_2338(a[0], a[1], a[2]), a[3]);
        }
        // The whole map is replaced, so a block missing from the latest packet has no status at
        // all.
        status = m;
        statusLevel = class_310.method_1551().field_1687;
    }

    /** Rebuilds the cached labels at most every {@link #REFRESH_TICKS} ticks, or when the level
     *  changed. Labelled frames are scanned within 17 blocks around the player. */
    private static void refresh(class_310 mc) {
        class_1937 level = mc.field_1687;
        class_1657 player = mc.field_1724;
        long t = level.method_8510();
        // The throttle only applies while time moves forward in the same level. With lastRefresh
        // 100, t = 103 skips and t = 105 rebuilds. A t below lastRefresh also rebuilds.
        if (level == lastLevel && t >= lastRefresh && t - lastRefresh < REFRESH_TICKS) return;
        if (level != lastLevel && statusLevel != level) status = Map.of(); // statuses are the server's view of one level
        lastLevel = level;
        lastRefresh = t;
        // lastRefresh is already updated, so while disabled the config is only checked once per
        // refresh interval.
        if (!Config.get().frameLabelsEnabled) {
            labels = List.of();
            byBlock = Map.of();
            return;
        }

        // Frames group under their anchor block; each label then expands to the anchor's multiblock.
        Map<class_2338, List<class_1799>> anchors = new HashMap<>();
        // Scans one block further than the 16-block draw range in drawBoxes.
        class_238 area = player.method_5829().method_1014(17);
        for (class_5915 f : level.method_8390(class_5915.class, area,
                f -> !f.method_6940().method_7960())) {
            class_2338 a = FrameLabels.anchorOf(f);
            if (level.method_8320(a).method_31709()) // only frames on block entities label anything
                anchors.computeIfAbsent(a, k -> new ArrayList<>(1)).add(f.method_6940().method_7972());
        }
        if (anchors.isEmpty()) {
            labels = List.of();
            byBlock = Map.of();
            return;
        }
        List<Label> list = new ArrayList<>();
        Map<class_2338, Label> by = new HashMap<>();
        // An anchor already taken into an earlier label's multiblock is skipped. Frames on several
        // parts of one multiblock therefore yield a single label.
        for (class_2338 anchor : anchors.keySet()) {
            if (by.containsKey(anchor)) continue;
            // Insertion order keeps the anchor first, and the set drops parts reported more than
            // once.
            Set<class_2338> parts = new LinkedHashSet<>();
            parts.add(anchor);
            MultiblockInventoryAPI.EVENT.invoker().detectMultiblocks(
                    level, anchor, level.method_8320(anchor), p -> parts.add(p.method_10062()));
            List<class_1799> items = new ArrayList<>();
            class_238 box = null;
            for (class_2338 p : parts) {
                List<class_1799> in = anchors.get(p);
                if (in != null) for (class_1799 s : in) addDistinct(items, s);
                // One axis-aligned box that encloses every part, even when the multiblock is not a
                // solid cuboid.
                box = box == null ? new class_238(p) : box.method_991(new class_238(p));
            }
            Label l = new Label(items, parts, box);
            list.add(l);
            // A block that appears in two labels maps to the one built last.
            for (class_2338 p : parts) by.put(p, l);
        }
        labels = list;
        byBlock = by;
    }

    /** Filter items dedupe by exact stack, other items by item type. */
    private static void addDistinct(List<class_1799> items, class_1799 s) {
        // Two plain stacks of the same item with different counts collapse to one entry. A plain
        // stack never merges with a filter item.
        boolean filter = FrameLabel.isFilterItem(s);
        for (class_1799 o : items) {
            if (filter ? class_1799.method_7973(o, s)
                    : (!FrameLabel.isFilterItem(o) && o.method_31574(s.method_7909()))) return;
        }
        items.add(s);
    }

    /** Draws cyan boxes around the labelled blocks near the player. */
    public static void drawBoxes(class_4587 ps) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) return;
        refresh(mc);
        if (labels.isEmpty()) return;
        class_243 cam = mc.field_1773.method_19418().method_19326();
        class_243 me = mc.field_1724.method_19538();
        double range = 16 * 16; // squared: 16 blocks
        class_4588 buf = mc.method_22940().method_23000().getBuffer(class_1921.method_23594());
        for (Label l : labels) {
            // Squared distance from the box centre to the player, compared against the squared
            // range.
            if (l.box().method_1005().method_1025(me) > range) continue;
            // Slight inflation keeps the block surfaces from z-fighting with the cage.
            class_761.method_22982(ps, buf,
                    l.box().method_1014(0.004).method_989(-cam.field_1352, -cam.field_1351, -cam.field_1350), R, G, B, A);
        }
        // Flushes the line batch now so the cages are drawn in this pass.
        mc.method_22940().method_23000().method_22994(class_1921.method_23594());
    }

    /** Appends the label lines for the block (or frame) under the crosshair to the HUD messages. */
    public static void appendHud(class_310 mc, List<class_2561> messages) {
        if (mc.field_1687 == null || mc.field_1724 == null) return;
        class_239 hit = mc.field_1765;
        class_2338 target = null;
        if (hit instanceof class_3965 bh && hit.method_17783() == class_239.class_240.field_1332) {
            target = bh.method_17777();
        } else if (hit instanceof class_3966 eh && eh.method_17782() instanceof class_5915 f) {
            target = FrameLabels.anchorOf(f);
        }
        if (target == null) return;
        refresh(mc);
        Label l = byBlock.get(target);
        if (l == null || l.items().isEmpty()) return;
        int flags = 0;
        boolean known = false;
        // Flags are OR-ed over all parts: any connected part makes the label connected, and any
        // overridden part makes it overridden. The status only counts as known when at least one
        // part was reported.
        for (class_2338 p : l.parts()) {
            Integer s = status.get(p);
            if (s != null) {
                known = true;
                flags |= s;
            }
        }
        // One line, items inline; only the verdict word is recoloured so the item names stay readable.
        class_2561 items = itemsText(l.items());
        // "Not connected" requires a reported status with no connected part. With part statuses 0
        // and 2, flags are 2, so this branch wins even though the overridden bit is set. An
        // unknown status shows the normal line.
        if (known && (flags & FrameLabels.CONNECTED) == 0) {
            messages.add(class_2561
                    .method_43469("tooltip.simple_storage_remastered.config_overlay.label", items)
                    .method_27692(class_124.field_1080)
                    .method_27693(" ").method_10852(class_2561.method_43471(
                            "tooltip.simple_storage_remastered.config_overlay.label.not_connected")
                            .method_27692(class_124.field_1061)));
            return;
        }
        class_5250 line = class_2561
                .method_43469("tooltip.simple_storage_remastered.config_overlay.label",
                        items.method_27661().method_27692(class_124.field_1068))
                .method_27692(class_124.field_1075);
        if ((flags & FrameLabels.OVERRIDDEN) != 0) {
            messages.add(line.method_27693(" ")
                    .method_10852(class_2561.method_43471(
                            "tooltip.simple_storage_remastered.config_overlay.label.overridden")
                            .method_27692(class_124.field_1063)));
        } else {
            messages.add(line);
            // The extra info line appears only when the server has reported a status for this
            // label.
            if (known) messages.add(class_2561
                    .method_43469("tooltip.simple_storage_remastered.config_overlay.label.info", items)
                    .method_27692(class_124.field_1080));
        }
    }

    private static class_2561 itemsText(List<class_1799> items) {
        class_5250 names = class_2561.method_43473();
        // With five items, the first two are named and the "more" key receives 3.
        int n = Math.min(items.size(), LISTED_ITEMS);
        for (int i = 0; i < n; i++) {
            if (i > 0) names.method_27693(", ");
            names.method_10852(items.get(i).method_7964());
        }
        if (items.size() > n) return class_2561
                .method_43469("tooltip.simple_storage_remastered.config_overlay.label.more", names,
                        items.size() - n);
        return names;
    }
}
