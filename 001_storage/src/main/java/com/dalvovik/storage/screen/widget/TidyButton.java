/*
 * A toggle button that starts or stops tidying by sending the menu a tag whose "tidy" flag is the
 * opposite of the running state. All of its display comes from the menu's synced tidy fields. Each
 * render first copies TidyStatus.isClickable into the active flag, rebuilds the tooltip if its
 * inputs changed, and then draws through the superclass. While tidying runs, drawIcon adds a
 * progress bar.
 */
package com.dalvovik.storage.screen.widget;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.dalvovik.storage.inventory.StoredItemStack;
import com.dalvovik.storage.menu.StorageTerminalMenu;
import com.dalvovik.storage.tidy.TidyStatus;

import net.minecraft.class_124;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_5250;
import net.minecraft.class_7919;

public class TidyButton extends IconButton {

    private static final class_2960 ICON =
            class_2960.method_43902("simple_storage_remastered", "icons/tidy");
    private static final String T = "tooltip.simple_storage_remastered.tidy.";

    private final StorageTerminalMenu menu;
    /**
     * These cache the fields the tooltip was last built from. The start values make the first
     * comparison fail unless the menu holds exactly these numbers.
     */
    private int shownStatus = Integer.MIN_VALUE;
    private int shownDone = -1;
    private int shownPlanned = -1;
    private int shownSync = -1;

    public TidyButton(int x, int y, StorageTerminalMenu menu) {
        super(x, y, class_2561.method_43471("narrator.simple_storage_remastered.terminal_tidy"),
                ICON, b -> ((TidyButton) b).click());
        this.menu = menu;
        method_25355(class_2561.method_43471("narrator.simple_storage_remastered.terminal_tidy"));
    }

    private void click() {
        int status = menu.tidyStatus;
        // Clicks are ignored while the status is not clickable, even though the button draws as
        // inactive.
        if (!TidyStatus.isClickable(status)) return;

        // Starts tidying when idle, stops it when running
        class_2487 sentTag = new class_2487();
        sentTag.method_10556("tidy", !TidyStatus.isRunning(status));
        menu.sendMessage(sentTag);
    }

