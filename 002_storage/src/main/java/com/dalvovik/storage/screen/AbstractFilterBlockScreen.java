/*
 * Shared screen for filter blocks that draws the block's GUI texture and places a column of
 * buttons left of the panel. The exactness toggle comes first and the subclass buttons stack below
 * it. Each change is sent to the server as a single-key NBT tag. Init resets the button counter,
 * adds the exactness toggle, then calls initButtons, so each subclass button takes the next
 * 18-pixel slot. Every render first copies the menu's current values into the buttons, then draws.
 * getExclusionAreas sizes its box from the same counter.
 */
package com.dalvovik.storage.screen;

import com.dalvovik.storage.client.ClientUtil;
import com.dalvovik.storage.menu.AbstractFilterBlockMenu;
import com.dalvovik.storage.network.NetworkHandler;
import com.dalvovik.storage.screen.widget.ToggleButton;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.class_1661;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_7919;

public abstract class AbstractFilterBlockScreen<T extends AbstractFilterBlockMenu<?>> extends AbstractFilteredScreen<T> {

	/**
	 * Background texture, built once in the constructor from the subclass's texture name.
	 */
	private final class_2960 gui;

	private ToggleButton exactBtn;

	/**
	 * Number of buttons placed so far; it sets both nextButtonY and the exclusion box height. It
	 * must be zeroed on each init, or a repeated init would push the buttons further down.
	 */
	private int buttons;

	protected AbstractFilterBlockScreen(final T screenContainer, final class_1661 inv, final class_2561 titleIn, final String texture) {
		super(screenContainer, inv, titleIn);
		this.gui = class_2960.method_43902("simple_storage_remastered", "textures/gui/" + texture + ".png");
	}

	@Override
	protected void method_25426() {
		super.method_25426();

		this.buttons = 0;

		//exactness first, subclass buttons stacked below it
		this.exactBtn = this.method_37063(ToggleButton.builder(this.field_2776 - 18, this.nextButtonY())
				.name(class_2561.method_43471("narrator.simple_storage_remastered.filter_exact"))
				.iconOff(icon("match_tag_off")).iconOn(icon("match_tag_on"))
				.build(s -> {
					// The client-side menu copy is updated at once, so the toggle does not flicker
					// back before the server answers.
					this.field_2797.exact = s;
					this.send(AbstractFilterBlockMenu.MSG_EXACT, s);
				}));
		this.exactBtn.setTooltip(tooltip("filter_block.exact_off"), tooltip("filter_block.exact_on"));

		this.initButtons();
	}

	/** Adds the subclass buttons below exactness, using {@link #nextButtonY()} and {@link #icon}/{@link #tooltip}. */
	protected abstract void initButtons();

	protected abstract void updateButtons();

	protected int nextButtonY() {
		// Post-increment: the first call returns top + 5, the second top + 23, the third top + 41.
		return this.field_2800 + 5 + 18 * this.buttons++;
	}

	protected static class_2960 icon(final String name) {
		return class_2960.method_43902("simple_storage_remastered", "icons/" + name);
	}

	protected static class_7919 tooltip(final String key, final Object ...args) {
		return class_7919.method_47407(ClientUtil.multilineTooltip("tooltip.simple_storage_remastered." + key, args));
	}

	protected static String lower(final Enum<?> e) {
		return e.name().toLowerCase(Locale.ROOT);
	}

	protected void send(final String key, final boolean value) {
		class_2487 tag = new class_2487();
		tag.method_10556(key, value);
		NetworkHandler.sendDataToServer(tag);
	}

	protected void send(final String key, final Enum<?> value) {
		class_2487 tag = new class_2487();
		// Enums travel as their ordinal, so the receiver must use the same constant order.
		tag.method_10569(key, value.ordinal());
		NetworkHandler.sendDataToServer(tag);
	}

	@Override
	public void method_25394(final class_332 matrixStack, final int mouseX, final int mouseY, final float partialTicks) {
		//keep the button states in sync with the menu
		this.exactBtn.setState(this.field_2797.exact);
		this.updateButtons();

		super.method_25394(matrixStack, mouseX, mouseY, partialTicks);
		this.method_2380(matrixStack, mouseX, mouseY);
	}

	@Override
	protected void method_2389(final class_332 matrixStack, final float partialTicks, final int mouseX, final int mouseY) {
		// Half of the leftover space on each axis; for example, (400 - 176) / 2 = 112.
		final int i = (this.field_22789 - this.field_2792) / 2;
		final int j = (this.field_22790 - this.field_2779) / 2;
		matrixStack.method_25302(this.gui, i, j, 0, 0, this.field_2792, this.field_2779);
	}

	@Override
	public void getExclusionAreas(final Consumer<IScreen.Box> consumer) {
		// The box starts 20 px left of the panel and is 25 wide; with three buttons its height is
		// 7 + 54 = 61.
		consumer.accept(new IScreen.Box(this.field_2776 - 20, this.field_2800, 25, 7 + 18 * this.buttons));
	}
}
