/*
 * Keeps a per-level index of frame entities, keyed by the block position each frame resolves to
 * through anchorOf, and uses it to wrap inventory accesses with a FrameLabel built from those
 * frames' stacks. onEntityLoad and onEntityUnload keep the index current. An unload, or a frame
 * stack that changed, calls changed, which bumps the BlockFilter config epoch. apply and
 * markOverridden stamp anchors with the level tick, so flags reports CONNECTED and OVERRIDDEN for
 * SEEN_TICKS afterwards. tick drives the delayed work: it checks and announces frame edits queued
 * by onFrameInteract, and every STATUS_INTERVAL ticks it pushes nearby anchor flags to players
 * holding the configurator item.
 */
package com.dalvovik.storage.inventory;

import com.google.common.collect.MapMaker;
import com.dalvovik.storage.Config;
import com.dalvovik.storage.Content;
import com.dalvovik.storage.api.MultiblockInventoryAPI;
import com.dalvovik.storage.inventory.filter.ItemFilter;
import com.dalvovik.storage.item.IItemFilter;
import com.dalvovik.storage.network.NetworkHandler;
import com.dalvovik.storage.util.BlockFaceReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1533;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2495;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_2818;
import net.minecraft.class_3222;
import net.minecraft.class_4076;
import net.minecraft.class_5250;
import net.minecraft.class_5915;
import net.minecraft.server.MinecraftServer;

public final class FrameLabels {

    /**
     * Key under which send stores the status list in the outgoing tag.
     */
    public static final String STATUS_KEY = "obscuras_storage:frame_labels";

    /**
     * Bit flags OR-ed together by flags, so an anchor that is both connected and overridden
     * reports 3.
     */
    public static final int CONNECTED = 1;

    public static final int OVERRIDDEN = 2;

    /**
     * statusNear adds 2 to this, so an anchor is reported when its block centre lies within 18
     * blocks (squared distance at most 324).
     */
    public static final int RANGE = 16;

    /**
     * An anchor stamped at tick 100 counts as seen through tick 145 and not from tick 146 on.
     */
    static final long SEEN_TICKS = 45L;

    /**
     * Status is pushed only on server ticks divisible by this value.
     */
    private static final int STATUS_INTERVAL = 10;

    /**
     * Ticks between detecting a changed frame stack and sending its chat message.
     */
    private static final int MESSAGE_DELAY = 8;

    /**
     * Weak keys let a level's index be dropped with the level even if clear is never called.
     */
    private static final Map<class_1937, LevelIndex> INDEX = new MapMaker().weakKeys().makeMap();

    /**
     * Maps each inner access to the wrapper apply made for it, so the wrapper can be reused while
     * the label content is unchanged; weak keys and values let both be collected.
     */
    private static final Map<IInventoryAccess, IInventoryAccess> WRAPS = new MapMaker().weakKeys().weakValues().makeMap();

    /**
     * Identity map holding at most one queued check per frame object; onFrameInteract ignores a
     * frame that already has one.
     */
    private static final Map<class_1533, Pending> PENDING = new IdentityHashMap<>();

    /**
     * Last non-empty list sent to each player, so pushStatus sends only changes, plus a single
     * empty list when a player's status disappears.
     */
    private static final Map<UUID, class_2499> LAST_STATUS = new HashMap<>();

    private FrameLabels() {
    }

    /**
     * All frames resolving to one block position, plus the ticks at which that block was last
     * stamped connected or overridden.
     */
    static final class Anchor {

        /**
         * Several frames on different faces of one block resolve to the same anchor and share this
         * list.
         */
        final List<class_1533> frames = new ArrayList<>(1);

        /**
         * Long.MIN_VALUE keeps connected false for any ordinary tick count until apply or
         * markOverridden stamps it.
         */
        long connectedAt = Long.MIN_VALUE;

        long overriddenAt = Long.MIN_VALUE;

        boolean connected(long now) {
            return now - SEEN_TICKS <= connectedAt;
        }

        boolean overridden(long now) {
            return now - SEEN_TICKS <= overriddenAt;
        }

    }

    static final class LevelIndex {

        final Map<class_2338, Anchor> anchors = new HashMap<>();

