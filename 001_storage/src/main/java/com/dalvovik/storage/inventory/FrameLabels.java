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

/**
 * Item frames mounted on a storage block label its inventory with the framed items and item filters. Each level keeps
 * an index of frame anchors, maintained as frames load and unload, so the {@link #apply apply} path only reads it.
 */
public final class FrameLabels {
    /**
     * The payload is keyed by this string in the tag that send() ships.
     */
    public static final String STATUS_KEY = "simple_storage_remastered:frame_labels";

    /**
     * Flag bits shipped per anchor in {@code STATUS_KEY}.
     */
    public static final int CONNECTED = 1, OVERRIDDEN = 2;

    // Status is sent for anchors within this many blocks (plus a margin) of a player.
    public static final int RANGE = 16;

    /**
     * How many ticks an anchor's connected and overridden stamps stay current.
     */
    static final long SEEN_TICKS = 45L;
    /**
     * Ticks between noticing a label change and announcing it.
     */
    private static final int MESSAGE_DELAY = 8;
    /**
     * Ticks between status pushes.
     */
    private static final int STATUS_INTERVAL = 10;

    /**
     * Server level &rarr; {@link LevelIndex}. Weak keys so unloaded levels are not kept alive.
     */
    private static final Map<class_1937, LevelIndex> INDEX = new MapMaker().weakKeys().makeMap();
    /**
     * Inventory &rarr; labelled wrap, weak on both sides so neither keeps the other alive. Reused while the labels stay
     * the same.
     */
    private static final Map<IInventoryAccess, IInventoryAccess> WRAPS =
            new MapMaker().weakKeys().weakValues().makeMap();

    // Frames are tracked by identity.
    private static final Map<class_1533, Pending> PENDING = new IdentityHashMap<>();
    /**
     * Keyed by player id. An entry is dropped once an empty list has been sent, and clear()
     * empties the map.
     */
    private static final Map<UUID, class_2499> LAST_STATUS = new HashMap<>();

    private FrameLabels() {
    }

    /**
     * The frames mounted on one block, and when that block was last seen connected or overridden.
     */
    static final class Anchor {
        final List<class_1533> frames = new ArrayList<>(1);
        /**
         * Last tick the anchor's inventory was accessed or marked overridden.
         */
        long connectedAt = Long.MIN_VALUE;
        /**
         * Last tick the anchor's block was marked overridden.
         */
        long overriddenAt = Long.MIN_VALUE;

        boolean connected(long now) {
            // Long.MIN_VALUE means never, because it is below any now - SEEN_TICKS for a
            // non-negative tick. A stamp stays current for 45 ticks, inclusive.
            return connectedAt >= now - SEEN_TICKS;
        }

        boolean overridden(long now) {
            return overriddenAt >= now - SEEN_TICKS;
        }
    }

    /**
     * Every anchor in one level, keyed by the block the frames are mounted on.
     */
    static final class LevelIndex {
        final Map<class_2338, Anchor> anchors = new HashMap<>();

        /**
         * The anchors of {@code pos} and of the multiblocks it belongs to, or null when there are none. Returns null
         * early when no anchor is at or next to {@code pos}.
         */
        List<Anchor> group(class_1937 level, class_2338 pos) {
            // If neither pos nor any of its six neighbours has an anchor, the multiblock event is
            // never fired.
            Anchor self = anchors.get(pos);
            if (self == null) {
                boolean near = false;
                class_2338.class_2339 probe = new class_2338.class_2339();
                for (class_2350 d : class_2350.values()) {
                    if (anchors.containsKey(probe.method_25505(pos, d))) {
                        near = true;
                        break;
                    }
                }
                if (!near) return null;
            }

            List<Anchor> out = new ArrayList<>(2);
            if (self != null) out.add(self);
            MultiblockInventoryAPI.EVENT.invoker().detectMultiblocks(level, pos, level.method_8320(pos),
                    p -> {
                        Anchor a = anchors.get(p);
                        // Anchor has no equals override, so duplicates reported by the event are
                        // filtered by identity.
                        if (a != null && !out.contains(a)) out.add(a);
                    });
            // Null rather than an empty list, matching the early return above.
            return out.isEmpty() ? null : out;
        }
    }

    /**
     * A frame interaction waiting to be checked; {@code after} is null until a changed item has been seen.
     */
    private record Pending(class_3222 player, class_1799 before, int due, class_1799 after) {
    }

