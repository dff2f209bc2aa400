package com.dalvovik.storage.util;

import com.dalvovik.storage.Config;
import com.dalvovik.storage.Content;
import com.dalvovik.storage.StorageMod;
import com.dalvovik.storage.block.entity.StorageTerminalBlockEntity;
import com.dalvovik.storage.inventory.StoredItemStack;
import com.dalvovik.storage.item.AdvWirelessTerminalItem;
import com.dalvovik.storage.item.BoundTerminal;
import com.dalvovik.storage.item.WirelessTerminal;
import com.dalvovik.storage.platform.Platform;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2735;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;

/**
 * Builder's Reach (pick-block from storage) and Auto-Restock of the held
 * block stack from a carried wireless terminal.
 */
public class BuildersReach {
	/** Per-player gap between picks, in ticks. */
	public static final int PICK_COOLDOWN_TICKS = 5;

	/** The server rescans a player's hand every this many ticks. */
	public static final int RESTOCK_INTERVAL = 10;
	/** A restock only starts once the held stack has dropped below this many. */
	public static final int RESTOCK_BELOW = 16;

	/**
	 * Hotbar slots are 0..8 and main slots 9..35, so the two scans below cover every slot from 0
	 * to 35 exactly once.
	 */
	public static final int HOTBAR_SIZE = 9;
	public static final int INVENTORY_SIZE = 36;

	/**
	 * One cooldown is shared by all pick requests and keyed per player, so one player's picks
	 * never hold back another's.
	 */
	private static final Cooldown<class_3222> pickCooldown = new Cooldown<>(PICK_COOLDOWN_TICKS);

	/**
	 * FULL means no slot from 0 to 35 was empty. Its slot is -1 and must never be used as an
	 * index.
	 */
	public enum PlacementKind {SELECTED, HOTBAR, MAIN_SWAP, FULL}

	/** Where a pulled stack goes: {@code slot} is always an absolute player-inventory index. */
	public record Placement(PlacementKind kind, int slot) {
		public static final Placement FULL = new Placement(PlacementKind.FULL, -1);
	}

	// Fill order: the selected slot, then the first empty hotbar slot, then
	// the first empty main slot.
	public static Placement choosePlacement(int selected, IntPredicate isEmpty) {
		// An out-of-range selected index is not tested and falls through to the hotbar scan.
		if (selected >= 0 && selected < HOTBAR_SIZE && isEmpty.test(selected)) {
			return new Placement(PlacementKind.SELECTED, selected);
		}

		for (int i = 0; i < HOTBAR_SIZE; i++) {
			if (isEmpty.test(i)) {
				return new Placement(PlacementKind.HOTBAR, i);
			}
		}

		// A MAIN_SWAP slot is always empty, so the swap below can move the selected stack there
		// without losing anything.
		for (int i = HOTBAR_SIZE; i < INVENTORY_SIZE; i++) {
			if (isEmpty.test(i)) {
				return new Placement(PlacementKind.MAIN_SWAP, i);
			}
		}

		return Placement.FULL;
	}

	/**
	 * How many to pull to top a held stack back up — 0 when the hand should not
	 * be touched: not a block, empty, or still holding {@link #RESTOCK_BELOW}
	 * or more.
	 */
	public static int restockAmount(boolean isBlockItem, int count, int maxStackSize) {
		// Example: a block stack of 10 with a max of 64 pulls 54. A stack of 0, or of 16 or more,
		// pulls nothing.
		if (!isBlockItem || count <= 0 || count >= RESTOCK_BELOW) {
			return 0;
		}

		// The max(0, ...) keeps a stack above its own max from giving a negative amount.
		return Math.max(0, maxStackSize - count);
	}

	/** Players are staggered across the interval. */
	public static boolean isRestockTick(int tick, int playerId) {
		// floorMod stays non-negative even when tick + playerId wraps negative. Example: with an
		// interval of 10, player 3 runs on ticks 7, 17 and 27.
		return Math.floorMod(tick + playerId, RESTOCK_INTERVAL) == 0;
	}

	/** A per-key cooldown over a weak-keyed map — players come and go without leaking. */
	public static class Cooldown<K> {
		private final Map<K, Integer> last = new WeakHashMap<>();
		private final int ticks;

		public Cooldown(int ticks) {
			this.ticks = ticks;
		}

		/**
		 * A tick lower than the stored one lets the key through and re-stamps it instead of
		 * locking it out. Example: with 5 ticks, a use at 100 blocks 101..104 and allows 105.
		 */
		public boolean tryUse(K key, int now) {
			Integer l = last.get(key);

			if (l == null || now < l || now - l >= ticks) {
				last.put(key, now);
				return true;
			}

			return false;
		}
	}

