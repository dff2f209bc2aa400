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
 * Client state and rendering for the item locator. Receives {@link LocateResultPacket},
 * shows a chat summary, and outlines the holder blocks with a fading line box for ~10s. A double chest's
 * box is grown to enclose both halves. Clears on world change. Requests are throttled client-side to
 * avoid hammering the server.
 *
 * <p>Also holds the "highlight connected network" state, which uses the same boxes drawn in green.
 */
public class ItemLocatorClient {

    /**
     * A highlight lasts 10 s in total, and its last second fades out.
     */
    private static final long DURATION_MS = 10_000;
    private static final long FADE_MS = 1_000;
    /**
     * Minimum time between two locate or highlight requests sent from this client.
     */
    private static final long REQUEST_COOLDOWN_MS = 1_000;

    /** Item-result tint: soft cyan. */
    private static final float R = 0.25f, G = 0.95f, B = 1.0f;

    /** Connected-network tint: green. */
    private static final float ALL_R = 0.35f, ALL_G = 1.0f, ALL_B = 0.45f;

    private static List<class_238> boxes = List.of();
    private static class_638 level;
    /** True when the current highlight is the connected-network one (green), false for an item result (cyan). */
    private static boolean network;
    private static long startTime;
    /**
     * Starts at 0, so the first request is never throttled.
     */
    private static long lastRequest;

    /** Rate-limit guard for sending a locate request. Returns true and arms the cooldown if allowed. */
    public static boolean tryStartRequest() {
        long now = class_156.method_658();
        // A rejected call leaves lastRequest untouched. After a request at 5000 ms, one at 5600 ms
        // is refused and one at 6000 ms is allowed.
        if (now - lastRequest < REQUEST_COOLDOWN_MS) return false;
        lastRequest = now;
        return true;
    }

    /**
     * Requests a network highlight for the key press, if the feature is enabled and no screen is open.
     *
     * <ul>
     *   <li>Looking at a network block highlights that block's own network.</li>
     *   <li>Holding a wireless terminal sends the request without a target block.</li>
     *   <li>Otherwise nothing is sent.</li>
     * </ul>
     *
     * <p>Requests are subject to the cooldown in {@link #tryStartRequest()}.
     */
    public static void requestNetwork(class_310 mc) {
        class_746 player = mc.field_1724;
        if (player == null || mc.field_1687 == null || mc.field_1755 != null) return;
        if (!ItemLocator.isEnabled()) return;

        class_2338 target = null; // null = no target block given to the server
        // Aiming at a network block takes precedence over holding a terminal, and sends that block
        // as the target.
        if (mc.field_1765 instanceof class_3965 hit
                && hit.method_17783() == class_239.class_240.field_1332
                && HighlightNetwork.isNetworkBlock(mc.field_1687.method_8320(hit.method_17777()))) {
            target = hit.method_17777();
        } else if (!(player.method_6047().method_7909() instanceof WirelessTerminal)
                && !(player.method_6079().method_7909() instanceof WirelessTerminal)) {
            // Neither hand holds a wireless terminal and no network block is aimed at, so nothing
            // is sent.
            return;
        }

        // Checked last, so a key press that sends nothing does not use up the cooldown.
        if (tryStartRequest()) {
            NetworkHandler.highlightNetwork(target);
        }
    }

    public static void handleResult(LocateResultPacket p) {
        class_310 mc = class_310.method_1551();
        class_746 player = mc.field_1724;
        if (player == null || mc.field_1687 == null) return;

        // Close any storage-terminal window first so the highlight and the message can be seen.
        if (player.field_7512 instanceof StorageTerminalMenu) {
            player.method_7346();
        }

        List<class_238> b = buildBoxes(mc.field_1687, p.positions());
        // An empty result removes any earlier highlight, but the chat summary is still shown.
        if (b.isEmpty()) {
            clear();
        } else {
            boxes = b;
            network = p.isAll();
            // render compares against this level and clears the highlight once the player is in
            // another one.
            level = mc.field_1687;
            startTime = class_156.method_658();
        }

        player.method_7353(buildMessage(p), true);
    }

    private static class_5250 buildMessage(LocateResultPacket p) {
        if (p.isAll()) {
            return buildAllMessage(p);
        }
        class_2561 name = p.item().method_7964();
        // Holders in unknown locations are counted separately and never make the total non-zero.
        int total = p.inDimension() + p.otherDimensions();
        if (total == 0) {
            if (p.unknown() == 0) {
                return class_2561.method_43469("chat.simple_storage_remastered.locate.not_found", name)
                        .method_27692(class_124.field_1061);
            }
            return class_2561.method_43469("chat.simple_storage_remastered.locate.only_unknown", name)
                    .method_27692(class_124.field_1065);
        }

        var msg = total == 1
                ? class_2561.method_43469("chat.simple_storage_remastered.locate.found.one", name)
                : class_2561.method_43469("chat.simple_storage_remastered.locate.found", name, total);
        if (p.otherDimensions() > 0) {
            msg.method_10852(class_2561.method_43469("chat.simple_storage_remastered.locate.other_dim", p.otherDimensions()));
        }
        if (p.unknown() > 0) {
            msg.method_10852(class_2561.method_43469("chat.simple_storage_remastered.locate.unknown", p.unknown()));
        }
        // The server reported more holders here than positions it sent. For example, 120 holders
        // with 64 positions adds the capped note naming 64.
        if (p.inDimension() > p.positions().size()) {
            msg.method_10852(class_2561.method_43469("chat.simple_storage_remastered.locate.capped", p.positions().size()));
        }
        return msg.method_27692(class_124.field_1075);
    }

