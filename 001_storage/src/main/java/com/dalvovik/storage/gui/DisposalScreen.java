package com.dalvovik.storage.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import com.dalvovik.storage.doctor.DoctorFormat;
import com.dalvovik.storage.util.IDataReceiver;
import com.dalvovik.storage.util.NumberFormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The disposal-pile GUI: paused toggle, reset button, a status line, the cumulative destroyed
 * total, and the top-3 destroyed item types with their counts. The stats arrive from the server
 * through {@link #receive}; lines wider than the text area are scaled down to fit, and hovering
 * the total shows the exact count.
 */
public class DisposalScreen extends AbstractFilterBlockScreen<DisposalMenu> implements IDataReceiver {
    // text area
    private static final int TEXT_X = 66;
    private static final int TEXT_Y = 17;
    private static final int TEXT_W = 102;
    private static final int LINE = 11;
    // row of the most-destroyed item icons
    private static final int TOP_Y = 52;
    private static final int TOP_STEP = 18;

    private static final int LABEL_COLOR = 0x404040;
    private static final int WARNING_COLOR = 0xAA0000; // red warning
    private GuiButton pauseBtn;
    private long total;

    private record TopItem(ItemStack stack, long count) {}

    private final long[] slotCounts = new long[9];
    private final List<TopItem> top = new ArrayList<>();

    public DisposalScreen(DisposalMenu screenContainer, Inventory inv, Component titleIn) {
        super(screenContainer, inv, titleIn, "disposal");
        // -1 means no count. Until stats arrive, slot tooltips add nothing.
        Arrays.fill(slotCounts, -1L);
    }

    @Override
    protected void initButtons() {
        pauseBtn = addButton("disposal_pause", b -> {
            f_97732_.paused = !f_97732_.paused;
            send(DisposalMenu.MSG_PAUSED, f_97732_.paused);
        });
        pauseBtn.iconFactory = state -> state == 1 ? iconTex("disposal_paused") : iconTex("disposal_running");
        pauseBtn.tooltipFactory = state -> tooltip(state == 1 ? "disposal.paused" : "disposal.running");
        pauseBtn.setState(f_97732_.paused ? 1 : 0);

        GuiButton resetBtn = addButton("disposal_reset", b -> {
            if (m_96638_()) // only resets with shift held
                send(DisposalMenu.MSG_RESET, true);
        });
        resetBtn.iconFactory = state -> iconTex("counter_reset");
        resetBtn.m_257544_(tooltip("disposal.reset"));

        // Because unchanged stats are never resent, a newly opened screen must ask for them.
        send(DisposalMenu.MSG_SYNC, true); // request a fresh stats snapshot
    }

    @Override
    protected void updateButtons() {
        show(pauseBtn, f_97732_.paused ? 1 : 0);
    }

    @Override
    public void receive(CompoundTag tag) {
        // Type 10 is an NBT compound. Messages without the stats compound are ignored.
        if (!tag.m_128425_(DisposalMenu.STATS_KEY, 10))
            return;
        CompoundTag out = tag.m_128469_(DisposalMenu.STATS_KEY);
        // A negative total is shown as 0.
        total = Math.max(0, out.m_128454_(DisposalMenu.STATS_TOTAL));
        long[] slots = out.m_128467_(DisposalMenu.STATS_SLOTS);
        for (int i = 0; i < slotCounts.length; ++i)
            slotCounts[i] = i < slots.length ? slots[i] : -1;
        top.clear();
        ListTag list = out.m_128437_(DisposalMenu.STATS_TOP, 10);
        // At most TOP_ITEMS are kept. Entries with an unparsable id, no item, Items.f_41852_ or a
        // count of 0 or less are dropped without taking a place.
        for (int i = 0; i < list.size() && top.size() < DisposalMenu.TOP_ITEMS; ++i) {
            CompoundTag e = list.m_128728_(i);
            ResourceLocation id = ResourceLocation.m_135820_(e.m_128461_(DisposalMenu.STATS_ID));
            Item item = id != null ? BuiltInRegistries.f_257033_.m_7745_(id) : null;
            long count = e.m_128454_(DisposalMenu.STATS_COUNT);
            if (item != null && item != Items.f_41852_ && count > 0)
                top.add(new TopItem(new ItemStack(item), count));
        }
    }

    @Override
    protected void m_280003_(GuiGraphics matrixStack, int mouseX, int mouseY) {
        super.m_280003_(matrixStack, mouseX, mouseY);
        // warning label — shrink-to-fit instead of overflowing
        drawFitted(matrixStack, Component.m_237115_("tooltip.simple_storage_remastered.disposal.warning"),
                TEXT_X, TEXT_Y, WARNING_COLOR);
        drawFitted(matrixStack, Component.m_237110_("tooltip.simple_storage_remastered.filter_block.status",
                Component.m_237115_(f_97732_.status.getTranslationKey())),
                TEXT_X, TEXT_Y + LINE, LABEL_COLOR);
        drawFitted(matrixStack, destroyedLine(NumberFormatUtil.formatNumber(total)),
                TEXT_X, TEXT_Y + 2 * LINE, LABEL_COLOR);
        for (int i = 0; i < top.size(); ++i) {
            TopItem topItem = top.get(i);
            int x = TEXT_X + i * TOP_STEP;
            matrixStack.m_280480_(topItem.stack(), x, TOP_Y);
            // count at the slot bottom-right
            drawStackSize(matrixStack, topItem.count(), x, TOP_Y);
        }
    }

    private static Component destroyedLine(String count) {
        return Component.m_237110_("tooltip.simple_storage_remastered.disposal.destroyed", count);
    }

    /** Draws the text, scaling it DOWN to fit {@link #TEXT_W} (never up). */
    private void drawFitted(GuiGraphics matrixStack, Component text, int x, int y, int color) {
        int w = f_96547_.m_92852_(text);
        if (w <= TEXT_W) {
            matrixStack.m_280614_(f_96547_, text, x, y, color, false);
            return;
        }
        // For a text width of 153, the scale is 102/153, about 0.667.
        float scale = TEXT_W / (float) w;
        // Every push here must be matched by the pop below, or later drawing inherits the
        // transform.
        matrixStack.m_280168_().m_85836_();
        PoseStack stack = matrixStack.m_280168_();
        {
            float correction = 1.0f - scale;
            // The text moves down by half the height lost to scaling, keeping it centred on its
            // line. If f_92710_ is 9 and the scale is 0.667, that is 1.5 pixels.
            stack.m_252880_(x, y + f_96547_.f_92710_ * correction / 2.0f, 0.0F);
        }
        matrixStack.m_280168_().m_85841_(scale, scale, 1.0F);
        matrixStack.m_280614_(f_96547_, text, 0, 0, color, false);
        matrixStack.m_280168_().m_85849_();
    }

    /** Item count in the bottom-right corner of a 16px slot, white + shadow, drawn at 0.6 scale. */
    private void drawStackSize(GuiGraphics matrixStack, long size, int x, int y) {
        float scale = 0.6f;
        String text = NumberFormatUtil.formatNumber(size);
        matrixStack.m_280168_().m_85836_();
        // raised z so the count draws above the item
        matrixStack.m_280168_().m_252880_(x + 16 - f_96547_.m_92895_(text) * scale,
                y + 16 - (7 * scale), 200.0f);
        matrixStack.m_280168_().m_85841_(scale, scale, 1.0f);
        matrixStack.m_280056_(f_96547_, text, 0, 0, 0xFFFFFF, true);
        matrixStack.m_280168_().m_85849_();
    }

    @Override
    public void m_88315_(GuiGraphics matrixStack, int mouseX, int mouseY, float partialTicks) {
        super.m_88315_(matrixStack, mouseX, mouseY, partialTicks);
        if (!f_97732_.m_142621_().m_41619_()) // no hover tooltips while carrying a stack
            return;
        for (int i = 0; i < top.size(); ++i) { // hover the item to read its exact count
            if (m_6774_(TEXT_X + i * TOP_STEP, TOP_Y, 16, 16, mouseX, mouseY)) {
                TopItem t = top.get(i);
                matrixStack.m_280666_(f_96547_, List.of(t.stack().m_41786_(),
                        destroyedExact(t.count())), mouseX, mouseY);
                return;
            }
        }
        // The hover box covers the total's line at full text width and f_92710_ height.
        if (m_6774_(TEXT_X, TEXT_Y + 2 * LINE, TEXT_W, f_96547_.f_92710_, mouseX, mouseY)) // spell out the exact total
            matrixStack.m_280557_(f_96547_, destroyedLine(DoctorFormat.count(total)), mouseX, mouseY);
    }

    private static Component destroyedExact(long count) {
        return destroyedLine(DoctorFormat.count(count)).m_6881_().m_130940_(ChatFormatting.GRAY);
    }

    @Override
    protected List<Component> m_280553_(ItemStack stack) {
        // append the destroyed count for this filter slot to the inherited tooltip
        List<Component> tooltip = super.m_280553_(stack);
        if (f_97734_ instanceof PhantomSlot
                && f_97734_.f_40219_ < slotCounts.length && slotCounts[f_97734_.f_40219_] >= 0) {
            tooltip = new ArrayList<>(tooltip); // the parent's list may not be mutable
            tooltip.add(destroyedExact(slotCounts[f_97734_.f_40219_]));
        }
        return tooltip;
    }
}
