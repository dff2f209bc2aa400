/*
 * Shows one cell per FilterCondition in a three-wide grid over the dispenser texture and lets the
 * player cycle each cell between ignored, required and excluded. No state is kept in the screen.
 * Each cell reads its state from the menu's required and excluded fields through
 * ConditionFilterComponent. A click computes the next state and sends it as an encoded menu button
 * index, so a cell changes only after the menu's fields change. Hovering a cell shows the
 * condition's name, description, current state and a click hint.
 */
package com.dalvovik.storage.screen;

import com.dalvovik.storage.components.ConditionFilterComponent;
import com.dalvovik.storage.menu.ConditionFilterMenu;
import com.dalvovik.storage.util.FilterCondition;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_6382;

public class ConditionFilterScreen extends AbstractFilteredScreen<ConditionFilterMenu> {

	private static final class_2960 GUI_TEXTURES = class_2960.method_60656("textures/gui/container/dispenser.png");

	//3-wide grid of 18px cells over the dispenser texture's slot area
	private static final int GRID_X = 61;
	private static final int GRID_Y = 16;
	private static final int CELL = 18;

	/**
	 * Both colours are opaque; the cell fill reuses their RGB with alpha forced to 0x66.
	 */
	private static final int COLOR_REQUIRED = 0xFF3FBF3F;
	private static final int COLOR_EXCLUDED = 0xFFCF3F3F;

	/** Lazily built icon per condition, indexed by ordinal. */
	private static List<class_1799> icons;

	/**
	 * Rebuilt in ordinal order on each init so render can find the hovered cell.
	 */
	private final List<ConditionButton> buttons = new ArrayList<>();

	public ConditionFilterScreen(final ConditionFilterMenu container, final class_1661 playerInventory, final class_2561 textComponent) {
		super(container, playerInventory, textComponent);
	}

	private static class_1799 icon(final FilterCondition c) {
		// Built once on first use and shared by all instances; a list index equals the ordinal
		// because values() is walked in declaration order. The switch has no default, so adding a
		// FilterCondition constant will not compile until it has an icon.
		if (icons == null) {
			List<class_1799> list = new ArrayList<>();
			for (FilterCondition fc : FilterCondition.values()) {
				class_1799 stack = switch (fc) {
					case FOOD -> new class_1799(class_1802.field_8229);
					case STACKABLE -> new class_1799(class_1802.field_20412);
					case BLOCK -> new class_1799(class_1802.field_8270);
					case SMELTABLE -> new class_1799(class_1802.field_8732);
					case FUEL -> new class_1799(class_1802.field_8713);
					case HAS_CONTENTS -> new class_1799(class_1802.field_8545);
					case ENCHANTED -> new class_1799(class_1802.field_8598);
					case RENAMED -> new class_1799(class_1802.field_8448);
					case DAMAGED -> {
						class_1799 damaged = new class_1799(class_1802.field_8371);
						damaged.method_7974(damaged.method_7936() / 2);
						yield damaged;
					}
				};
				list.add(stack);
			}
			icons = list;
		}
		return icons.get(c.ordinal());
	}

	@Override
	protected void method_25426() {
		super.method_25426();

		// Cleared first so a repeated init does not keep buttons from the previous layout.
		this.buttons.clear();
		for (FilterCondition c : FilterCondition.values()) {
			int i = c.ordinal();
			// For example, ordinal 4 lands at column 1, row 1, that is GRID_X + 18 and GRID_Y + 18
			// from the panel corner.
			ConditionButton b = this.method_37063(new ConditionButton(this.field_2776 + GRID_X + (i % 3) * CELL, this.field_2800 + GRID_Y + (i / 3) * CELL, c));
			this.buttons.add(b);
		}
	}

	private int stateOf(final FilterCondition c) {
		// A new component is built from the menu's two fields on each call, so the result always
		// reflects the latest values.
		return new ConditionFilterComponent(this.field_2797.required, this.field_2797.excluded).getState(c.ordinal());
	}

	private void click(final FilterCondition c) {
		// Nothing local changes here; the cell redraws from the menu fields once they are updated.
		int next = ConditionFilterComponent.nextState(this.stateOf(c));
		this.field_22787.field_1761.method_2900(this.field_2797.field_7763, ConditionFilterComponent.encodeButton(c.ordinal(), next));
	}

