package com.dalvovik.storage.screen;

import com.dalvovik.storage.menu.EjectorMenu;
import com.dalvovik.storage.screen.widget.EnumCycleButton;
import com.dalvovik.storage.util.EjectorMode;
import com.dalvovik.storage.util.FilterAmount;

import net.minecraft.class_1661;
import net.minecraft.class_2561;

/**
 * Ejector screen that adds a mode cycle button and an amount cycle button below the exactness
 * toggle. Each click sets the value on the client menu and sends its ordinal under that button's
 * message key, and updateButtons re-applies the menu values on every render. Tooltip keys are
 * built from the lower-cased constant name, so a constant FOO gives ejector.mode_foo.
 */
public class EjectorScreen extends AbstractFilterBlockScreen<EjectorMenu> {

	private EnumCycleButton<EjectorMode> modeBtn;
	private EnumCycleButton<FilterAmount> amountBtn;

	public EjectorScreen(final EjectorMenu screenContainer, final class_1661 inv, final class_2561 titleIn) {
		super(screenContainer, inv, titleIn, "ejector");
	}

	@Override
	protected void initButtons() {
		this.modeBtn = this.method_37063(new EnumCycleButton<>(this.field_2776 - 18, this.nextButtonY(), class_2561.method_43471("narrator.simple_storage_remastered.ejector_mode"), "ejector_mode", EjectorMode.VALUES, n -> {
			this.field_2797.mode = n;
			this.send(EjectorMenu.MSG_MODE, n);
		}));
		this.modeBtn.tooltipFactory = s -> tooltip("ejector.mode_" + lower(s));

		this.amountBtn = this.method_37063(new EnumCycleButton<>(this.field_2776 - 18, this.nextButtonY(), class_2561.method_43471("narrator.simple_storage_remastered.filter_amount"), "amount", FilterAmount.VALUES, n -> {
			this.field_2797.amount = n;
			this.send(EjectorMenu.MSG_AMOUNT, n);
		}));
		this.amountBtn.tooltipFactory = s -> tooltip("filter_block.amount_" + lower(s));

		// Syncs both buttons with the menu before the first render.
		this.updateButtons();
	}

	@Override
	protected void updateButtons() {
		this.modeBtn.setState(this.field_2797.mode);
		this.amountBtn.setState(this.field_2797.amount);
	}
}