    /** Summary for the all-inventory sweep: a count rather than a single item name. */
    private static class_5250 buildAllMessage(LocateResultPacket p) {
        int total = p.inDimension() + p.otherDimensions();
        if (total == 0) {
            if (p.unknown() == 0) {
                return class_2561.method_43471("chat.simple_storage_remastered.locate_all.none")
                        .method_27692(class_124.field_1061);
            }
            return class_2561.method_43471("chat.simple_storage_remastered.locate_all.only_unknown")
                    .method_27692(class_124.field_1065);
        }

        var msg = total == 1
                ? class_2561.method_43471("chat.simple_storage_remastered.locate_all.found.one")
                : class_2561.method_43469("chat.simple_storage_remastered.locate_all.found", total);
        if (p.otherDimensions() > 0) {
            msg.method_10852(class_2561.method_43469("chat.simple_storage_remastered.locate.other_dim", p.otherDimensions()));
        }
        if (p.unknown() > 0) {
            msg.method_10852(class_2561.method_43469("chat.simple_storage_remastered.locate.unknown", p.unknown()));
        }
        if (p.inDimension() > p.positions().size()) {
            msg.method_10852(class_2561.method_43469("chat.simple_storage_remastered.locate.capped", p.positions().size()));
        }
        return msg.method_27692(class_124.field_1060);
    }

    private static List<class_238> buildBoxes(class_638 level, List<class_2338> positions) {
        List<class_238> out = new ArrayList<>();
        Set<class_2338> done = new HashSet<>();
        for (class_2338 pos : positions) {
            // Duplicate positions are skipped. A double chest's partner is also marked done, so
            // the pair gets only one box.
            if (!done.add(pos)) continue;
            class_238 box = new class_238(pos);
            // Only loaded positions are inspected. Any other position gets a single-block box.
            if (level.method_22340(pos)) {
                class_2680 st = level.method_8320(pos);
                // A chest whose type property is not the single value is one half of a pair. The
                // neighbour in its connected direction is merged only if it is the same block.
                if (st.method_26204() instanceof class_2281 && st.method_28498(class_2281.field_10770)
                        && st.method_11654(class_2281.field_10770) != class_2745.field_12569) {
                    class_2338 other = pos.method_10093(class_2281.method_9758(st));
                    if (level.method_8320(other).method_27852(st.method_26204())) {
                        box = box.method_991(new class_238(other));
                        done.add(other);
                    }
                }
            }
            // Tight fit around the held block(s); inflate slightly so the outline doesn't z-fight the faces.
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
        // A missing player or a changed level instance ends the highlight.
        if (mc.field_1724 == null || mc.field_1687 != level) {
            clear();
            return;
        }
        long t = class_156.method_658() - startTime;
        if (t >= DURATION_MS) {
            clear();
            return;
        }

        // Pulse between a dim and a bright alpha (one cycle per 1.2 s) so the highlight stands out against busy areas.
        float pulse = 0.5f + 0.5f * class_3532.method_15374(t * 0.0052359877f);
        // Alpha swings between 0.45 and 1.0.
        float a = 0.45f + 0.55f * pulse;
        long left = DURATION_MS - t;
        // Linear fade over the last second: with 250 ms left, alpha is scaled by 0.25.
        if (left < FADE_MS) a *= (left / (float) FADE_MS);

        // A fresh pose stack, so positions are made camera-relative by offsetting the boxes
        // instead.
        class_4587 ps = new class_4587();
        class_243 cam = mc.field_1773.method_19418().method_19326();
        // Depth test off: the box shows through walls.
        class_4597.class_4598 buf = mc.method_22940().method_23000();
        class_4588 vc = buf.getBuffer(CustomRenderTypes.linesNoDepth());
        float r = network ? ALL_R : R;
        float g = network ? ALL_G : G;
        float b = network ? ALL_B : B;
        for (class_238 box : boxes) {
            class_761.method_22982(ps, vc, box.method_989(-cam.field_1352, -cam.field_1351, -cam.field_1350), r, g, b, a);
        }
        // Flushes the batch immediately so the outlines are drawn in this pass.
        buf.method_22994(CustomRenderTypes.linesNoDepth());
    }
}
