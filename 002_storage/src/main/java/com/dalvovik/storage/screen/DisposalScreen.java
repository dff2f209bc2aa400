/*
 * Disposal block screen that adds pause and reset buttons below the exactness toggle. A readout
 * column shows a warning, the block's status, the total destroyed, and a row of top items. Stats
 * are pulled rather than kept live. initButtons sends MSG_SYNC, and receive stores the reply's
 * total, per-slot counts and top list. Rendering uses compact number formatting. Hover tooltips
 * for the top row, the total line and the filter slots show the exact DoctorFormat count instead.
 */
package com.dalvovik.storage.screen;

import com.dalvovik.storage.doctor.DoctorFormat;
import com.dalvovik.storage.inventory.filter.GhostFilter;
import com.dalvovik.storage.menu.DisposalMenu;
import com.dalvovik.storage.menu.slot.PhantomSlot;
import com.dalvovik.storage.screen.widget.IconButton;
import com.dalvovik.storage.screen.widget.ToggleButton;
import com.dalvovik.storage.util.IDataReceiver;
import com.dalvovik.storage.util.NumberFormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_7923;

public class DisposalScreen extends AbstractFilterBlockScreen<DisposalMenu> implements IDataReceiver {

	//readout column to the right of the filter slots
	private static final int TEXT_X = 66;
	private static final int TEXT_Y = 17;
	/**
	 * Readout width: 176 - 66 - 8 = 102 pixels.
	 */
	private static final int TEXT_W = 176 - TEXT_X - 8;
	private static final int LINE = 11;

	/**
	 * The icon row starts at y 52, below the third text line at 17 + 22 = 39.
	 */
	private static final int TOP_Y = 52;

	private static final int LABEL_COLOR = 0x404040;
	private static final int WARNING_COLOR = 0xAA0000;

	private ToggleButton pauseBtn;

	//destroyed-since-reset total, received from the server
	private long total;

	/**
	 * One top-row entry: a stack to display and its destroyed count.
	 */
	private record TopItem(class_1799 stack, long count) {}

	/**
	 * Destroyed count per filter slot; -1 means no count is known, which suppresses the tooltip
	 * line.
	 */
	private final long[] slotCounts = new long[GhostFilter.SLOTS];
	private final List<TopItem> top = new ArrayList<>();

	public DisposalScreen(final DisposalMenu screenContainer, final class_1661 inv, final class_2561 titleIn) {
		super(screenContainer, inv, titleIn, "disposal");
		// Starts as all -1, so no slot shows a count before the first stats reply.
		Arrays.fill(this.slotCounts, -1);
	}

	@Override
	protected void initButtons() {
		this.pauseBtn = this.method_37063(ToggleButton.builder(this.field_2776 - 18, this.nextButtonY())
				.name(class_2561.method_43471("narrator.simple_storage_remastered.disposal_pause"))
				.iconOff(icon("disposal_running")).iconOn(icon("disposal_paused"))
				.build(s -> {
					this.field_2797.paused = s;
					this.send(DisposalMenu.MSG_PAUSED, s);
				}));
		this.pauseBtn.setTooltip(tooltip("disposal.running"), tooltip("disposal.paused"));

		IconButton resetBtn = this.method_37063(new IconButton(this.field_2776 - 18, this.nextButtonY(), class_2561.method_43471("narrator.simple_storage_remastered.disposal_reset"), icon("counter_reset"), b -> {
			// The reset message is sent only while method_25442 is true; any other click does
			// nothing.
			if (method_25442()) this.send(DisposalMenu.MSG_RESET, true);
		}));
		resetBtn.method_47400(tooltip("disposal.reset"));

		// Sets the pause toggle from the menu before the first render.
		this.updateButtons();

		//request the current stats from the server
		this.send(DisposalMenu.MSG_SYNC, true);
	}

	@Override
	protected void updateButtons() {
		this.pauseBtn.setState(this.field_2797.paused);
	}

	/**
	 * Called with the NBT data sent from the server.
	 *
	 * @param tag the NBT tag.
	 */
	@Override
	public void receive(final class_2487 tag) {
		// Any tag without a compound (NBT type 10) under STATS_KEY is ignored, leaving the current
		// stats as they were.
		if (!tag.method_10573(DisposalMenu.STATS_KEY, 10)) return;

		class_2487 stats = tag.method_10562(DisposalMenu.STATS_KEY);

		// Negative totals are clamped to 0.
		this.total = Math.max(0, stats.method_10537(DisposalMenu.STATS_TOTAL));

		long[] slots = stats.method_10565(DisposalMenu.STATS_SLOTS);
		for (int i = 0; i < this.slotCounts.length; i++) {
			// A shorter array leaves the remaining slots at -1 and extra entries are ignored; for
			// example, a 3-entry array fills indices 0–2 and resets the rest.
			this.slotCounts[i] = i < slots.length ? slots[i] : -1;
		}

		this.top.clear();
		class_2499 list = stats.method_10554(DisposalMenu.STATS_TOP, 10);
		// Stops after TOP_ITEMS accepted entries; dropped entries do not count toward that limit.
		for (int i = 0; i < list.size() && this.top.size() < DisposalMenu.TOP_ITEMS; i++) {
			class_2487 entry = list.method_10602(i);
			//a stat whose item was later removed from the game must not break the screen
			class_2960 id = class_2960.method_12829(entry.method_10558(DisposalMenu.STATS_ID));
			class_1792 item = id != null ? class_7923.field_41178.method_10223(id) : class_1802.field_8162;
			long count = entry.method_10537(DisposalMenu.STATS_COUNT);
			// Entries that resolve to field_8162 or have a count of 0 or less are dropped.
			if (item != class_1802.field_8162 && count > 0) {
				this.top.add(new TopItem(new class_1799(item), count));
			}
		}
	}