        /**
         * Collects the anchor at pos and every anchor at a position the MultiblockInventoryAPI
         * detectors report for pos, without duplicates, and returns null when there are none. If
         * pos has no anchor of its own, the detectors are only asked when one of the six face
         * neighbours has an anchor.
         */
        List<Anchor> group(class_1937 level, class_2338 pos) {
            Anchor self = this.anchors.get(pos);
            if (self == null) {
                // Skip the multiblock lookup unless an anchor is directly adjacent
                class_2338.class_2339 probe = new class_2338.class_2339();
                boolean near = false;
                for (class_2350 d : class_2350.values()) {
                    if (this.anchors.containsKey(probe.method_25505(pos, d))) {
                        near = true;
                        break;
                    }
                }
                if (!near)
                    return null;
            }
            List<Anchor> out = new ArrayList<>(2);
            if (self != null)
                out.add(self);
            MultiblockInventoryAPI.EVENT.invoker().detectMultiblocks(level, pos, level.method_8320(pos), p -> {
                Anchor a = this.anchors.get(p);
                if (a != null && !out.contains(a))
                    out.add(a);
            });
            return out.isEmpty() ? null : out;
        }

    }

    /**
     * before is a copy of the frame stack taken at interaction, and due is the server tick at
     * which the entry is handled. A null after marks the compare stage; a set after marks the
     * announce stage.
     */
    private record Pending(class_3222 player, class_1799 before, int due, class_1799 after) {
    }

    /**
     * Every anchor is keyed by this position: one block from the frame, opposite to its
     * method_5735 direction.
     */
    public static class_2338 anchorOf(class_1533 f) {
        return f.method_59940().method_10093(f.method_5735().method_10153());
    }

    /**
     * Returns null when the feature is disabled or the level has no anchors, so callers can return
     * early.
     */
    private static LevelIndex index(class_1937 level) {
        if (!Config.get().frameLabelsEnabled)
            return null;
        LevelIndex idx = INDEX.get(level);
        return idx == null || idx.anchors.isEmpty() ? null : idx;
    }

    public static void onEntityLoad(class_1297 e, class_1937 level) {
        if (!(e instanceof class_5915 f) || level.field_9236)
            return;
        class_2338 a = anchorOf(f);
        Anchor an = INDEX.computeIfAbsent(level, k -> new LevelIndex()).anchors.computeIfAbsent(a, k -> new Anchor());
        // The contains check stops a frame from being listed twice if it is loaded again.
        if (!an.frames.contains(f))
            an.frames.add(f);
    }

    /**
     * Drops the anchor entry once its last frame is gone. changed runs only when the removal
     * reason is null or its method_31486 is true.
     */
    public static void onEntityUnload(class_1297 e, class_1937 level) {
        if (!(e instanceof class_5915 f) || level.field_9236)
            return;
        LevelIndex idx = INDEX.get(level);
        if (idx == null)
            return;
        class_2338 a = anchorOf(f);
        Anchor an = idx.anchors.get(a);
        if (an == null)
            return;
        an.frames.remove(f);
        if (an.frames.isEmpty())
            idx.anchors.remove(a);
        class_1297.class_5529 r = f.method_35049();
        if (r == null || r.method_31486())
            changed(level, a);
    }

    /**
     * Bumps the config epoch unless the chunk is loaded and the block at the anchor returns false
     * from method_31709. An unloaded chunk (c null) still bumps it.
     */
    private static void changed(class_1937 level, class_2338 a) {
        if (!Config.get().frameLabelsEnabled)
            return;
        class_2818 c = level.method_8398().method_21730(class_4076.method_18675(a.method_10263()), class_4076.method_18675(a.method_10260()));
        if (c != null && !c.method_8320(a).method_31709())
            return;
        BlockFilter.bumpConfigEpoch();
    }

    /**
     * Stamps every anchor in the group as connected. It then splits the stacks of live frames into
     * plain item types and filter stacks, as FrameLabel.isFilterItem decides. acc is returned
     * unchanged when there is no group or no non-empty stack. Otherwise the cached wrapper is
     * returned if its label has the same content, or a new wrapper is made and cached.
     */
    public static IInventoryAccess apply(class_1937 level, class_2338 pos, IInventoryAccess acc) {
        LevelIndex idx = index(level);
        if (idx == null)
            return acc;
        List<Anchor> group = idx.group(level, pos);
        if (group == null)
            return acc;
        long now = level.method_8510();
        Set<class_1792> items = null;
        List<class_1799> filters = null;
        Map<class_1799, class_1533> filterFrames = null;
        for (Anchor a : group) {
            // Stamped before any frame is checked, so a group whose frames are all empty still
            // reports CONNECTED.
            a.connectedAt = now;
            for (class_1533 f : a.frames) {
                if (!isLive(f))
                    continue;
                class_1799 s = f.method_6940();
                if (s.method_7960())
                    continue;
                if (FrameLabel.isFilterItem(s)) {
                    if (filters == null) {
                        filters = new ArrayList<>();
                        // Identity keys keep two equal filter stacks in different frames mapped to
                        // their own frames.
                        filterFrames = new IdentityHashMap<>();
                    }
                    filters.add(s);
                    filterFrames.put(s, f);
                } else {
                    if (items == null)
                        items = new HashSet<>();
                    items.add(s.method_7909());
                }
            }
        }
        if (items == null && filters == null)
            return acc;
        Set<class_1792> it = items != null ? items : Set.of();
        List<class_1799> fl = filters != null ? filters : List.of();
        if (WRAPS.get(acc) instanceof FrameLabel.Labelled l && l.getLabel().sameContent(it, fl))
            return (IInventoryAccess) l;
        Map<class_1799, class_1533> ff = filterFrames;
        // The factory looks the stack up by identity in ff, so a frame is found only for the same
        // stack object collected above. createFilter receives a copy.
        FrameLabel label = new FrameLabel(it, fl, stack -> createFilter(level, stack.method_7972(), ff.get(stack)));
        IInventoryAccess w = new PlatformLabelledInventoryAccess(acc, label);
        WRAPS.put(acc, w);
        return w;
    }