    /**
     * The block position a frame is mounted on.
     */
    public static class_2338 anchorOf(class_1533 frame) {
        // The anchor is the block behind the frame, one step against its facing.
        return frame.method_59940().method_10093(frame.method_5735().method_10153());
    }

    /**
     * The level's index, or null when labels are disabled or no frame is indexed there.
     */
    private static LevelIndex index(class_1937 level) {
        if (!Config.get().frameLabelsEnabled) return null;
        LevelIndex idx = INDEX.get(level);
        // An index with no anchors is treated as missing, so apply() returns early.
        return idx == null || idx.anchors.isEmpty() ? null : idx;
    }

    public static void onEntityLoad(class_1297 e, class_1937 level) {
        // Only server-side levels are indexed.
        if (!(e instanceof class_5915 f) || level.field_9236) return;
        class_2338 a = anchorOf(f);
        Anchor an = INDEX.computeIfAbsent(level, k -> new LevelIndex()).anchors
                .computeIfAbsent(a, k -> new Anchor());
        // A repeated load of the same frame doesn't list it twice.
        if (!an.frames.contains(f)) an.frames.add(f);
    }

    public static void onEntityUnload(class_1297 e, class_1937 level) {
        if (!(e instanceof class_5915 f) || level.field_9236) return;
        LevelIndex idx = INDEX.get(level);
        if (idx == null) return;
        class_2338 a = anchorOf(f);
        Anchor an = idx.anchors.get(a);
        if (an == null) return;
        an.frames.remove(f);
        // Empty anchors are removed so an emptied level index makes index() return null.
        if (an.frames.isEmpty()) idx.anchors.remove(a);
        // Only a frame that is gone for good, not one merely unloaded, changes the labels.
        class_1297.class_5529 reason = f.method_35049();
        // A null removal reason is treated like a permanent removal.
        if (reason == null || reason.method_31486()) changed(level, a);
    }

    /**
     * Invalidates filter configuration after a label change at {@code a}, unless the anchor's chunk is loaded and the
     * block there has no block entity.
     */
    private static void changed(class_1937 level, class_2338 a) {
        if (!Config.get().frameLabelsEnabled) return;
        class_2818 chunk = level.method_8398()
                .method_21730(class_4076.method_18675(a.method_10263()), class_4076.method_18675(a.method_10260()));
        // An unloaded chunk (null) also bumps the epoch, because the block there can't be checked.
        if (chunk == null || chunk.method_8320(a).method_31709()) BlockFilter.bumpConfigEpoch();
    }

    /**
     * Wraps {@code acc} with the labels of the frames anchored on {@code pos} and its multiblocks, or returns it
     * unchanged when there are none. The wrap is reused while its labels stay the same.
     */
    public static IInventoryAccess apply(class_1937 level, class_2338 pos, IInventoryAccess acc) {
        LevelIndex idx = index(level);
        if (idx == null) return acc;
        List<Anchor> group = idx.group(level, pos);
        if (group == null) return acc;

        long now = level.method_8510();
        Set<class_1792> items = null;
        List<class_1799> filters = null;
        Map<class_1799, class_1533> filterFrames = null;
        for (Anchor a : group) {
            // The stamp is set even when no frame ends up contributing a label.
            a.connectedAt = now; // an access marks the anchor connected
            for (class_1533 f : a.frames) {
                // A frame still listed but gone from its level contributes nothing.
                if (!isLive(f)) continue;
                class_1799 stack = f.method_6940();
                if (stack.method_7960()) continue;
                if (FrameLabel.isFilterItem(stack)) {
                    if (filters == null) {
                        filters = new ArrayList<>();
                        // Keyed by the stack object, so equal stacks in different frames each keep
                        // their own frame.
                        filterFrames = new IdentityHashMap<>();
                    }
                    filters.add(stack);
                    filterFrames.put(stack, f);
                } else {
                    if (items == null) items = new HashSet<>();
                    // A plain item contributes only its item type. Count and other stack data are
                    // ignored.
                    items.add(stack.method_7909());
                }
            }
        }
        // When every frame is empty or dead, the inventory stays unwrapped.
        if (items == null && filters == null) return acc;

        Set<class_1792> itemSet = items != null ? items : Set.of();
        List<class_1799> filterList = filters != null ? filters : List.of();

        // Reuse the cached wrap while its labels are unchanged.
        if (WRAPS.get(acc) instanceof FrameLabel.Labelled labelled
                && labelled.getLabel().sameContent(itemSet, filterList)) return (IInventoryAccess) labelled;

        // The lambda needs an effectively final copy of filterFrames.
        Map<class_1799, class_1533> frames = filterFrames;
        FrameLabel label = new FrameLabel(itemSet, filterList,
                filterStack -> createFilter(
                        level, filterStack.method_7972(), frames.get(filterStack)));
        IInventoryAccess wrapped = new PlatformLabelledInventoryAccess(acc, label);
        // This replaces any earlier wrap for acc whose labels differ.
        WRAPS.put(acc, wrapped);
        return wrapped;
    }

