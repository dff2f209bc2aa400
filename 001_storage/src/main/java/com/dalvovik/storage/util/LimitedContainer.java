package com.dalvovik.storage.util;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1799;

/**
 * A window of at most {@code size} slots onto a larger container. Window slot {@code i} is slot
 * {@code startOffset + i} of the parent. Near the parent's end the window is shorter, so its
 * {@code method_5439} tells how many of its slots are shown.
 */
public class LimitedContainer implements class_1263 {
	private final class_1263 parent;
	private final int size;
	private int startOffset;

	public LimitedContainer(class_1263 parent, int size) {
		this.parent = parent;
		this.size = size;
	}

	public void setStartOffset(int startOffset) {
		this.startOffset = Math.max(0, startOffset);
	}

	private boolean inWindow(int slot) {
		return slot >= 0 && slot < method_5439();
	}

	@Override
	public int method_5439() {
		return Math.max(0, Math.min(size, parent.method_5439() - startOffset));
	}

	@Override
	public boolean method_5442() {
		for (int i = 0; i < method_5439(); i++) {
			if (!method_5438(i).method_7960()) {
				return false;
			}
		}

		return true;
	}

	@Override
	public class_1799 method_5438(int slot) {
		return inWindow(slot) ? parent.method_5438(startOffset + slot) : class_1799.field_8037;
	}

	@Override
	public class_1799 method_5434(int slot, int amount) {
		return inWindow(slot) ? parent.method_5434(startOffset + slot, amount) : class_1799.field_8037;
	}

	@Override
	public class_1799 method_5441(int slot) {
		return inWindow(slot) ? parent.method_5441(startOffset + slot) : class_1799.field_8037;
	}

	@Override
	public void method_5447(int slot, class_1799 stack) {
		// Slots outside the window are not written.
		if (inWindow(slot)) {
			parent.method_5447(startOffset + slot, stack);
		}
	}

	@Override
	public boolean method_5437(int slot, class_1799 stack) {
		return inWindow(slot) && parent.method_5437(startOffset + slot, stack);
	}

	@Override
	public int method_5444() {
		return parent.method_5444();
	}

	@Override
	public void method_5431() {
		parent.method_5431();
	}

	@Override
	public boolean method_5443(class_1657 player) {
		return parent.method_5443(player);
	}

	@Override
	public void method_5448() {
		// Only the shown slots are cleared; the rest of the parent is kept.
		for (int i = 0; i < method_5439(); i++) {
			method_5447(i, class_1799.field_8037);
		}
	}
}
