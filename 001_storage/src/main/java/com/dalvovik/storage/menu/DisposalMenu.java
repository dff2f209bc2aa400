package com.dalvovik.storage.menu;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.block.entity.DisposalBlockEntity;
import com.dalvovik.storage.inventory.filter.GhostFilter;
import com.dalvovik.storage.network.NetworkHandler;
import com.dalvovik.storage.util.DataSlots;
import com.dalvovik.storage.util.FilterBlockStatus;

import net.minecraft.class_1661;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

// Filter GUI for the disposal block: a pause toggle, a counter reset, and the destroyed counter,
// which is streamed server to client (see method_7623).
public class DisposalMenu extends AbstractFilterBlockMenu<DisposalBlockEntity> {
    public static final String MSG_PAUSED = "paused";
    public static final String MSG_RESET = "reset";
    public static final String MSG_SYNC = "sync";

    // Server to client: the stats are sent as one nested tag under STATS_KEY.
    public static final String STATS_KEY = "disposalStats";
    public static final String STATS_TOTAL = "t";
    public static final String STATS_SLOTS = "s";
    public static final String STATS_TOP = "top";
    public static final String STATS_ID = "id";
    public static final String STATS_COUNT = "n";
    public static final int TOP_ITEMS = 3;

    private static final int SYNC_TICKS = 20;

    /**
     * Starts paused, matching the supplier's answer of 1 when there is no block entity.
     */
    public boolean paused = true;
    public FilterBlockStatus status = FilterBlockStatus.PAUSED;

    private class_2487 lastStats;
    /**
     * MIN_VALUE lets the very first tick push stats immediately.
     */
    private long nextSync = Long.MIN_VALUE;

    // Client-side constructor.
    public DisposalMenu(final int wid, final class_1661 pinv) {
        this(wid, pinv, null);
    }

    // Server-side constructor.
    public DisposalMenu(final int wid, final class_1661 pinv, final DisposalBlockEntity te) {
        super(Content.disposalMenu.get(), wid, pinv, te, 8);

        method_17362(DataSlots.create(v -> paused = v > 0, () -> te == null || te.isPaused() ? 1 : 0));
        // Filter block status for the client.
        method_17362(DataSlots.create(v -> status = FilterBlockStatus.byId(v),
                () -> te != null ? te.getStatus().ordinal() : 0));
    }

    @Override
    protected void handle(final class_2487 tag) {
        // 1 is the byte tag type.
        if (tag.method_10573(MSG_PAUSED, 1)) {
            te.setPaused(tag.method_10577(MSG_PAUSED));
        }
        // A missing key reads false, so only an explicit true resets the counter.
        if (tag.method_10577(MSG_RESET)) {
            te.resetDestroyed();
        }
        // Forces the next stats push even if nothing changed.
        if (tag.method_10577(MSG_SYNC)) {
            // The push still waits for the SYNC_TICKS throttle in method_7623.
            lastStats = null;
        }
    }

    @Override
    public void method_7623() {
        super.method_7623();
        // Only runs with a block entity and a server player; a menu from the client constructor
        // has no te.
        if (te == null || !(pinv.field_7546 instanceof final class_3222 player)) {
            return;
        }
        var now = player.method_37908().method_8510();
        if (now < nextSync) {
            return;
        }
        // The window advances even when nothing is sent; a check at tick 100 means the next is at
        // 120.
        nextSync = now + SYNC_TICKS;
        final var stats = stats();
        // Only send the stats when they changed, at most once every SYNC_TICKS ticks.
        if (stats.equals(lastStats)) {
            return;
        }
        lastStats = stats;
        var tag = new class_2487();
        tag.method_10566(STATS_KEY, stats);
        NetworkHandler.sendTo(player, tag);
    }

    // -1 marks slots that aren't plain item entries and so have no per-item count.
    private class_2487 stats() {
        var d = te.getDestroyed();
        var f = te.getFilter();
        var tag = new class_2487();
        tag.method_10544(STATS_TOTAL, d.getTotal());
        // Nine entries, one per filter slot.
        var slots = new long[GhostFilter.SLOTS];
        for (int i = 0; i < slots.length; i++) {
            // Plain entries are counted by the registry id of the item in that filter slot.
            slots[i] = f.isPlainEntry(i)
                    ? d.get(class_7923.field_41178.method_10221(f.getStack(i).method_7909()))
                    : -1L;
        }
        tag.method_10564(STATS_SLOTS, slots);
        var top = new class_2499();
        // Each top entry becomes a compound of item id and count.
        for (var e : d.top(TOP_ITEMS)) {
            var c = new class_2487();
            c.method_10582(STATS_ID, e.id().toString());
            c.method_10544(STATS_COUNT, e.count());
            top.add(c);
        }
        tag.method_10566(STATS_TOP, top);
        return tag;
    }
}
