package com.dalvovik.storage.client;

import com.dalvovik.storage.item.WirelessTerminal;
import com.dalvovik.storage.menu.StorageTerminalMenu;
import com.dalvovik.storage.network.LocateResultPacket;
import com.dalvovik.storage.network.NetworkHandler;
import com.dalvovik.storage.util.HighlightNetwork;
import com.dalvovik.storage.util.ItemLocator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2745;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5250;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_761;

/**
 * Client-side rendering for the item locator's answer. The server hands back the
 * positions; this class holds the boxes for a few seconds and draws them as
 * pulsing outlines through blocks, tinted differently for show-network results.
 */
public class ItemLocatorClient {
    /** How long the highlights stay visible. */
    private static final long DURATION_MS = 10_000;
    /** Fade-out window at the end, so they don't vanish abruptly. */
    private static final long FADE_MS = 1_000;
    /** Minimum time between locate/show-network requests. */
    private static final long REQUEST_COOLDOWN_MS = 1_000;

    /** Faint blue for the item locator. */
    private static final float R = 0.25f, G = 0.95f, B = 1f;
    /** Faint green for the "show network" keybind. */
    private static final float ALL_R = 0.35f, ALL_G = 1f, ALL_B = 0.45f;

    private static List<class_238> boxes = List.of();
    private static class_638 level;
    private static boolean network;
    private static long startTime;
    /**
     * Zero until the first request; only accepted requests move it.
     */
    private static long lastRequest;

    /**
     * Enforces {@link #REQUEST_COOLDOWN_MS} for locate/show-network requests so
     * all of them share one throttle. Records the attempt and returns whether it
     * may be sent.
     */
    public static boolean tryStartRequest() {
        // A refused attempt does not restart the cooldown. Retries keep failing only until one
        // second after the last accepted request.
        long now = class_156.method_658();
        if (now - lastRequest < REQUEST_COOLDOWN_MS) return false;
        lastRequest = now;
        return true;
    }

    /**
     * Requests the network of the block the player points at — or, with a
     * wireless terminal in hand, the terminal's network. Throttled; inert without
     * either.
     */
    public static void requestNetwork(class_310 mc) {
        class_746 player = mc.field_1724;
        // Nothing is sent while field_1755 is set or the locator is disabled.
        if (player == null || mc.field_1687 == null || mc.field_1755 != null) return;
        if (!ItemLocator.isEnabled()) return;

        class_2338 target = null;
        // A network block under the crosshair wins over a held terminal. With only the terminal,
        // target stays null and the null is sent.
        if (mc.field_1765 instanceof class_3965 hit
                && hit.method_17783() == class_239.class_240.field_1332
                && HighlightNetwork.isNetworkBlock(mc.field_1687.method_8320(hit.method_17777()))) {
            target = hit.method_17777();
        } else if (!(player.method_6047().method_7909() instanceof WirelessTerminal)
                && !(player.method_6079().method_7909() instanceof WirelessTerminal)) {
            return;
        }

        if (tryStartRequest()) NetworkHandler.highlightNetwork(target);
    }

    /**
     * Handles the server's reply: maps the positions to boxes, reports the result
     * on the action bar, and — if anything was found — starts highlighting. The
     * message names the item for a single-item query and is generic for a
     * show-network query.
     */
    public static void handleResult(LocateResultPacket p) {
        class_310 mc = class_310.method_1551();
        class_746 player = mc.field_1724;
        if (player == null || mc.field_1687 == null) return;

        // Close an open storage terminal so the highlights can be seen.
        if (player.field_7512 instanceof StorageTerminalMenu) {
            player.method_7346();
        }

        // An empty answer clears any highlights still showing instead of keeping them. The message
        // is shown either way.
        List<class_238> b = buildBoxes(mc.field_1687, p.positions());
        if (b.isEmpty()) {
            clear();
        } else {
            boxes = b;
            network = p.isAll();
            // Stored so that render drops the boxes once the client level changes.
            level = mc.field_1687;
            startTime = class_156.method_658();
        }
        player.method_7353(buildMessage(p), true);
    }

    /** The action-bar message. A single-item query leads with the item name and
     *  optional extra parts; a show-network query gets a generic result. */
    private static class_5250 buildMessage(LocateResultPacket p) {
        if (p.isAll()) return buildAllMessage(p);

        class_2561 name = p.item().method_7964();
        // Unknown matches are counted apart from total, so a result can have total 0 and still
        // have hidden matches.
        int total = p.inDimension() + p.otherDimensions();
        if (total == 0) {
            return p.unknown() == 0
                    ? class_2561.method_43469("chat.obscuras_storage.locate.not_found", name)
                            .method_27692(class_124.field_1061)      // red: truly nothing
                    : class_2561.method_43469("chat.obscuras_storage.locate.only_unknown", name)
                            .method_27692(class_124.field_1065);     // gold: only hidden
        }
        class_5250 msg = total == 1
                ? class_2561.method_43469("chat.obscuras_storage.locate.found.one", name)
                : class_2561.method_43469("chat.obscuras_storage.locate.found", name, total);
        if (p.otherDimensions() > 0) {
            msg.method_10852(class_2561.method_43469("chat.obscuras_storage.locate.other_dim", p.otherDimensions()));
        }
        if (p.unknown() > 0) {
            msg.method_10852(class_2561.method_43469("chat.obscuras_storage.locate.unknown", p.unknown()));
        }
        // More found in this dimension than positions sent means the list was capped. E.g. 40
        // found with 32 positions reports 32.
        if (p.inDimension() > p.positions().size()) {
            msg.method_10852(class_2561.method_43469("chat.obscuras_storage.locate.capped", p.positions().size()));
        }
        return msg.method_27692(class_124.field_1075);
    }