    /**
     * Skips frames that are removed, or that the level no longer returns for their id, such as an
     * old object still left in an anchor list.
     */
    private static boolean isLive(class_1533 f) {
        return !f.method_31481() && f.method_37908().method_8469(f.method_5628()) == f;
    }

    /**
     * A filter is made only when the item implements IItemFilter and the frame is known. It
     * receives the anchor position and the frame's method_5735 direction as its face; otherwise
     * the result is null.
     */
    private static ItemFilter createFilter(class_1937 level, class_1799 s, class_1533 frame) {
        if (s.method_7909() instanceof IItemFilter f && frame != null)
            return f.createFilter(new BlockFaceReference(level, anchorOf(frame), frame.method_5735()), s);
        return null;
    }

    /**
     * Sets both stamps, so an overridden block also reports CONNECTED; positions without an anchor
     * are ignored.
     */
    public static void markOverridden(class_1937 level, Collection<class_2338> blocks) {
        LevelIndex idx = index(level);
        if (idx == null)
            return;
        long now = level.method_8510();
        for (class_2338 p : blocks) {
            Anchor a = idx.anchors.get(p);
            if (a != null) {
                a.connectedAt = now;
                a.overriddenAt = now;
            }
        }
    }

    /**
     * Reads INDEX directly, so unlike index it does not check the config flag.
     */
    public static int statusAt(class_1937 level, class_2338 pos) {
        LevelIndex idx = INDEX.get(level);
        if (idx == null)
            return 0;
        Anchor a = idx.anchors.get(pos);
        return a == null ? 0 : flags(a, level.method_8510());
    }

    private static int flags(Anchor a, long now) {
        return (a.connected(now) ? CONNECTED : 0) | (a.overridden(now) ? OVERRIDDEN : 0);
    }

    /**
     * Queues at most one check per frame. The copied stack stays as it was before the interaction
     * alters the frame.
     */
    public static void onFrameInteract(class_1657 player, class_1297 target) {
        if (!(target instanceof class_5915 f) || !(player instanceof class_3222 sp) || f.method_37908().field_9236)
            return;
        if (!Config.get().frameLabelsEnabled || PENDING.containsKey(f))
            return;
        // Compare the frame contents on the next tick, once the interaction has been applied
        PENDING.put(f, new Pending(sp, f.method_6940().method_7972(), sp.field_13995.method_3780() + 1, null));
    }

    /**
     * Pending checks run every tick. Status pushes happen only on STATUS_INTERVAL ticks and only
     * when the player list is not empty.
     */
    public static void tick(MinecraftServer server) {
        int now = server.method_3780();
        if (!PENDING.isEmpty())
            processPending(now);
        if (now % STATUS_INTERVAL == 0 && !server.method_3760().method_14571().isEmpty())
            pushStatus(server);
    }

