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
 * Client-side frame label markers: an outline around every block (or multiblock)
 * labelled by item frames attached to it, and, while pointing at such a block or
 * one of its frames, HUD lines with the label items and "(not connected)" /
 * "(overridden)" / label info inline.
 *
 * <p>The per-position status is known to the server and received as a compact
 * tag ({@link #receive}); items and multiblock extents are computed locally from
 * the nearby frames and {@link MultiblockInventoryAPI}.
 */
public final class FrameLabelsClient {
    /** Frame re-scan cadence, in ticks. */
    private static final int REFRESH_TICKS = 5;
    /** Cyan colour for the label boxes. */
    private static final float R = 0.33f, G = 1f, B = 1f, A = 0.90f;

    /** Number of item names shown before "+N more". */
    private static final int LISTED_ITEMS = 2;

    /**
     * Level and game time of the last scan. A different level always forces a rescan.
     */
    private static class_1937 lastLevel;
    private static long lastRefresh;
    /** Labelled multiblocks found by the last scan. */
    private static List<Label> labels = List.of();
    /** Every block of every label -> its label. */
    private static Map<class_2338, Label> byBlock = Map.of();
    /** Per-position status bitmask from the server (1: connected, 2: overridden). */
    private static Map<class_2338, Integer> status = Map.of();
    /** Level that was current when {@link #status} was received. */
    private static class_1937 statusLevel;

    private FrameLabelsClient() {}

    /** Drops everything (client disconnect). */
    public static void clear() {
        lastLevel = null;
        labels = List.of();
        byBlock = Map.of();
        status = Map.of();
        statusLevel = null;
    }

    /** Listed distinct items, the blocks that make the multiblock, and their union box. */
    private record Label(List<class_1799> items, Set<class_2338> parts, class_238 box) {}

    /** Applies a status tag: a list of {x, y, z, flags} int arrays. */
    public static void receive(class_2487 tag) {
        class_2499 list = tag.method_10554("obscuras_storage:frame_labels", 11);
        Map<class_2338, Integer> map = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            int[] e = list.method_36111(i);
            // Arrays that are not exactly four ints are dropped. A later entry for the same
            // position overwrites an earlier one, and each call replaces the whole map.
            if (e.length == 4) map.put(new class_2338(e[0], e[1], e[2]), e[3]);
        }
        status = map;
        statusLevel = class_310.method_1551().field_1687;
    }

    /**
     * Re-scans nearby item frames at most every {@link #REFRESH_TICKS} ticks:
     * frame items are grouped by the block entity the frame is attached to, and
     * each such block is expanded to its whole multiblock. The "(not connected)"
     * judgement comes from the server's status.
     */
    private static void refresh(class_310 mc) {
        class_1937 level = mc.field_1687;
        class_1657 player = mc.field_1724;
        long t = level.method_8510();
        // Skips only for the same level within REFRESH_TICKS. A clock that went backwards rescans
        // at once, e.g. t = 100 after 103 rescans, while t = 104 after 100 does not.
        if (level == lastLevel && t >= lastRefresh && t - lastRefresh < REFRESH_TICKS) return;
        // A fresh scan must not inherit the previous level's connectivity.
        if (level != lastLevel && statusLevel != level) status = Map.of();
        lastLevel = level;
        lastRefresh = t;

        // Turning the option off drops the labels but keeps the server status.
        if (!Config.get().frameLabelsEnabled) {
            labels = List.of();
            byBlock = Map.of();
            return;
        }

        // Frame items grouped by the block they are attached to.
        Map<class_2338, List<class_1799>> anchors = new HashMap<>();
        class_238 area = player.method_5829().method_1014(17);
        for (class_5915 frame : level.method_8390(class_5915.class, area,
                p -> !p.method_6940().method_7960())) {
            class_2338 anchor = FrameLabels.anchorOf(frame);
            // Frames hanging on a block without a block entity are ignored.
            if (!level.method_8320(anchor).method_31709()) continue;
            anchors.computeIfAbsent(anchor, k -> new ArrayList<>(1)).add(frame.method_6940().method_7972());
        }
        if (anchors.isEmpty()) {
            labels = List.of();
            byBlock = Map.of();
            return;
        }

        List<Label> list = new ArrayList<>();
        Map<class_2338, Label> by = new HashMap<>();
        for (class_2338 anchor : anchors.keySet()) {
            if (by.containsKey(anchor)) continue; // already part of an earlier multiblock
            // Insertion order keeps the anchor first, and blocks reported twice collapse into one.
            Set<class_2338> parts = new LinkedHashSet<>();
            parts.add(anchor);
            // Collect every block of the multiblock the anchor belongs to.
            MultiblockInventoryAPI.EVENT.invoker().detectMultiblocks(level, anchor,
                    level.method_8320(anchor), found -> parts.add(found.method_10062()));
            List<class_1799> items = new ArrayList<>();
            class_238 box = null;
            for (class_2338 p : parts) {
                List<class_1799> found = anchors.get(p);
                if (found != null) for (class_1799 s : found) addDistinct(items, s);
                // Union of unit boxes: parts at (0,0,0) and (1,0,0) give the box from (0,0,0) to
                // (2,1,1).
                box = box == null ? new class_238(p) : box.method_991(new class_238(p));
            }
            Label label = new Label(items, parts, box);
            list.add(label);
            // Every part maps to the label, framed or not, so pointing at any block of the
            // multiblock shows it.
            for (class_2338 p : parts) by.put(p, label);
        }
        labels = list;
        byBlock = by;
    }

    /**
     * A filter item is a duplicate only of an equal stack (method_7973). Any other stack is a
     * duplicate of a non-filter stack of the same item. So a filter and a plain stack of one item
     * are both listed.
     */
    private static void addDistinct(List<class_1799> items, class_1799 s) {
        boolean filter = FrameLabel.isFilterItem(s);
        for (class_1799 other : items) {
            if (filter ? class_1799.method_7973(other, s)
                    : !FrameLabel.isFilterItem(other) && other.method_31574(s.method_7909())) return;
        }
        items.add(s);
    }

    /** Outlines every labelled multiblock near the player. */
    public static void drawBoxes(class_4587 ps) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) return;
        refresh(mc);
        if (labels.isEmpty()) return;

        class_243 cam = mc.field_1773.method_19418().method_19326();
        class_243 me = mc.field_1724.method_19538();
        double range = 256; // squared distance: 16 blocks
        class_4588 buf = mc.method_22940().method_23000().getBuffer(class_1921.method_23594());
        for (Label l : labels) {
            // Distance is measured from the player, not the camera, to the box centre.
            if (l.box().method_1005().method_1025(me) > range) continue;
            // The box is grown by 0.004 so the outline sits just outside the block faces. It is
            // shifted by minus the camera position into camera-relative coordinates.
            class_761.method_22982(ps, buf, l.box().method_1014(0.004).method_989(-cam.field_1352, -cam.field_1351, -cam.field_1350),
                    R, G, B, A);
        }
        mc.method_22940().method_23000().method_22994(class_1921.method_23594());
    }

    /**
     * Label lines while pointing at a block of a labelled multiblock or a frame
     * attached to one: "&lt;items&gt; (not connected)" when the server reports
     * it as not connected, otherwise "&lt;items&gt;", plus "(overridden)" when
     * flagged so, or the label info line when the status is known.
     */
    public static void appendHud(class_310 mc, List<class_2561> messages) {
        if (mc.field_1687 == null || mc.field_1724 == null) return;
        class_239 hit = mc.field_1765;
        class_2338 target = null;
        // Only a block hit of type field_1332 counts. A frame hit resolves to its anchor, so the
        // frame shows the same label as its block.
        if (hit instanceof class_3965 bh && hit.method_17783() == class_239.class_240.field_1332) {
            target = bh.method_17777();
        } else if (hit instanceof class_3966 eh && eh.method_17782() instanceof class_5915 frame) {
            target = FrameLabels.anchorOf(frame); // the block the frame is attached to
        }
        if (target == null) return;

        refresh(mc);
        Label l = byBlock.get(target);
        if (l == null || l.items().isEmpty()) return;

        // Connectivity truth is the server's; until its first push arrives
        // (or while `known` stays false) the label is shown as if connected.
        int flags = 0;
        boolean known = false;
        for (class_2338 p : l.parts()) {
            Integer s = status.get(p);
            // Flags are OR-ed over all parts, so one connected part makes the whole label
            // connected. E.g. parts with 0 and 3 give 3, shown as connected and overridden.
            if (s != null) { known = true; flags |= s; }
        }
        class_2561 items = itemsText(l.items());
        if (known && (flags & 1) == 0) { // not connected
            messages.add(class_2561.method_43469("tooltip.obscuras_storage.config_overlay.label", items)
                    .method_27692(class_124.field_1080)
                    .method_27693(" ")
                    .method_10852(class_2561.method_43471("tooltip.obscuras_storage.config_overlay.label.not_connected")
                            .method_27692(class_124.field_1061)));
            // Overridden is never reported for a label that is not connected.
            return;
        }
        class_5250 line = class_2561.method_43469("tooltip.obscuras_storage.config_overlay.label",
                items.method_27661().method_27692(class_124.field_1068)).method_27692(class_124.field_1075);
        if ((flags & 2) != 0) { // overridden
            messages.add(line.method_27693(" ")
                    .method_10852(class_2561.method_43471("tooltip.obscuras_storage.config_overlay.label.overridden")
                            .method_27692(class_124.field_1063)));
        } else {
            messages.add(line);
            // The info line appears only once the server has sent a status and the label is not
            // overridden.
            if (known) {
                messages.add(class_2561.method_43469("tooltip.obscuras_storage.config_overlay.label.info", items)
                        .method_27692(class_124.field_1080));
            }
        }
    }

    /** The preview text: up to {@link #LISTED_ITEMS} item names, then "+N more". */
    private static class_2561 itemsText(List<class_1799> items) {
        class_5250 names = class_2561.method_43473();
        // With five items, two names are listed and 3 is passed as the remaining count.
        int n = Math.min(items.size(), LISTED_ITEMS);
        for (int i = 0; i < n; i++) {
            if (i > 0) names.method_27693(", ");
            names.method_10852(items.get(i).method_7964());
        }
        if (items.size() > n) {
            return class_2561.method_43469("tooltip.obscuras_storage.config_overlay.label.more",
                    names, items.size() - n);
        }
        return names;
    }
}