    /** The show-network message: generic, without an item name. */
    private static class_5250 buildAllMessage(LocateResultPacket p) {
        int total = p.inDimension() + p.otherDimensions();
        if (total == 0) {
            return p.unknown() == 0
                    ? class_2561.method_43471("chat.obscuras_storage.locate_all.none")
                            .method_27692(class_124.field_1061)
                    : class_2561.method_43471("chat.obscuras_storage.locate_all.only_unknown")
                            .method_27692(class_124.field_1065);
        }
        class_5250 msg = total == 1
                ? class_2561.method_43471("chat.obscuras_storage.locate_all.found.one")
                : class_2561.method_43469("chat.obscuras_storage.locate_all.found", total);
        if (p.otherDimensions() > 0) {
            msg.method_10852(class_2561.method_43469("chat.obscuras_storage.locate.other_dim", p.otherDimensions()));
        }
        if (p.unknown() > 0) {
            msg.method_10852(class_2561.method_43469("chat.obscuras_storage.locate.unknown", p.unknown()));
        }
        if (p.inDimension() > p.positions().size()) {
            msg.method_10852(class_2561.method_43469("chat.obscuras_storage.locate.capped", p.positions().size()));
        }
        return msg.method_27692(class_124.field_1060);
    }

    /** One box per discovered block; a double chest merges via the client level. */
    private static List<class_238> buildBoxes(class_638 level, List<class_2338> positions) {
        List<class_238> out = new ArrayList<>();
        Set<class_2338> done = new HashSet<>();
        for (class_2338 pos : positions) {
            // Skips duplicates and any chest half already merged into an earlier box. Each double
            // chest gets one box, whichever half comes first.
            if (!done.add(pos)) continue;
            class_238 box = new class_238(pos);
            // Chest merging only runs on loaded positions; elsewhere the block keeps its own unit
            // box.
            if (level.method_22340(pos)) {
                class_2680 st = level.method_8320(pos);
                if (st.method_26204() instanceof class_2281 && st.method_28498(class_2281.field_10770)
                        && st.method_11654(class_2281.field_10770) != class_2745.field_12569) {
                    class_2338 other = pos.method_10093(class_2281.method_9758(st));
                    // Merged only when the neighbour is the same block; a mismatched neighbour
                    // leaves two separate boxes.
                    if (level.method_8320(other).method_27852(st.method_26204())) {
                        box = box.method_991(new class_238(other));
                        done.add(other);
                    }
                }
            }
            // Grown by 0.002 so the outline does not lie exactly on the block faces.
            out.add(box.method_1014(0.002));
        }
        return out;
    }

    public static void clear() {
        boxes = List.of();
        level = null;
    }

    public static void render() {
        if (boxes.isEmpty()) return;
        class_310 mc = class_310.method_1551();
        // A missing player also ends the highlight.
        if (mc.field_1724 == null || mc.field_1687 != level) {
            clear(); // world/dimension changed
            return;
        }

        long t = class_156.method_658() - startTime;
        if (t >= DURATION_MS) {
            clear();
            return;
        }
        // Sine pulse with a 1.2 s period; fades out over the last FADE_MS.
        float pulse = 0.5f + 0.5f * class_3532.method_15374(t * 0.0052359877f);
        float a = 0.45f + 0.55f * pulse;
        long left = DURATION_MS - t;
        // Over the last second alpha scales down linearly, e.g. 500 ms left halves it.
        if (left < FADE_MS) a *= left / (float) FADE_MS;

        // A fresh pose stack; the camera position is subtracted from each box instead.
        class_4587 ps = new class_4587();
        class_243 cam = mc.field_1773.method_19418().method_19326();
        class_4597.class_4598 src = mc.method_22940().method_23000();
        class_4588 buf = src.getBuffer(CustomRenderTypes.linesNoDepth());
        float r = network ? ALL_R : R, g = network ? ALL_G : G, b = network ? ALL_B : B;
        for (class_238 box : boxes) {
            class_761.method_22982(ps, buf, box.method_989(-cam.field_1352, -cam.field_1351, -cam.field_1350), r, g, b, a);
        }
        src.method_22994(CustomRenderTypes.linesNoDepth());
    }
}