    /**
     * Whether the frame is still present in its level.
     */
    private static boolean isLive(class_1533 f) {
        // A frame is live only if it isn't removed and its level's lookup by its id returns this
        // same object.
        return !f.method_31481() && f.method_37908().method_8469(f.method_5628()) == f;
    }

    /**
     * The filter of a filter item shown in {@code frame}, or null when it has none.
     */
    private static ItemFilter createFilter(class_1937 world, class_1799 stack, class_1533 frame) {
        // Null when the stack isn't a filter item or the frame isn't known.
        if (!(stack.method_7909() instanceof IItemFilter f) || frame == null) return null;
        return f.createFilter(new BlockFaceReference(world, anchorOf(frame), frame.method_5735()), stack);
    }

    /**
     * Marks the anchors at {@code blocks} as connected and overridden now.
     */
    public static void markOverridden(class_1937 level, Collection<class_2338> blocks) {
        LevelIndex idx = index(level);
        if (idx == null) return;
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
     * Status flags of the anchor at {@code pos}, or 0 when there is none.
     */
    public static int statusAt(class_1937 level, class_2338 pos) {
        // Unlike index(), this reads the map directly, so flags are returned even while labels are
        // disabled.
        LevelIndex idx = INDEX.get(level);
        if (idx == null) return 0;
        Anchor a = idx.anchors.get(pos);
        return a == null ? 0 : flags(a, level.method_8510());
    }

    /**
     * Records a player's interaction with a frame, so a change of its item can be checked on the next tick.
     */
    public static void onFrameInteract(class_1657 player, class_1297 target) {
        if (!(target instanceof class_5915 f) || !(player instanceof class_3222 sp)
                || f.method_37908().field_9236) return;
        // One pending check per frame. Further interactions before it settles are ignored and keep
        // the first before-snapshot.
        if (!Config.get().frameLabelsEnabled || PENDING.containsKey(f)) return;
        // The check is due on the next tick, after the interaction has taken effect.
        PENDING.put(f, new Pending(sp, f.method_6940().method_7972(), sp.field_13995.method_3780() + 1, null));
    }

    /**
     * Settles pending frame interactions and periodically pushes the status payload.
     */
    public static void tick(MinecraftServer server) {
        int now = server.method_3780();
        if (!PENDING.isEmpty()) processPending(now);
        // A push happens every 10 ticks, and only while at least one player is online.
        if (now % STATUS_INTERVAL == 0 && !server.method_3760().method_14571().isEmpty()) pushStatus(server);
    }

    private static void processPending(int now) {
        List<Map.Entry<class_1533, Pending>> later = null;
        Iterator<Map.Entry<class_1533, Pending>> itr = PENDING.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<class_1533, Pending> e = itr.next();
            Pending p = e.getValue();
            // Entries not yet due stay in the map untouched.
            if (now < p.due()) continue;
            class_1533 f = e.getKey();
            // The entry is removed before it is handled. The second stage is re-added through
            // later.
            itr.remove();
            if (p.after() == null) {
                // first check: compare the item, and if it changed schedule the announcement
                class_1799 after = f.method_31481() ? class_1799.field_8037 : f.method_6940();
                if (sameLabelItem(p.before(), after)) continue;
                changed(f.method_37908(), anchorOf(f));
                if (later == null) later = new ArrayList<>();
                // The announcement follows 8 ticks later and carries the snapshot of the new item.
                later.add(Map.entry(f, new Pending(p.player(), p.before(), now + MESSAGE_DELAY, after.method_7972())));
                continue;
            }
            announce(f, p);
        }
        if (later != null) for (Map.Entry<class_1533, Pending> e : later)
            PENDING.putIfAbsent(e.getKey(), e.getValue()); // an open hold is never pushed out
    }

