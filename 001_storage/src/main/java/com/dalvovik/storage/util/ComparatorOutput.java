package com.dalvovik.storage.util;

import java.util.function.IntSupplier;

import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2286;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;

/**
 * Comparator output for a block entity that exposes a {@link Source}:
 * neighbours are notified only when a comparator listens and the signal
 * has changed since the last push.
 */
public final class ComparatorOutput {
	/**
	 * The current comparator signal.
	 */
	public interface Source {
		int getComparatorSignal();
	}

	/**
	 * The last pushed signal. It starts at 0, so an initial signal of 0 notifies nobody.
	 */
	private int last;

	/**
	 * Signal of the block entity at {@code pos}, or 0 when it is not a
	 * {@link Source}.
	 */
	public static int at(class_1922 level, class_2338 pos) {
		return level.method_8321(pos) instanceof Source s ? s.getComparatorSignal() : 0;
	}

	/**
	 * Call every server tick. Pushes the signal only while a comparator
	 * listens on a neighbour.
	 */
	public void tick(class_1937 level, class_2338 pos, IntSupplier signal) {
		// Without a listener, last stays as it was, so a change made while unobserved is pushed
		// once a comparator appears.
		if (hasListener(level, pos)) {
			update(level, pos, signal.getAsInt());
		}
	}

	/**
	 * Notifies the neighbours for the output signal when the signal changed.
	 */
	public void update(class_1937 level, class_2338 pos, int signal) {
		// An unchanged signal causes no neighbour update.
		if (signal == last) {
			return;
		}

		last = signal;
		level.method_8455(pos, level.method_8320(pos).method_26204());
	}

	/**
	 * Whether a comparator sits on a horizontal side of the block, either
	 * directly or behind a redstone conductor.
	 */
	public static boolean hasListener(class_1937 level, class_2338 pos) {
		for (class_2350 d : class_2350.class_2353.field_11062) {
			class_2338 p = pos.method_10093(d);

			if (!level.method_8477(p)) {
				continue;
			}

			class_2680 s = level.method_8320(p);

			if (s.method_26204() instanceof class_2286) {
				return true;
			}

			// Only a conductor lets the search reach one block further in the same direction.
			if (s.method_26212(level, p)) {
				p = p.method_10093(d);

				if (level.method_8477(p) && level.method_8320(p).method_26204() instanceof class_2286) {
					return true;
				}
			}
		}

		return false;
	}
}
