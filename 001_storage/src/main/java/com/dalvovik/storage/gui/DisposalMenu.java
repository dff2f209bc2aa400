package com.dalvovik.storage.gui;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.network.NetworkHandler;
import com.dalvovik.storage.tile.DisposalBlockEntity;
import com.dalvovik.storage.util.DataSlots;
import com.dalvovik.storage.util.DestroyedCounter;
import com.dalvovik.storage.util.FilterBlockStatus;
import com.dalvovik.storage.util.GhostFilter;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;

/**
 * The disposal-pile GUI container. {@code status} and {@code paused} sync through DataSlot pairs;
 * the destroyed-item breakdown is sent through {@link NetworkHandler} (the server streams the live
 * {@link DestroyedCounter} and the per-slot list counts whenever they change, at most once per
 * second). The "sync" message forces the next snapshot out, so a freshly opened GUI gets the
 * current stats.
 */
public class DisposalMenu extends AbstractFilterBlockMenu<DisposalBlockEntity> {
    public static final String MSG_PAUSED = "paused";
    public static final String MSG_RESET = "reset";
    public static final String MSG_SYNC = "sync";

    public static final String STATS_KEY = "disposalStats";
    public static final String STATS_TOTAL = "t";
    public static final String STATS_SLOTS = "s";
    public static final String STATS_TOP = "top";
    public static final String STATS_ID = "id";
    public static final String STATS_COUNT = "n";
    public static final int TOP_ITEMS = 3;
    private static final int SYNC_TICKS = 20; // 1Hz cadence

    public boolean paused = true;
    public FilterBlockStatus status = FilterBlockStatus.PAUSED;

    private CompoundTag lastStats;
    /**
     * Starting at Long.MIN_VALUE makes the first server tick send at once.
     */
    private long nextSync = Long.MIN_VALUE;

    public DisposalMenu(int wid, Inventory pinv) {
        this(wid, pinv, null);
    }

    public DisposalMenu(int wid, Inventory pinv, DisposalBlockEntity te) {
        super(Content.disposalMenu.get(), wid, pinv, te, 8);
        // paused travels as 1 or 0. Without a block entity, it reads as paused.
        m_38895_(DataSlots.create(value -> paused = value > 0, () -> te == null || te.isPaused() ? 1 : 0));
        // status travels as an ordinal. Without a block entity, it is 0.
        m_38895_(DataSlots.create(value -> status = FilterBlockStatus.byId(value), () -> te != null ? te.getStatus().ordinal() : 0));
    }

    @Override
    protected void handle(CompoundTag tag) {
        // Type 1 is an NBT byte, the form booleans take. A reset or sync message without this key
        // leaves the pause state alone.
        if (tag.m_128425_(MSG_PAUSED, 1))
            te.setPaused(tag.m_128471_(MSG_PAUSED));
        if (tag.m_128471_(MSG_RESET))
            te.resetDestroyed();
        if (tag.m_128471_(MSG_SYNC))
            lastStats = null; // force the next broadcast out to this client
    }

    @Override
    public void m_38946_() {
        super.m_38946_();
        // Stats are built only on the server, for a ServerPlayer with a block entity.
        if (te == null || !(pinv.f_35978_ instanceof ServerPlayer player))
            return;
        long now = player.m_9236_().m_46467_();
        // This throttles sending to once per SYNC_TICKS game ticks. For example, after a send at
        // tick 100 the next check is at 120.
        if (now < nextSync)
            return;
        nextSync = now + SYNC_TICKS;
        CompoundTag stats = stats();
        // An unchanged snapshot is not resent. The sync message clears lastStats to force a
        // resend.
        if (stats.equals(lastStats))
            return;
        lastStats = stats;
        CompoundTag msg = new CompoundTag();
        msg.m_128365_(STATS_KEY, stats);
        NetworkHandler.sendTo(player, msg);
    }

    private CompoundTag stats() {
        DestroyedCounter destroyed = te.getDestroyed();
        GhostFilter filter = te.getFilter();
        CompoundTag out = new CompoundTag();
        out.m_128356_(STATS_TOTAL, destroyed.getTotal());
        // One count per filter slot, nine in all.
        long[] slots = new long[9];
        for (int i = 0; i < slots.length; ++i)
            slots[i] = filter.isPlainEntry(i)
                    ? destroyed.get(BuiltInRegistries.f_257033_.m_7981_(filter.getStack(i).m_41720_()))
                    : -1; // not a plain entry: no count to show
        out.m_128388_(STATS_SLOTS, slots);
        ListTag top = new ListTag();
        for (DestroyedCounter.Entry entry : destroyed.top(TOP_ITEMS)) {
            CompoundTag e = new CompoundTag();
            e.m_128359_(STATS_ID, entry.id().toString());
            e.m_128356_(STATS_COUNT, entry.count());
            top.add(e);
        }
        out.m_128365_(STATS_TOP, top);
        return out;
    }
}