    @Override
    public void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // This must run before super.method_48579 so that drawIcon reads this frame's active flag.
        this.field_22763 = TidyStatus.isClickable(menu.tidyStatus);
        updateTooltip();
        super.method_48579(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    protected void drawIcon(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (!this.field_22763) {
            guiGraphics.method_51422(0.5f, 0.5f, 0.5f, this.field_22765);
            RenderSystem.enableBlend();
            RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA);
        }
        super.drawIcon(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.method_51422(1.0f, 1.0f, 1.0f, this.field_22765);

        if (TidyStatus.isRunning(menu.tidyStatus)) {
            int barX = this.method_46426();
            int barY = this.method_46427();
            int planned = menu.tidyPlanned;
            // done is clamped to planned so the bar never runs past 12 px. With planned 0 the
            // width is 0, which avoids a division by zero. For example, 10 done of 30 planned
            // gives round(12*10/30) = 4 px.
            int done = Math.min(menu.tidyDone, planned);
            int width = planned > 0 ? Math.round(12.0f * done / planned) : 0;
            int bg = 0xFF000000;
            int fill = 0xFF00FF00;
            // The background is 12 px wide and 2 rows tall (y+13 to y+15). The green fill is only
            // the top row.
            guiGraphics.method_25294(barX + 2, barY + 13, barX + 14, barY + 15, bg);
            if (width > 0) guiGraphics.method_25294(barX + 2, barY + 13, barX + 2 + width, barY + 14, fill);
        }
    }

    private void updateTooltip() {
        int status = menu.tidyStatus;
        boolean idle = TidyStatus.state(status) == 0;
        // While idle the estimate depends on the item list, so also rebuild after each client sync
        if (status == shownStatus && menu.tidyDone == shownDone && menu.tidyPlanned == shownPlanned
                && (!idle || menu.clientSyncCount == shownSync)) return;
        shownStatus = status;
        shownDone = menu.tidyDone;
        shownPlanned = menu.tidyPlanned;
        shownSync = menu.clientSyncCount;

        class_5250 tt;
        // State 0 is idle, 1 shows a planning line, 2 shows done/planned progress, and every other
        // state shows the title plus a red reason.
        switch (TidyStatus.state(status)) {
            case 0 -> {
                tt = class_2561.method_43471(T + "title").method_27693("\n")
                        .method_10852(class_2561.method_43471(T + "desc").method_27692(class_124.field_1080));
                int est = estimateMoves();
                if (est > 0) {
                    int mpt = Math.max(1, menu.tidyMovesPerTick);
                    // This is the ceiling of est divided by mpt*20 moves per second, never below
                    // 1. With est 250 and mpt 4: (250+79)/80 = 4 s.
                    int secs = Math.max(1, (est + mpt * 20 - 1) / (mpt * 20));
                    tt.method_27693("\n").method_10852(class_2561.method_43469(T + "estimate", est, secs)
                            .method_27692(class_124.field_1063));
                }
            }
            case 1 -> tt = class_2561.method_43471(T + "running").method_27693("\n")
                    .method_10852(class_2561.method_43471(T + "planning").method_27692(class_124.field_1080)).method_27693("\n")
                    .method_10852(class_2561.method_43471(T + "stop").method_27692(class_124.field_1063));
            case 2 -> tt = class_2561.method_43471(T + "running").method_27693("\n")
                    .method_10852(class_2561.method_43469(T + "progress",
                            class_2561.method_43470(String.valueOf(Math.min(menu.tidyDone, menu.tidyPlanned)))
                                    .method_27692(class_124.field_1054), menu.tidyPlanned)
                            .method_27692(class_124.field_1080)).method_27693("\n")
                    .method_10852(class_2561.method_43471(T + "stop").method_27692(class_124.field_1063));
            default -> tt = class_2561.method_43471(T + "title").method_27693("\n")
                    .method_10852(reason(status).method_27692(class_124.field_1061));
        }
        method_47400(class_7919.method_47407(tt));
    }

    /**
     * States 4 to 7 have their own keys, and only state 5 passes TidyStatus.value(status) as an
     * argument. Any other state, 3 included, falls to the server key.
     */
    private static class_5250 reason(int status) {
        return switch (TidyStatus.state(status)) {
            case 4 -> class_2561.method_43471(T + "disabled.nothing");
            case 5 -> class_2561.method_43469(T + "disabled.cooldown", TidyStatus.value(status));
            case 6 -> class_2561.method_43471(T + "disabled.other");
            case 7 -> class_2561.method_43471(T + "disabled.no_network");
            default -> class_2561.method_43471(T + "disabled.server");
        };
    }

    // Occupied slots minus the slots the stored items would need when fully stacked
    private int estimateMoves() {
        // Slot counts outside 0..32766 (slotCount must also be positive) produce no estimate
        // rather than a guess.
        if (menu.slotCount <= 0 || menu.slotCount >= 32767
                || menu.freeCount < 0 || menu.freeCount >= 32767)
            return 0;
        long need = 0;
        for (StoredItemStack s : menu.itemListClient) {
            long q = s.getQuantity();
            if (q <= 0) continue;
            int max = Math.max(1, s.getMaxStackSize());
            // This is the ceiling division for slots needed: 130 items with a stack size of 64
            // need 3 slots.
            need += (q + max - 1) / max;
        }
        long used = menu.slotCount - menu.freeCount;
        // With slotCount 100 and freeCount 40, used is 60; if need is 45 the estimate is 15. A
        // negative difference is clamped to 0.
        return (int) Math.max(0, Math.min(Integer.MAX_VALUE, used - need));
    }
}