    /**
     * Whether two stacks label the same thing; an empty stack only matches an empty one.
     */
    static boolean sameLabelItem(class_1799 a, class_1799 b) {
        // An empty stack matches only another empty one.
        if (a.method_7960() || b.method_7960()) return a.method_7960() == b.method_7960();
        return class_1799.method_31577(a, b);
    }

    /**
     * Tells the player who touched the frame about the label change, when the frame's group is connected.
     */
    private static void announce(class_1533 f, Pending p) {
        if (p.player().method_14239() || !Config.get().frameLabelsEnabled) return;
        class_1937 level = f.method_37908();
        LevelIndex idx = INDEX.get(level);
        if (idx == null) return;
        List<Anchor> group = idx.group(level, anchorOf(f));
        if (group == null) return;
        long now = level.method_8510();
        int flags = 0;
        for (Anchor a : group) flags |= flags(a, now);
        // Players hear about the change only when some anchor in the group was connected within
        // SEEN_TICKS.
        if ((flags & CONNECTED) == 0) return;
        class_5250 msg = p.after().method_7960()
                ? class_2561.method_43471("chat.simple_storage_remastered.frame_label.removed")
                        .method_27692(class_124.field_1080)
                : class_2561.method_43469("chat.simple_storage_remastered.frame_label.set",
                                p.after().method_7964().method_27661().method_27692(class_124.field_1068))
                        .method_27692(class_124.field_1075);
        if ((flags & OVERRIDDEN) != 0)
            msg.method_27693(" ").method_10852(class_2561.method_43471(
                    "tooltip.simple_storage_remastered.config_overlay.label.overridden")
                    .method_27692(class_124.field_1063));
        // actionbar: an item-frame edit must not interrupt conversation
        p.player().method_7353(msg, true);
    }

    /**
     * Sends each player the anchor status near them when it changes; an empty list clears what was sent before.
     */
    private static void pushStatus(MinecraftServer server) {
        for (class_3222 p : server.method_3760().method_14571()) {
            // Players not holding the configurator get null, which clears any status sent to them
            // before.
            class_2499 st = holdsConfigurator(p) ? statusNear(p) : null;
            UUID id = p.method_5667();
            class_2499 last = LAST_STATUS.get(id);
            // The clearing empty list is sent once, then forgotten, so it isn't repeated every
            // interval.
            if (st == null || st.isEmpty()) {
                if (last != null) {
                    send(p, new class_2499());
                    LAST_STATUS.remove(id);
                }
            } else if (!st.equals(last)) {
                send(p, st);
                LAST_STATUS.put(id, st);
            }
        }
    }

    /**
     * Whether the player holds the inventory configurator in either hand.
     */
    private static boolean holdsConfigurator(class_1657 p) {
        return p.method_5998(class_1268.field_5808)
                .method_31574(Content.invConfig.get())
                || p.method_5998(class_1268.field_5810)
                .method_31574(Content.invConfig.get());
    }

    /**
     * Anchors near the receiving player with their flags; empty while labels are disabled.
     */
    private static class_2499 statusNear(class_3222 p) {
        class_2499 out = new class_2499();
        class_1937 level = p.method_37908();
        LevelIndex idx = index(level);
        if (idx == null) return out;
        long now = level.method_8510();
        // The radius is 18 blocks, compared squared (324) against block centres.
        double radius = RANGE + 2.0;
        for (Map.Entry<class_2338, Anchor> e : idx.anchors.entrySet()) {
            class_2338 b = e.getKey();
            if (p.method_5649(b.method_10263() + 0.5, b.method_10264() + 0.5, b.method_10260() + 0.5) > radius * radius) continue;
            // Each entry is an int array of x, y, z and flags.
            out.add(new class_2495(new int[]{b.method_10263(), b.method_10264(), b.method_10260(), flags(e.getValue(), now)}));
        }
        return out;
    }

    private static int flags(Anchor a, long now) {
        return (a.connected(now) ? CONNECTED : 0) | (a.overridden(now) ? OVERRIDDEN : 0);
    }

    private static void send(class_3222 p, class_2499 list) {
        class_2487 tag = new class_2487();
        tag.method_10566(STATUS_KEY, list);
        NetworkHandler.sendTo(p, tag);
    }

    /**
     * Drops all tracked state.
     */
    public static void clear() {
        // Every map is emptied, including the wraps and pending interactions.
        INDEX.clear();
        WRAPS.clear();
        PENDING.clear();
        LAST_STATUS.clear();
    }
}
