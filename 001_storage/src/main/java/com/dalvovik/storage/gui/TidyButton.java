package com.dalvovik.storage.gui;

import com.dalvovik.storage.tidy.TidyStatus;
import com.dalvovik.storage.util.StoredItemStack;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

/**
 * Terminal tidy-up button in the storage header. Clicking starts a tidy pass,
 * or stops it while it is running; the button is only clickable when the
 * synced tidy status allows it.
 *
 * <p><b>Tooltips.</b> The tooltip is rebuilt during render, but
 * {@code setTooltip} is only called when the status, progress counts or (while
 * idle) the client sync count changed since the last build.
 *
 * <p><b>Estimate.</b> While idle, the tooltip shows a rough move count: slots
 * used minus the slots the stored items would need when fully stacked, turned
 * into seconds at {@code tidyMovesPerTick} moves per tick.
 */
public class TidyButton extends GuiButton {

    private static final ResourceLocation ICON =
            new ResourceLocation("simple_storage_remastered", "textures/gui/sprites/icons/tidy.png");

    private static final String T = "tooltip.simple_storage_remastered.tidy.";

    private final StorageTerminalMenu menu;

    /** Render key the cached tooltip was built from; starts unset so it builds once. */
    private int shownStatus = Integer.MIN_VALUE;
    private int shownDone = -1, shownPlanned = -1, shownSync = -1;

    public TidyButton(int x, int y, StorageTerminalMenu menu) {
        super(x, y, 0, b -> ((TidyButton) b).click());
        this.menu = menu;
        this.iconFactory = sprite -> ICON;
        this.m_93666_(Component.m_237115_("narrator.simple_storage_remastered.terminal_tidy"));
    }

    private void click() {
        int status = menu.tidyStatus;
        // Rechecked on click because the active flag may lag the synced status by a frame.
        if (!TidyStatus.isClickable(status)) return;
        boolean running = TidyStatus.isRunning(status);
        CompoundTag msg = new CompoundTag();
        if (running) {
            msg.m_128379_("tidy", false);      // stop
        } else {
            msg.m_128379_("tidy", true);       // start
        }
        menu.sendMessage(msg);
    }

