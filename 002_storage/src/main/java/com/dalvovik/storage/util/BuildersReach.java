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
 * Server-side logic for Builder's Reach: picking a targeted block's item out of a bound
 * terminal into the player's inventory, and refilling a thinning held block stack from
 * storage (restock).
 *
 * <p>Everything the client sends — the block position, the clicked face and the offset
 * inside it — is checked server-side before use.
 */
public class BuildersReach {
    /** Minimum server ticks between picks per player. */
    public static final int PICK_COOLDOWN_TICKS = 5;

    /** Ticks between restock scans (2 a second per player). */
    public static final int RESTOCK_INTERVAL = 10;
    /** Only refill hand stacks smaller than this. */
    public static final int RESTOCK_BELOW = 16;

    public static final int HOTBAR_SIZE = 9;
    public static final int INVENTORY_SIZE = 36;

    /**
     * Keyed by player in a WeakHashMap, so entries for players no longer referenced can disappear
     * without explicit removal.
     */
    private static final Cooldown<class_3222> pickCooldown = new Cooldown<>(PICK_COOLDOWN_TICKS);

    /**
     * Where a picked block lands in the player's inventory.
     *
     * @param kind {@link PlacementKind}
     * @param slot the destination slot, ignored when {@code kind} is {@code FULL}
     */
    public record Placement(PlacementKind kind, int slot) {
        /**
         * Slot -1 is never used as an index, because a FULL placement is rejected before its slot
         * is read.
         */
        public static final Placement FULL = new Placement(PlacementKind.FULL, -1);
    }

    /**
     * How a picked block fills the inventory.
     */
    public enum PlacementKind {
        /** The selected slot is empty: put the picked block there. */
        SELECTED,
        /** Another hotbar slot is empty: pick into it and select it. The client slot must be sent. */
        HOTBAR,
        /** No hotbar slot is free: the selected stack moves to a free main-inventory slot. */
        MAIN_SWAP,
        /** Every slot is occupied. */
        FULL
    }

    /**
     * Chooses where a picked block lands: the selected slot first, then any free hotbar slot,
     * then a free main-inventory slot. Pure so it is testable without the game.
     */
    public static Placement choosePlacement(int selected, IntPredicate isEmpty) {
        // An out-of-range selected index skips straight to the hotbar scan instead of testing an
        // invalid slot.
        if (selected >= 0 && selected < HOTBAR_SIZE && isEmpty.test(selected)) {
            return new Placement(PlacementKind.SELECTED, selected);
        }
        // The scan starts at 0, so the leftmost free hotbar slot wins.
        for (int i = 0; i < HOTBAR_SIZE; i++) {
            if (isEmpty.test(i)) return new Placement(PlacementKind.HOTBAR, i);
        }
        // The main inventory is slots 9 to 35. For example, with a full hotbar and slot 12 empty,
        // this returns MAIN_SWAP at 12.
        for (int i = HOTBAR_SIZE; i < INVENTORY_SIZE; i++) {
            if (isEmpty.test(i)) return new Placement(PlacementKind.MAIN_SWAP, i);
        }
        return Placement.FULL;
    }

    /**
     * Items to pull back into a thinning hand stack; 0 means leave it alone.
     *
     * @param maxStackSize the hand item's per-stack limit
     */
    public static int restockAmount(boolean isBlockItem, int count, int maxStackSize) {
        // For example, 5 blocks with a limit of 64 gives 59. An empty hand (count 0) and stacks of
        // 16 or more give 0, and max keeps a count above the limit from going negative.
        return isBlockItem && count > 0 && count < RESTOCK_BELOW ? Math.max(0, maxStackSize - count) : 0;
    }

    /** Players due for a scan on this tick; the per-player phase spreads the work. */
    public static boolean isRestockTick(int tick, int playerId) {
        // floorMod keeps the result non-negative even when tick + playerId is negative. For
        // example, with an interval of 10, player 3 is due at ticks 7, 17 and 27.
        return Math.floorMod(tick + playerId, RESTOCK_INTERVAL) == 0;
    }

    /** A simple per-key cooldown used to rate-limit keybind packets. */
    public static class Cooldown<K> {
        private final Map<K, Integer> last = new WeakHashMap<>();
        private final int ticks;

        public Cooldown(int ticks) {
            this.ticks = ticks;
        }

        /**
         * A use is refused only while now lies in [l, l + ticks). A tick that went backwards (now
         * < l) is allowed and restarts the window. For example, after a use at 100 with 5 ticks,
         * uses are refused up to 104 and allowed again at 105.
         */
        public boolean tryUse(K key, int now) {
            Integer l = last.get(key);
            if (l != null && now >= l && now - l < ticks) return false;
            last.put(key, now);
            return true;
        }
    }

