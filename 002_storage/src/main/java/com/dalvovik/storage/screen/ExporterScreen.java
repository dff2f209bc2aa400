/*
 * Exporter screen with a single amount cycle button below the exactness toggle. A click sets the
 * menu's amount and sends its ordinal under the key "amount", and every render resets the button
 * from the menu. Tooltip keys are filter_block.amount_ followed by the lower-cased constant name.
 */
package com.dalvovik.storage.screen;

import com.dalvovik.storage.menu.ExporterMenu;
import com.dalvovik.storage.screen.widget.EnumCycleButton;
import com.dalvovik.storage.util.FilterAmount;

import net.minecraft.class_1661;
import net.minecraft.class_2561;

public class ExporterScreen extends AbstractFilterBlockScreen<ExporterMenu> {

	private EnumCycleButton<FilterAmount> amountBtn;

	public ExporterScreen(final ExporterMenu screenContainer, final class_1661 inv, final class_2561 titleIn) {
		super(screenContainer, inv, titleIn, "exporter");
	}

	@Override
	protected void initButtons() {
		this.amountBtn = this.method_37063(new EnumCycleButton<>(this.field_2776 - 18, this.nextButtonY(), class_2561.method_43471("narrator.obscuras_storage.filter_amount"), "amount", FilterAmount.VALUES, n -> {
			this.field_2797.amount = n;
			this.send("amount", n);
		}));
		this.amountBtn.tooltipFactory = s -> tooltip("filter_block.amount_" + lower(s));

		this.updateButtons();
	}

	@Override
	protected void updateButtons() {
		this.amountBtn.setState(this.field_2797.amount);
	}
}
