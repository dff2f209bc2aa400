/*
 * Client screen for the exporter block: it adds an amount selector limited to
 * FilterAmount.EXPORTER and a digit-only keep field that only matters in KEEP mode. Each edit
 * writes the new value into the local menu copy (field_2797) first, then sends it to the server.
 * updateButtons copies the menu values back into both widgets.
 */
package com.dalvovik.storage.screen;

import com.dalvovik.storage.menu.ExporterMenu;
import com.dalvovik.storage.network.NetworkHandler;
import com.dalvovik.storage.screen.widget.EnumCycleButton;
import com.dalvovik.storage.util.FilterAmount;
import com.dalvovik.storage.util.FilterBlockLogic;

import net.minecraft.class_1661;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_342;

import org.lwjgl.glfw.GLFW;

public class ExporterScreen extends AbstractFilterBlockScreen<ExporterMenu> {
	private EnumCycleButton<FilterAmount> amountBtn;
	private class_342 keepF;

	public ExporterScreen(ExporterMenu screenContainer, class_1661 inv, class_2561 titleIn) {
		super(screenContainer, inv, titleIn, "exporter");
	}

	@Override
	protected void initButtons() {
		// On each choice the menu amount is set before sending MSG_AMOUNT, so updateButtons
		// reading the menu already sees the new value.
		amountBtn = method_37063(new EnumCycleButton<>(field_2776 - 18, nextButtonY(), class_2561.method_43471("narrator.simple_storage_remastered.filter_amount"), "amount", FilterAmount.EXPORTER, n -> {
			field_2797.amount = n;
			send(ExporterMenu.MSG_AMOUNT, n);
		}));
		// The tooltip key suffix comes from lower(s) applied to the current state.
		amountBtn.tooltipFactory = s -> tooltip("filter_block.amount_" + lower(s));

		keepF = method_37063(new class_342(field_22793, field_2776 - 18 - 12, nextButtonY() + 2, 28, 14, class_2561.method_43471("narrator.simple_storage_remastered.exporter_keep")));
		keepF.method_1880(4);
		// Only digit strings pass, so parseInt below never sees a sign or letter; an empty string
		// also passes.
		keepF.method_1890(t -> t.chars().allMatch(Character::isDigit));
		keepF.method_1852(Integer.toString(field_2797.keep));
		keepF.method_47400(tooltip("exporter.keep"));
		// Empty text is skipped, the value is clamped, and nothing is sent if it equals the
		// current keep, so repeated edits to the same number send one message.
		keepF.method_1863(t -> {
			if (t.isEmpty()) return;
			int n = FilterBlockLogic.clampKeep(Integer.parseInt(t));
			if (n == field_2797.keep) return;
			field_2797.keep = n;
			var tag = new class_2487();
			tag.method_10569(ExporterMenu.MSG_KEEP, n);
			NetworkHandler.sendDataToServer(tag);
		});

		// Both widgets must exist before this call, since updateButtons dereferences each of them.
		updateButtons();
	}

	@Override
	protected void updateButtons() {
		amountBtn.setState(field_2797.amount);
		// The keep field's flag is true only in KEEP mode; the key handler below checks the same
		// flag.
		keepF.field_22764 = field_2797.amount == FilterAmount.KEEP;
		// Text is replaced only while the field is unfocused and differs, so server updates don't
		// overwrite what the user is typing.
		if (!keepF.method_25370() && !keepF.method_1882().equals(Integer.toString(field_2797.keep))) keepF.method_1852(Integer.toString(field_2797.keep));
	}

	@Override
	public boolean method_25404(int key, int scanCode, int modifiers) {
		// While the keep field is focused it takes all keys except Escape (256)
		if (keepF.field_22764 && keepF.method_25370() && key != GLFW.GLFW_KEY_ESCAPE) {
			keepF.method_25404(key, scanCode, modifiers);
			// Returning true stops the superclass from also acting on the key.
			return true;
		}

		return super.method_25404(key, scanCode, modifiers);
	}
}