    /**
     * Builds the hit result for a pick from the client-supplied face and offset. A missing
     * or implausible offset falls back to the block centre, facing the player.
     */
    public static class_3965 validatedHit(class_3222 player, class_2338 pos, class_2350 face, class_243 offset) {
        // All three offset components must pass before any of them is used, and they are added to
        // the block's corner position.
        if (face != null && offset != null
                && isPlausibleOffset(offset.field_1352) && isPlausibleOffset(offset.field_1351)
                && isPlausibleOffset(offset.field_1350))
            return new class_3965(new class_243(
                    pos.method_10263() + offset.field_1352,
                    pos.method_10264() + offset.field_1351,
                    pos.method_10260() + offset.field_1350), face, pos, false);
        // In the fallback, the hit point is the block centre and its side comes from the vector
        // running from the centre toward the player.
        class_243 centre = class_243.method_24953(pos);
        class_2350 toPlayer = class_2350.method_10142(
                player.method_23317() - centre.field_1352,
                player.method_23320() - centre.field_1351,
                player.method_23321() - centre.field_1350);
        return new class_3965(centre, toPlayer, pos, false);
    }

    /** A hit offset must lie on the targeted block or within about one block of it. */
    private static boolean isPlausibleOffset(double v) {
        // This allows one block of slack on each side of the block's 0 to 1 span, from -1.0 to 2.0
        // inclusive.
        return v >= -1.0 && v <= 2.0;
    }

    public static void pickFromStorage(class_3222 player, class_2338 pos) {
        pickFromStorage(player, pos, null, null);
    }

    /**
     * The cooldown is consumed before the position and block checks, so a pick rejected by them
     * still starts the cooldown.
     */
    public static void pickFromStorage(class_3222 player, class_2338 pos, class_2350 face, class_243 offset) {
        if (!Config.get().buildersReachEnabled) return;
        if (player.method_7325() || player.method_31549().field_7477) return;
        if (!player.method_5805()) return;
        if (!pickCooldown.tryUse(player, player.field_13995.method_3780())) return;
        class_3218 level = player.method_51469();

        if (!player.method_56093(pos, 1.0)) return;
        if (!level.method_8477(pos)) return;
        class_2680 state = level.method_8320(pos);
        if (state.method_26215()) return;
        class_1799 clone;
        try {
            clone = Platform.getCloneItemStack(level, validatedHit(player, pos, face, offset), pos, player);
        } catch (RuntimeException e) {
            // some blocks throw while producing their pick item
            StorageMod.LOGGER.warn("Builder's Reach: {} failed to give its pick item", state.method_26204(), e);
            return;
        }
        if (clone == null || clone.method_7960()) return;
        // Only the clone's method_7909() result carries into the requested stack.
        class_1799 pick = new class_1799(clone.method_7909());
        if (pick.method_7960()) return;
        class_1661 inv = player.method_31548();
        if (inv.method_7395(pick) != -1) return;

        // remember whether the player carries a bound wireless terminal at all, to explain a failure
        boolean[] carries = new boolean[1];
        // carries is set when any tested item matches, even if its terminal fails to resolve. The
        // one-element array lets the lambda write to it.
        StorageTerminalBlockEntity te = findUsableTerminal(player, s -> {
            boolean c = s.method_7909() instanceof WirelessTerminal && s.method_57826(Content.boundPosComponent.get());
            carries[0] |= c;
            return c;
        });
        // The message is shown only when a bound wireless terminal was carried. Otherwise the pick
        // fails silently.
        if (te == null) {
            if (carries[0])
                player.method_7353(class_2561.method_43471("chat.obscuras_storage.pick_block.no_terminal"), true);
            return;
        }

        // Placement is decided before anything is pulled, so a full inventory costs nothing from
        // storage.
        Placement place = choosePlacement(inv.field_7545,
                i -> inv.method_5438(i).method_7960());
        if (place.kind() == PlacementKind.FULL) {
            player.method_7353(class_2561.method_43471("chat.obscuras_storage.pick_block.inventory_full"), true);
            return;
        }
        // This asks for up to one stack's worth of the item.
        StoredItemStack pulled = te.pullStack(new StoredItemStack(pick, 1), pick.method_7914());
        if (pulled == null) {
            player.method_7353(class_2561.method_43469("chat.obscuras_storage.pick_block.not_in_storage", pick.method_7964()), true);
            return;
        }
        class_1799 got = pulled.getActualStack();

        // the chosen slot must still be empty; otherwise return the stack rather than displace anything
        int slot = place.slot();
        if (!inv.method_5438(slot).method_7960()) {
            returnItems(player, te, got);
            return;
        }
        switch (place.kind()) {
            case SELECTED -> inv.method_5447(slot, got);
            case HOTBAR -> {
                inv.method_5447(slot, got);
                inv.field_7545 = slot;
                // The selected slot changed on the server, so the client is sent the new slot, as
                // the HOTBAR kind requires.
                player.field_13987.method_14364(new class_2735(slot));
            }
            case MAIN_SWAP -> {
                // Order matters here: the held stack is copied to the free main slot before the
                // selected slot is overwritten. Reversing the two steps would lose the held stack.
                inv.method_5447(slot, inv.method_5438(inv.field_7545));
                inv.method_5447(inv.field_7545, got);
            }
            default -> { // FULL was rejected above; return it
                returnItems(player, te, got);
                return;
            }
        }
        inv.method_5431();
    }