    /**
     * Handles due entries. In the compare stage, an entry whose stack changed (a removed frame
     * counts as empty) calls changed and is requeued as an announce entry; in the announce stage,
     * the entry is announced. Example: an interaction at tick 100 is due at 101, and if changed it
     * is announced at 109. Requeued entries are gathered in later and added after the loop,
     * because putting into PENDING during iteration would break the iterator.
     */
    private static void processPending(int now) {
        List<Map.Entry<class_1533, Pending>> later = null;
        Iterator<Map.Entry<class_1533, Pending>> itr = PENDING.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<class_1533, Pending> e = itr.next();
            Pending p = e.getValue();
            if (now < p.due())
                continue;
            itr.remove();
            class_1533 f = e.getKey();
            if (p.after() == null) {
                class_1799 after = f.method_31481() ? class_1799.field_8037 : f.method_6940();
                if (sameLabelItem(p.before(), after))
                    continue;
                changed(f.method_37908(), anchorOf(f));
                if (later == null)
                    later = new ArrayList<>();
                later.add(Map.entry(f, new Pending(p.player(),
                        p.before(), now + MESSAGE_DELAY, after.method_7972())));
            } else {
                announce(f, p);
            }
        }
        if (later != null)
            for (Map.Entry<class_1533, Pending> e : later)
                PENDING.putIfAbsent(e.getKey(), e.getValue());
    }

    /**
     * Two empty stacks match and one empty stack never matches; otherwise method_31577 decides.
     */
    static boolean sameLabelItem(class_1799 a, class_1799 b) {
        if (a.method_7960() || b.method_7960())
            return a.method_7960() == b.method_7960();
        return class_1799.method_31577(a, b);
    }

    /**
     * Sends nothing when the player's method_14239 is true, the feature is off, or no anchor in
     * the frame's group is connected now. Flags are OR-ed across the group, so one overridden
     * anchor adds the overridden suffix.
     */
    private static void announce(class_1533 f, Pending p) {
        if (p.player().method_14239() || !Config.get().frameLabelsEnabled)
            return;
        class_1937 level = f.method_37908();
        LevelIndex idx = INDEX.get(level);
        if (idx == null)
            return;
        List<Anchor> group = idx.group(level, anchorOf(f));
        if (group == null)
            return;
        long now = level.method_8510();
        int flags = 0;
        for (Anchor a : group)
            flags |= flags(a, now);
        if ((flags & CONNECTED) == 0)
            return;
        class_5250 msg = p.after().method_7960()
                ? class_2561.method_43471("chat.obscuras_storage.frame_label.removed").method_27692(class_124.field_1080)
                : class_2561.method_43469("chat.obscuras_storage.frame_label.set", new Object[]{p.after().method_7964().method_27661().method_27692(class_124.field_1068)}).method_27692(class_124.field_1075);
        if ((flags & OVERRIDDEN) != 0)
            msg.method_27693(" ").method_10852(class_2561.method_43471("tooltip.obscuras_storage.config_overlay.label.overridden").method_27692(class_124.field_1063));
        p.player().method_7353(msg, true);
    }

    /**
     * A player not holding the configurator gets a null status. If a list was sent to them before,
     * one empty list is sent and their entry is dropped.
     */
    private static void pushStatus(MinecraftServer server) {
        for (class_3222 p : server.method_3760().method_14571()) {
            class_2499 st = holdsConfigurator(p) ? statusNear(p) : null;
            UUID id = p.method_5667();
            class_2499 last = LAST_STATUS.get(id);
            if (st != null && !st.isEmpty()) {
                if (!st.equals(last)) {
                    send(p, st);
                    LAST_STATUS.put(id, st);
                }
            } else if (last != null) {
                send(p, new class_2499());
                LAST_STATUS.remove(id);
            }
        }
    }

    /**
     * Checks both class_1268 values used here for the configurator item.
     */
    private static boolean holdsConfigurator(class_1657 p) {
        return p.method_5998(class_1268.field_5808).method_31574(Content.invConfig.get()) || p.method_5998(class_1268.field_5810).method_31574(Content.invConfig.get());
    }

    /**
     * Scans every anchor in the player's level. Each entry is [x, y, z, flags]; for example, an
     * anchor at (10, 64, -3) that is only connected gives [10, 64, -3, 1].
     */
    private static class_2499 statusNear(class_3222 p) {
        class_2499 out = new class_2499();
        class_1937 level = p.method_37908();
        LevelIndex idx = index(level);
        if (idx == null)
            return out;
        long now = level.method_8510();
        double r = RANGE + 2.0;
        for (Map.Entry<class_2338, Anchor> e : idx.anchors.entrySet()) {
            class_2338 b = e.getKey();
            if (p.method_5649(b.method_10263() + 0.5D, b.method_10264() + 0.5D, b.method_10260() + 0.5D) > r * r)
                continue;
            out.add(new class_2495(new int[]{b.method_10263(), b.method_10264(), b.method_10260(), flags(e.getValue(), now)}));
        }
        return out;
    }

    private static void send(class_3222 p, class_2499 list) {
        class_2487 tag = new class_2487();
        tag.method_10566(STATUS_KEY, list);
        NetworkHandler.sendTo(p, tag);
    }

    /**
     * Resets all static state; after LAST_STATUS is emptied, the next push sends every non-empty
     * list again.
     */
    public static void clear() {
        INDEX.clear();
        WRAPS.clear();
        PENDING.clear();
        LAST_STATUS.clear();
    }

}