	/**
	 * Builds the hit used for the pick from the client-sent face and offset.
	 * When either is missing or an offset lies outside [-1, 2], the block
	 * centre is used with the face pointing toward the player's eyes.
	 */
	public static class_3965 validatedHit(class_3222 player, class_2338 pos, class_2350 face, class_243 offset) {
		// Offsets are taken from the block's corner, so [-1, 2] allows up to a block outside on
		// each axis. NaN fails both comparisons and also takes the fallback.
		if (face == null || offset == null
				|| !isPlausibleOffset(offset.field_1352)
				|| !isPlausibleOffset(offset.field_1351)
				|| !isPlausibleOffset(offset.field_1350)) {
			class_243 center = class_243.method_24953(pos);
			class_2350 toPlayer = class_2350.method_10142(
					player.method_23317() - center.field_1352,
					player.method_23320() - center.field_1351,
					player.method_23321() - center.field_1350);
			return new class_3965(center, toPlayer, pos, false);
		}

		return new class_3965(new class_243(pos.method_10263() + offset.field_1352, pos.method_10264() + offset.field_1351, pos.method_10260() + offset.field_1350), face, pos, false);
	}

	private static boolean isPlausibleOffset(double v) {
		return v >= -1.0 && v <= 2.0;
	}

	/**
	 * Gives the player a block's pick item drawn from the linked terminal.
	 * Most refusals are silent.
	 */
	public static void pickFromStorage(class_3222 player, class_2338 pos) {
		pickFromStorage(player, pos, null, null);
	}

	public static void pickFromStorage(class_3222 player, class_2338 pos, class_2350 face, class_243 offset) {
		if (!Config.get().buildersReachEnabled) {
			return;
		}

		if (player.method_7325() || player.method_31549().field_7477 || !player.method_5805()) {
			return;
		}

		// The cooldown is used up before the reach and block checks, so a refused pick still
		// starts the gap.
		if (!pickCooldown.tryUse(player, player.field_13995.method_3780())) {
			return;
		}

		class_3218 level = player.method_51469();

		if (!player.method_56093(pos, 1.0)) {
			return;
		}

		if (!level.method_8477(pos)) {
			return;
		}

		class_2680 state = level.method_8320(pos);

		if (state.method_26215()) {
			return;
		}

		class_1799 clone;

		try {
			// The hit is always rebuilt from validated values, never from the raw client offset.
			clone = Platform.getCloneItemStack(level, validatedHit(player, pos, face, offset), pos, player);
		} catch (RuntimeException e) {
			// Some blocks throw from their pick item lookup.
			StorageMod.LOGGER.warn("Builder's Reach: {} failed to give its pick item", state.method_26204(), e);
			return;
		}

		if (clone == null || clone.method_7960()) {
			return;
		}

		// Only the bare item is pulled, without the clone's components.
		class_1799 pick = new class_1799(clone.method_7909());

		if (pick.method_7960()) {
			return;
		}

		class_1661 inv = player.method_31548();

		// The player already carries one.
		if (inv.method_7395(pick) != -1) {
			return;
		}

		// Records whether any bound wireless terminal is carried at all.
		boolean[] carries = new boolean[1];
		// This predicate is called for every carried item until one resolves. When te ends up
		// null, carries[0] therefore tells "bound but unusable" apart from "none carried".
		StorageTerminalBlockEntity te = findUsableTerminal(player, s -> {
			boolean c = s.method_7909() instanceof WirelessTerminal && s.method_57826(Content.boundPosComponent.get());
			carries[0] |= c;
			return c;
		});

		if (te == null) {
			if (carries[0]) {// without any bound carrier the pick stays silent
				player.method_7353(class_2561.method_43471("chat.simple_storage_remastered.pick_block.no_terminal"), true);
			}

			return;
		}

		// The placement is chosen before the pull, so a full inventory never takes items out of
		// storage.
		Placement place = choosePlacement(inv.field_7545, i -> inv.method_5438(i).method_7960());

		if (place.kind() == PlacementKind.FULL) {
			player.method_7353(class_2561.method_43471("chat.simple_storage_remastered.pick_block.inventory_full"), true);
			return;
		}

		// Asks for up to one full stack of the bare item.
		StoredItemStack pulled = te.pullStack(new StoredItemStack(pick, 1L), pick.method_7914());

		if (pulled == null) {
			player.method_7353(class_2561.method_43469("chat.simple_storage_remastered.pick_block.not_in_storage", pick.method_7964()), true);
			return;
		}

		class_1799 got = pulled.getActualStack();
		int slot = place.slot();
		class_1799 existing = inv.method_5438(slot);

		// The slot is checked again after the pull. If it is occupied, the items go back through
		// returnItems.
		if (!existing.method_7960()) {
			// Never overwrite an occupied slot: return the items instead.
			returnItems(player, te, got);
			return;
		}

		switch (place.kind()) {
			case SELECTED -> inv.method_5447(slot, got);
			case HOTBAR -> {
				inv.method_5447(slot, got);
				// The new selection is also sent to the player, so both sides agree on the
				// selected slot.
				inv.field_7545 = slot;
				player.field_13987.method_14364(new class_2735(slot));
			}
			case MAIN_SWAP -> {
				// Swap: the selected stack moves to the main slot, the pulled stack into the hand.
				inv.method_5447(slot, inv.method_5438(inv.field_7545));
				inv.method_5447(inv.field_7545, got);
			}
			default -> {
				returnItems(player, te, got);
				return;
			}
		}

		// The inventory is marked changed once, after whichever placement ran.
		inv.method_5431();
	}