    /**
     * Toggles restocking on the first advanced wireless terminal the player carries.
     */
    public static void toggleRestock(class_3222 player) {
        if (player.method_7325()) return;
        if (!Config.get().restockEnabled) {
            player.method_7353(class_2561.method_43471("chat.obscuras_storage.restock.disabled"), true);
            return;
        }
        // Only the first advanced terminal found is toggled, even when several are carried.
        class_1799 t = PlayerInvUtil.findItem(player,
                s -> s.method_7909() instanceof AdvWirelessTerminalItem,
                class_1799.field_8037, Function.identity());
        if (t.method_7960()) {
            player.method_7353(class_2561.method_43471("chat.obscuras_storage.restock.no_terminal"), true);
            return;
        }
        boolean on = !AdvWirelessTerminalItem.isRestockOn(t);
        AdvWirelessTerminalItem.setRestock(t, on);
        player.method_31548().method_5431();
        player.method_7353(class_2561.method_43471(on
                ? "chat.obscuras_storage.restock.on" : "chat.obscuras_storage.restock.off"), true);
    }

    /** Refills thinning held block stacks from storage for players with restock turned on. */
    public static void tickRestock(MinecraftServer server) {
        if (!Config.get().restockEnabled) return;
        int tick = server.method_3780();
        for (class_3222 p : server.method_3760().method_14571()) {
            // Each player is examined only once per RESTOCK_INTERVAL ticks, at their own phase.
            if (!isRestockTick(tick, p.method_5628())) continue;
            class_1799 hand = p.method_6047();
            int amount = restockAmount(hand.method_7909() instanceof class_1747,
                    hand.method_7947(), hand.method_7914());
            if (amount <= 0) continue;
            restock(p, hand, amount);
        }
    }

    private static void restock(class_3222 player, class_1799 hand, int amount) {
        // These are the same player checks as for a pick, but there is no cooldown here; the tick
        // phase limits the rate instead.
        if (player.method_7325() || player.method_31549().field_7477) return;
        if (!player.method_5805()) return;
        StorageTerminalBlockEntity te = findUsableTerminal(player, s -> s.method_7909() instanceof AdvWirelessTerminalItem
                && AdvWirelessTerminalItem.isRestockOn(s));
        if (te == null) return;
        // The request is built from the held stack with a count of 1, and amount caps how many
        // items come back.
        StoredItemStack pulled = te.pullStack(new StoredItemStack(hand.method_46651(1), 1), amount);
        if (pulled == null) return;
        class_1799 got = pulled.getActualStack();
        // only merge into the hand if it is still the same stack and item; the rest goes back
        if (player.method_6047() == hand && class_1799.method_31577(hand, got)) {
            // The amount is clamped to the room left in the hand. For example, a hand of 10 with a
            // limit of 64 and 54 pulled adds 54.
            int add = Math.min(got.method_7947(), hand.method_7914() - hand.method_7947());
            if (add > 0) {
                hand.method_7933(add);
                got.method_7934(add);
            }
        }
        // Whatever was not merged, which is everything when the hand changed, goes back to
        // storage.
        if (!got.method_7960()) returnItems(player, te, got);
        player.method_31548().method_5431();
    }

    /**
     * Searches the player's items and resolves each candidate through
     * {@link BoundTerminal#resolve}, returning the first usable terminal.
     *
     * @param candidate which items may be resolved
     */
    private static StorageTerminalBlockEntity findUsableTerminal(class_1657 player, Predicate<class_1799> candidate) {
        // candidate is tested first, so items that do not match are never resolved.
        FirstResolved<class_1799, StorageTerminalBlockEntity> first = new FirstResolved<>(s ->
                candidate.test(s) ? BoundTerminal.resolve(player, s).getTerminal(player) : null);
        // Only the predicate's side effect is wanted here; the return value of findItem is
        // ignored.
        PlayerInvUtil.findItem(player, first, class_1799.field_8037, Function.identity());
        return first.getResult();
    }

    /**
     * Resolves each tested item with {@link #resolver} and keeps the first non-null result,
     * turning {@code PlayerInvUtil.findItem} into a first-match search. {@link #getSource getSource}
     * returns the item whose resolution matched.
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
            if (result != null) {
                // once resolved, only the matched item keeps testing true
                return s == source;
            }
            // Items are resolved until one succeeds. After that, items are compared by identity
            // without being resolved.
            T t = resolver.apply(s);
            if (t == null) return false;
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

    /** Hands a stack back to the terminal, giving the remainder to the player's inventory. */
    private static void returnItems(class_3222 player, StorageTerminalBlockEntity te, class_1799 stack) {
        if (stack.method_7960()) return;
        // Whatever the terminal does not accept is offered to the player's inventory.
        class_1799 rem = te.pushStack(stack);
        if (!rem.method_7960()) {
            player.method_31548().method_7398(rem);
        }
    }

}
