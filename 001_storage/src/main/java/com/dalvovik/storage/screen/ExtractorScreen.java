/*
 * Client screen for the extractor block with a single amount selector over all
 * FilterAmount.VALUES. Each choice updates the menu, then is sent as MSG_AMOUNT.
 */
package com.dalvovik.storage.screen;

import com.dalvovik.storage.menu.ExtractorMenu;
import com.dalvovik.storage.screen.widget.EnumCycleButton;
import com.dalvovik.storage.util.FilterAmount;

import net.minecraft.class_1661;
import net.minecraft.class_2561;

public class ExtractorScreen extends AbstractFilterBlockScreen<ExtractorMenu> {
	private EnumCycleButton<FilterAmount> amountBtn;

	public ExtractorScreen(ExtractorMenu screenContainer, class_1661 inv, class_2561 titleIn) {
		super(screenContainer, inv, titleIn, "extractor");
	}

	@Override
	protected void initButtons() {
		amountBtn = method_37063(new EnumCycleButton<>(field_2776 - 18, nextButtonY(), class_2561.method_43471("narrator.simple_storage_remastered.filter_amount"), "amount", FilterAmount.VALUES, n -> {
			field_2797.amount = n;
			send(ExtractorMenu.MSG_AMOUNT, n);
		}));
		amountBtn.tooltipFactory = s -> tooltip("filter_block.amount_" + lower(s));

		// Called after creating amountBtn, which updateButtons dereferences.
		updateButtons();
	}

	@Override
	protected void updateButtons() {
		amountBtn.setState(field_2797.amount);
	}
}