    @Override
    public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // Recomputed each frame from the synced status before the tooltip refresh and the base
        // render read it.
        this.f_93623_ = TidyStatus.isClickable(menu.tidyStatus);
        this.m_257936_();   // refresh the tooltip before the base class renders it
        super.m_87963_(g, mouseX, mouseY, pt);
    }

    @Override
    protected void drawIcon(GuiGraphics g, ResourceLocation sprite, int x, int y) {
        // Darken the icon when disabled, then restore white.
        if (!this.f_93623_) {
            g.m_280246_(0.5F, 0.5F, 0.5F, this.f_93625_);
        }
        super.drawIcon(g, sprite, x, y);
        // Reset unconditionally so later draws in this pass are not left tinted.
        g.m_280246_(1.0F, 1.0F, 1.0F, this.f_93625_);

        // While tidying, overlay a small progress bar along the bottom of the
        // icon (done moves / planned moves).
        if (TidyStatus.isRunning(this.menu.tidyStatus)) {
            int planned = menu.tidyPlanned;
            // Done is capped at planned so the bar never exceeds its 12 px track. For example, 3
            // of 8 gives round(4.5) = 5 px.
            int done = Math.min(menu.tidyDone, planned);
            // With nothing planned, only the empty track is drawn, which avoids dividing by zero.
            int fill = planned > 0 ? Math.round(12f * done / (float) planned) : 0;
            g.m_280509_(x + 2, y + 13, x + 14, y + 15, 0xFF000000);            // track
            if (fill > 0) g.m_280509_(x + 2, y + 13, x + 2 + fill, y + 14, 0xFF00FF00); // fill
        }
    }

    /**
     * Rebuild the tooltip, but only call {@code setTooltip} when the content
     * key (status, progress counts, and the sync count while idle) changed.
     */
    private void m_257936_() {
        int s = this.menu.tidyStatus;
        // The idle body shows an estimate from the item list, so key it to the
        // client sync count too; the other bodies key off the counts+status.
        boolean idle = TidyStatus.state(s) == 0;
        // The sync count is only compared while idle, so item syncs during a run do not rebuild
        // the tooltip.
        if (s == this.shownStatus && menu.tidyDone == this.shownDone
                && menu.tidyPlanned == this.shownPlanned
                && (!idle || menu.clientSyncCount == this.shownSync)) {
            return;
        }
        this.shownStatus = s;
        this.shownDone = menu.tidyDone;
        this.shownPlanned = menu.tidyPlanned;
        // Stored in every state, so returning to idle compares against the latest sync count.
        this.shownSync = menu.clientSyncCount;

        MutableComponent tip;
        switch (TidyStatus.state(s)) {
            case 0: {
                tip = Component.m_237115_(T + "title")
                        .m_130946_("\n").m_7220_(Component.m_237115_(T + "desc").m_130940_(ChatFormatting.GRAY));
                int est = estimateMoves();
                if (est > 0) {
                    // Clamped so a zero or negative synced rate cannot divide by zero.
                    int per = Math.max(1, menu.tidyMovesPerTick);
                    // Ceiling division into seconds at 20 ticks per second, floored at 1. For
                    // example, 50 moves at 2 per tick gives (50 + 39) / 40 = 2 seconds.
                    int secs = Math.max(1, (est + per * 20 - 1) / (per * 20));
                    tip.m_130946_("\n").m_7220_(Component.m_237110_(T + "estimate", est, secs)
                            .m_130940_(ChatFormatting.DARK_GRAY));
                }
                break;
            }
            case 1: {
                // Planning: no counts to show yet.
                tip = Component.m_237115_(T + "running")
                        .m_130946_("\n").m_7220_(Component.m_237115_(T + "planning").m_130940_(ChatFormatting.GRAY))
                        .m_130946_("\n").m_7220_(Component.m_237115_(T + "stop").m_130940_(ChatFormatting.DARK_GRAY));
                break;
            }
            case 2: {
                tip = Component.m_237115_(T + "running")
                        .m_130946_("\n").m_7220_(Component.m_237110_(T + "progress",
                                Component.m_237113_(String.valueOf(Math.min(menu.tidyDone, menu.tidyPlanned)))
                                        .m_130940_(ChatFormatting.YELLOW),
                                menu.tidyPlanned).m_130940_(ChatFormatting.GRAY))
                        .m_130946_("\n").m_7220_(Component.m_237115_(T + "stop").m_130940_(ChatFormatting.DARK_GRAY));
                break;
            }
            // Every state other than 0 to 2 counts as disabled and shows a reason in red.
            default: {
                tip = Component.m_237115_(T + "title")
                        .m_130946_("\n").m_7220_(reason(s).m_130940_(ChatFormatting.RED));
                break;
            }
        }
        this.m_257544_(Tooltip.m_257550_(tip));
    }

    private static MutableComponent reason(int status) {
        return switch (TidyStatus.state(status)) {
            case 4 -> Component.m_237115_(T + "disabled.nothing");
            case 5 -> Component.m_237110_(T + "disabled.cooldown", TidyStatus.value(status));
            case 6 -> Component.m_237115_(T + "disabled.other");
            case 7 -> Component.m_237115_(T + "disabled.no_network");
            // Unlisted states fall back to the server text.
            default -> Component.m_237115_(T + "disabled.server");
        };
    }

    /**
     * Estimated total moves for the whole pass: slots used minus the slots the
     * stored items need when fully stacked. Returns 0 when the synced slot
     * counts are missing or out of range.
     */
    private int estimateMoves() {
        // Missing or out-of-range counts return 0, which hides the estimate line.
        if (menu.slotCount <= 0 || menu.slotCount >= Short.MAX_VALUE
                || menu.freeCount < 0 || menu.freeCount >= Short.MAX_VALUE) return 0;
        long needed = 0;
        for (StoredItemStack st : menu.itemListClient) {
            long qty = st.getQuantity();
            if (qty <= 0) continue;
            // A stack size below 1 is treated as 1 so the division cannot fail.
            int stack = Math.max(1, st.getMaxStackSize());
            // Ceiling division gives slots needed per entry, so 100 items with a stack size of 64
            // need 2 slots.
            needed += (qty + stack - 1) / stack;
        }
        // This can go negative when the items need more slots than are used. The result is clamped
        // to 0, and to the int range, since needed is a long.
        long est = menu.slotCount - menu.freeCount - needed;
        return (int) Math.max(0, Math.min(Integer.MAX_VALUE, est));
    }

}