	@Override
	protected void method_2388(final class_332 matrixStack, final int mouseX, final int mouseY) {
		super.method_2388(matrixStack, mouseX, mouseY);

		// Three lines at 11 px spacing: the warning, the status and the total.
		this.drawFitted(matrixStack, class_2561.method_43471("tooltip.simple_storage_remastered.disposal.warning"), TEXT_X, TEXT_Y, WARNING_COLOR);
		this.drawFitted(matrixStack, class_2561.method_43469("tooltip.simple_storage_remastered.filter_block.status", class_2561.method_43471(this.field_2797.status.getTranslationKey())), TEXT_X, TEXT_Y + LINE, LABEL_COLOR);
		this.drawFitted(matrixStack, destroyedLine(NumberFormatUtil.formatNumber(this.total)), TEXT_X, TEXT_Y + 2 * LINE, LABEL_COLOR);

		for (int i = 0; i < this.top.size(); i++) {
			TopItem t = this.top.get(i);
			// Top items sit side by side, 18 px apart, starting at TEXT_X.
			int x = TEXT_X + i * 18;
			matrixStack.method_51427(t.stack(), x, TOP_Y);
			this.drawStackSize(matrixStack, t.count(), x, TOP_Y);
		}
	}

	private static class_2561 destroyedLine(final String count) {
		return class_2561.method_43469("tooltip.simple_storage_remastered.disposal.destroyed", count);
	}

	/** Draws single-line text, shrunk to {@link #TEXT_W} if it would overflow. */
	private void drawFitted(final class_332 g, final class_2561 text, final int x, final int y, final int color) {
		int w = this.field_22793.method_27525(text);
		if (w <= TEXT_W) {
			g.method_51439(this.field_22793, text, x, y, color, false);
			return;
		}
		// For example, text 150 px wide against TEXT_W 102 gives a scale of 0.68.
		float scale = TEXT_W / (float) w;
		g.method_51448().method_22903();
		//drawn with scale, so vertically centre on the scaled glyph height
		g.method_51448().method_46416(x, y + 9.0F * (1.0F - scale) / 2.0F, 0.0F);
		g.method_51448().method_22905(scale, scale, 1.0F);
		g.method_51439(this.field_22793, text, 0, 0, color, false);
		g.method_51448().method_22909();
	}

	/** vanilla-style stack size label for a long count */
	private void drawStackSize(final class_332 g, final long size, final int x, final int y) {
		// The label is drawn at 0.6 scale and right-aligned to the 16 px cell. It sits 4.2 px
		// above the cell's bottom edge, and z 200 keeps it above the icon.
		float scale = 0.6F;
		String s = NumberFormatUtil.formatNumber(size);

		g.method_51448().method_22903();
		g.method_51448().method_46416(x + 16 - this.field_22793.method_1727(s) * scale, y + 16 - 7 * scale, 200.0F);
		g.method_51448().method_22905(scale, scale, 1.0F);
		g.method_51433(this.field_22793, s, 0, 0, 0xFFFFFF, true);
		g.method_51448().method_22909();
	}

	@Override
	public void method_25394(final class_332 matrixStack, final int mouseX, final int mouseY, final float partialTicks) {
		super.method_25394(matrixStack, mouseX, mouseY, partialTicks);

		//tooltip for the top-3 row and the total row (filter-slot tooltips keep their own count entry, see below)
		if (this.field_2797.method_34255().method_7960()) {
			for (int i = 0; i < this.top.size(); i++) {
				if (this.method_2378(TEXT_X + i * 18, TOP_Y, 16, 16, mouseX, mouseY)) {
					TopItem t = this.top.get(i);
					matrixStack.method_51434(this.field_22793, List.of(t.stack().method_7964(), destroyedExact(t.count())), mouseX, mouseY);
					// Returns after the first matching top item, so the total tooltip is not drawn
					// as well.
					return;
				}
			}
			// Hit box for the total line: full readout width, 9 px tall.
			if (this.method_2378(TEXT_X, TEXT_Y + 2 * LINE, TEXT_W, 9, mouseX, mouseY)) {
				matrixStack.method_51438(this.field_22793, destroyedLine(DoctorFormat.count(this.total)), mouseX, mouseY);
			}
		}
	}

	private static class_2561 destroyedExact(final long count) {
		// Shared by the top-row tooltip and the filter-slot tooltip.
		return destroyedLine(DoctorFormat.count(count)).method_27661().method_27692(class_124.field_1080);
	}

	@Override
	protected List<class_2561> method_51454(final class_1799 stack) {
		List<class_2561> tooltip = super.method_51454(stack);

		//append the exact destroyed-so-far count to the hovered filter slot's tooltip
		class_1735 slot = this.getSlotUnderMouse();
		// Needs a PhantomSlot whose index falls within slotCounts and whose count is known, that
		// is, not -1.
		if (slot instanceof PhantomSlot && slot.field_7874 < this.slotCounts.length && this.slotCounts[slot.field_7874] >= 0) {
			tooltip = new ArrayList<>(tooltip); //the inherited list may be immutable
			tooltip.add(destroyedExact(this.slotCounts[slot.field_7874]));
		}
		return tooltip;
	}
}