	public static void toggleRestock(class_3222 player) {
		if (player.method_7325()) {
			return;
		}

		if (!Config.get().restockEnabled) {
			player.method_7353(class_2561.method_43471("chat.simple_storage_remastered.restock.disabled"), true);
			return;
		}

		class_1799 t = PlayerInvUtil.findItem(player, s -> s.method_7909() instanceof AdvWirelessTerminalItem, class_1799.field_8037, Function.identity());

		// No carrier: say so.
		if (t.method_7960()) {
			player.method_7353(class_2561.method_43471("chat.simple_storage_remastered.restock.no_terminal"), true);
			return;
		}

		// The toggle acts on the first advanced terminal found, bound or not.
		boolean on = !AdvWirelessTerminalItem.isRestockOn(t);
		AdvWirelessTerminalItem.setRestock(t, on);
		player.method_31548().method_5431();
		player.method_7353(class_2561.method_43471(on ? "chat.simple_storage_remastered.restock.on" : "chat.simple_storage_remastered.restock.off"), true);
	}

	public static void tickRestock(MinecraftServer server) {
		if (!Config.get().restockEnabled) {
			return;
		}

		int tick = server.method_3780();

		for (class_3222 p : server.method_3760().method_14571()) {
			// Players who are not on their staggered tick are skipped before any inventory work.
			if (!isRestockTick(tick, p.method_5628())) {
				continue;
			}

			class_1799 hand = p.method_6047();
			// hand is the live stack. restock later merges only if it is still the same object.
			int amount = restockAmount(hand.method_7909() instanceof class_1747, hand.method_7947(), hand.method_7914());

			if (amount <= 0) {
				continue;
			}

			restock(p, hand, amount);
		}
	}

	private static void restock(class_3222 player, class_1799 hand, int amount) {
		if (player.method_7325() || player.method_31549().field_7477 || !player.method_5805()) {
			return;
		}

		// Only advanced terminals with restock switched on count; any other carried terminal is
		// passed over.
		StorageTerminalBlockEntity te = findUsableTerminal(player, s -> s.method_7909() instanceof AdvWirelessTerminalItem && AdvWirelessTerminalItem.isRestockOn(s));

		if (te == null) {
			return;
		}

		// The template is built from the held stack with a count of 1, and at most amount items
		// are requested.
		StoredItemStack pulled = te.pullStack(new StoredItemStack(hand.method_46651(1), 1L), amount);

		if (pulled == null) {
			return;
		}

		class_1799 got = pulled.getActualStack();

		// Merge only into the very stack that was examined.
		if (player.method_6047() == hand && class_1799.method_31577(hand, got)) {
			// Example: with 10 held, a max of 64 and 54 pulled, all 54 merge. If the hand has
			// grown to 20, only 44 fit and 10 go back.
			int add = Math.min(got.method_7947(), hand.method_7914() - hand.method_7947());

			if (add > 0) {
				hand.method_7933(add);
				got.method_7934(add);
			}
		}

		// Anything not merged, because the hand changed or no longer matches, goes back to storage
		// or the inventory.
		if (!got.method_7960()) {
			returnItems(player, te, got);
		}

		player.method_31548().method_5431();
	}

	/**
	 * First carried candidate that resolves to a terminal this player can use
	 * right now — shared by pick-block and restock.
	 */
	private static StorageTerminalBlockEntity findUsableTerminal(class_1657 player, Predicate<class_1799> candidate) {
		// Candidates that fail the predicate map to null, so the search moves past them.
		FirstResolved<class_1799, StorageTerminalBlockEntity> first = new FirstResolved<>(s -> candidate.test(s)
				? BoundTerminal.resolve(player, s).getTerminal(player)
				: null);
		// The search's own return value is ignored; the terminal is read from the FirstResolved.
		PlayerInvUtil.findItem(player, first, class_1799.field_8037, Function.identity());
		return first.getResult();
	}

	/**
	 * Resolves each candidate once, stops the search at the first non-null
	 * result, and keeps the source of that resolution.
	 */
	public static final class FirstResolved<S, T> implements Predicate<S> {
		private final Function<S, T> resolver;
		private S source;
		private T result;

		public FirstResolved(Function<S, T> resolver) {
			this.resolver = resolver;
		}

		@Override
		public boolean test(S s) {
			if (result != null) {// after the first result, only its own source still matches
				return s == source;
			}

			// The resolver runs at most once per candidate, and never again after the first hit.
			T t = resolver.apply(s);
			if (t == null) {
				return false;
			}

			result = t;
			source = s;
			return true;
		}

		public T getResult() {
			return result;
		}

		public S getSource() {
			return source;
		}
	}

	// Puts items back into the terminal; whatever it refuses goes to the player's inventory.
	private static void returnItems(class_3222 player, StorageTerminalBlockEntity te, class_1799 stack) {
		if (stack.method_7960()) {
			return;
		}

		// Whatever pushStack cannot take comes back as rem and is handed to the player.
		class_1799 rem = te.pushStack(stack);

		if (!rem.method_7960()) {
			player.method_31548().method_7398(rem);
		}
	}
}