	private List<class_2561> tooltipFor(final FilterCondition c) {
		int state = this.stateOf(c);
		List<class_2561> tt = new ArrayList<>();
		tt.add(class_2561.method_43471(c.nameKey()).method_27692(class_124.field_1068));
		tt.add(class_2561.method_43471(c.descKey()).method_27692(class_124.field_1080));
		// The state line's formatting follows the same three-way split as the cell colours.
		tt.add(class_2561.method_43469("tooltip.simple_storage_remastered.condition_state", class_2561.method_43471(ConditionFilterScreen.stateKey(state)))
				.method_27692(state == ConditionFilterComponent.STATE_REQUIRED ? class_124.field_1060 : state == ConditionFilterComponent.STATE_EXCLUDED ? class_124.field_1061 : class_124.field_1054));
		tt.add(class_2561.method_43471("tooltip.simple_storage_remastered.condition_click").method_27695(class_124.field_1063, class_124.field_1056));
		return tt;
	}

	private static String stateKey(final int state) {
		return switch (state) {
			case ConditionFilterComponent.STATE_REQUIRED -> "tooltip.simple_storage_remastered.condition_state.required";
			case ConditionFilterComponent.STATE_EXCLUDED -> "tooltip.simple_storage_remastered.condition_state.excluded";
			// Any value other than the two known states reads as ignore.
			default -> "tooltip.simple_storage_remastered.condition_state.ignore";
		};
	}

	@Override
	public void method_25394(final class_332 graphics, final int mouseX, final int mouseY, final float partialTicks) {
		super.method_25394(graphics, mouseX, mouseY, partialTicks);

		for (ConditionButton b : this.buttons) {
			// Only the first hovered cell shows a tooltip. The method then returns before
			// method_2380, so no slot tooltip is drawn over it.
			if (b.method_49606()) {
				graphics.method_51434(this.field_22793, this.tooltipFor(b.condition), mouseX, mouseY);
				return;
			}
		}
		this.method_2380(graphics, mouseX, mouseY);
	}

	@Override
	protected void method_2389(final class_332 graphics, final float partialTicks, final int x, final int y) {
		int i = (this.field_22789 - this.field_2792) / 2;
		int j = (this.field_22790 - this.field_2779) / 2;
		graphics.method_25302(GUI_TEXTURES, i, j, 0, 0, this.field_2792, this.field_2779);
	}

	@Override
	public void getExclusionAreas(final Consumer<IScreen.Box> consumer) {
		//no side buttons to keep clear
	}

	/**
	 * Cell button that draws everything itself: state fill and outline, the condition's icon, a
	 * check or cross mark, and its own hover highlight.
	 */
	private class ConditionButton extends class_4185 {

		private final FilterCondition condition;

		ConditionButton(final int x, final int y, final FilterCondition condition) {
			// The click handler routes to the enclosing screen's click with this cell's condition.
			super(x, y, CELL, CELL, class_2561.method_43471(condition.nameKey()), b -> ConditionFilterScreen.this.click(condition), class_4185.field_40754);
			this.condition = condition;
		}

		@Override
		public void method_48579(final class_332 graphics, final int mouseX, final int mouseY, final float partialTicks) {
			int x = this.method_46426();
			int y = this.method_46427();
			int state = ConditionFilterScreen.this.stateOf(this.condition);

			if (state != ConditionFilterComponent.STATE_IGNORE) {
				int col = state == ConditionFilterComponent.STATE_REQUIRED ? COLOR_REQUIRED : COLOR_EXCLUDED;
				// For example, COLOR_REQUIRED 0xFF3FBF3F becomes 0x663FBF3F, a translucent fill
				// under the opaque outline drawn next.
				graphics.method_25294(x, y, x + CELL, y + CELL, (col & 0x00FFFFFF) | 0x66000000);
				graphics.method_49601(x, y, CELL, CELL, col);
			}

			graphics.method_51427(icon(this.condition), x + 1, y + 1);
			graphics.method_51432(ConditionFilterScreen.this.field_22793, icon(this.condition), x + 1, y + 1, "");

			if (state != ConditionFilterComponent.STATE_IGNORE) {
				//a check mark for required, a cross for excluded
				boolean req = state == ConditionFilterComponent.STATE_REQUIRED;
				graphics.method_51448().method_22903();
				// Raised by 200 on z so the mark draws above the item icon.
				graphics.method_51448().method_46416(0.0F, 0.0F, 200.0F);
				graphics.method_51433(ConditionFilterScreen.this.field_22793, req ? "\u2714" : "\u2718", x + CELL - 8, y + CELL - 9, req ? 0xFF55FF55 : 0xFFFF5555, true);
				graphics.method_51448().method_22909();
			}

			//no vanilla button backing is drawn, so the hover state and highlight are handled here
			this.field_22762 = mouseX >= x && mouseY >= y && mouseX < x + this.field_22758 && mouseY < y + this.field_22759;
			// A hovered cell gets a half-transparent white overlay, inset by one pixel on each
			// side.
			if (this.field_22762) graphics.method_25294(x + 1, y + 1, x + CELL - 1, y + CELL - 1, 0x80FFFFFF);
		}

		@Override
		public void method_47399(final class_6382 builder) {
			this.method_37021(builder);
		}
	}
}
