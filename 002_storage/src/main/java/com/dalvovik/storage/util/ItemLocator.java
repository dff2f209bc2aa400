package com.dalvovik.storage.util;

import com.dalvovik.storage.Config;
import com.dalvovik.storage.block.AbstractStorageTerminalBlock;
import com.dalvovik.storage.block.entity.InventoryConnectorBlockEntity;
import com.dalvovik.storage.block.entity.StorageTerminalBlockEntity;
import com.dalvovik.storage.inventory.FrameLabel;
import com.dalvovik.storage.inventory.IInventoryAccess;
import com.dalvovik.storage.inventory.IProxy;
import com.dalvovik.storage.inventory.MultiInventoryAccess;
import com.dalvovik.storage.inventory.NetworkInventory;
import com.dalvovik.storage.inventory.PlatformFilteredInventoryAccess;
import com.dalvovik.storage.inventory.PlatformInventoryAccess;
import com.dalvovik.storage.inventory.StoredItemStack;
import com.dalvovik.storage.menu.StorageTerminalMenu;
import com.dalvovik.storage.network.LocateResultPacket;
import com.dalvovik.storage.network.NetworkHandler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;

/**
 * Server side of the item locator: finds which block inventories of a storage
 * network hold a given item ({@link #locate}) or anything at all ({@link #locateAll}),
 * and replies with their positions, nearest-first and capped, together with counts
 * of what was cut, what lies in other dimensions and what could not be located.
 * All requests share a per-player cooldown.
 */
public class ItemLocator {
    /** Positions sent for a single-item locate. */
    public static final int MAX_POSITIONS = 64;
    /** Positions sent for a terminal-wide locate. */
    public static final int MAX_ALL_POSITIONS = 256;
    /** Minimum ticks between requests per player. */
    public static final int COOLDOWN_TICKS = 20;

    /** Last request tick per player, for the shared cooldown. */
    private static final Map<class_3222, Integer> lastRequest = new WeakHashMap<>();

    /**
     * A located inventory.
     * @param dimension the registry key of the level the inventory is in
     */
    public record Location(class_2338 pos, class_5321<class_1937> dimension) {}

    /**
     * What a search found.
     *
     * @param located each located inventory once that holds the item, or that holds an
     *                inventory at all when no item was given
     * @param unknown reachable matching inventories that could not be located: counted so
     *                the client never claims "item not found" while it exists somewhere
     */
    public record SearchResult(List<Location> located, int unknown) {}

    /**
     * A {@link #select split}.
     *
     * @param positions      the positions in the viewer's dimension, nearest-first,
     *                       capped at the caller's limit
     * @param inDimension    how many were in the viewer's dimension, however few fit
     * @param otherDimensions how many more are held in the other dimensions
     */
    public record Selection(List<class_2338> positions, int inDimension,
                            int otherDimensions) {}

    public static boolean isEnabled() {
        return Config.get().itemLocatorEnabled;
    }

    /**
     * Handle a locate request for {@code clicked}: rate-limit, search the open
     * terminal's network and reply.
     */
    public static void locate(class_3222 player, StorageTerminalMenu menu, StoredItemStack clicked) {
        // A null clicked stack is ignored.
        if(!isEnabled() || clicked == null) return;
        // Only the menu the player has open right now is served.
        if(player.field_7512 != menu) return;
        StorageTerminalBlockEntity te = menu.getTerminal();
        // A removed terminal gets no reply.
        if(te == null || te.method_11015()) return;
        // Only a server level can be searched.
        if(!(te.method_10997() instanceof class_3218 level)) return;
        if(!menu.method_7597(player)) return;
        // The cooldown is taken last, so a request rejected by the checks above does not start it.
        if(!tryStartRequest(player)) return;

        IInventoryAccess access = getTerminalAccess(te, level);
        // A one-item key built from the clicked stack. collect tests whether each leaf holds any
        // of it.
        StoredItemStack key = new StoredItemStack(clicked.getStack(), 1L);
        SearchResult res = collect(access, key, level, ItemLocator::locateBlock);
        Selection sel = select(res.located(), player.method_37908().method_27983(),
                player.method_24515(), MAX_POSITIONS);
        // The reply carries a one-item copy of the clicked stack.
        NetworkHandler.sendLocateResult(player,
                new LocateResultPacket(clicked.getStack().method_46651(1), sel.positions(),
                        sel.inDimension(), sel.otherDimensions(), res.unknown()));
    }

    /** Per-player cooldown shared by all locate requests; starts the clock on success. */
    public static boolean tryStartRequest(class_3222 player) {
        // Ticks come from the server's tick counter.
        int now = player.field_13995.method_3780();
        Integer last = lastRequest.get(player);
        // With last = 100, a request at tick 110 is refused and one at tick 120 is allowed. If the
        // counter is behind the stored tick, the request is allowed, so the player is never locked
        // out.
        if(last != null && now - last < COOLDOWN_TICKS && now >= last) return false;
        lastRequest.put(player, now);
        return true;
    }

    /**
     * Handle a terminal-level locate: report every inventory of the open terminal's
     * network, whatever it holds. Same cooldown as the click locate.
     */
    public static void locateAll(class_3222 player, StorageTerminalMenu menu) {
        if(!isEnabled() || player.field_7512 != menu) return;
        StorageTerminalBlockEntity te = menu.getTerminal();
        if(te == null || !menu.method_7597(player)) return;
        if(!tryStartRequest(player)) return;
        // The cooldown is already taken here, so this calls the overload that does not check it.
        locateAll(player, te);
    }

    /** Terminal-level locate for an already-resolved terminal. */
    public static void locateAll(class_3222 player, StorageTerminalBlockEntity te) {
        // This overload does not check the cooldown; its callers must.
        if(te.method_11015()) return;
        if(!(te.method_10997() instanceof class_3218 level)) return;
        SearchResult res = searchAll(te, level);
        replyAll(player, res);
    }

    /** Terminal-level locate for an inventory connector's network. */
    public static void locateAll(class_3222 player, InventoryConnectorBlockEntity connector) {
        // The connector's merged handler is searched directly; no server level is needed.
        if(connector.method_11015() || connector.method_10997() == null) return;
        SearchResult res = searchAll(connector);
        replyAll(player, res);
    }

    public static SearchResult searchAll(StorageTerminalBlockEntity te, class_3218 level) {
        // A null key means every inventory counts, whatever it holds.
        return collect(getTerminalAccess(te, level), null, level, ItemLocator::locateBlock);
    }

    public static SearchResult searchAll(InventoryConnectorBlockEntity connector) {
        return collect(connector.getMergedHandler(), null,
                connector.method_10997(), ItemLocator::locateBlock);
    }

    private static void replyAll(class_3222 player, SearchResult res) {
        Selection sel = select(res.located(), player.method_37908().method_27983(),
                player.method_24515(), MAX_ALL_POSITIONS);
        // An empty stack marks the reply as terminal-wide rather than for one item.
        NetworkHandler.sendLocateResult(player, new LocateResultPacket(
                class_1799.field_8037, sel.positions(), sel.inDimension(),
                sel.otherDimensions(), res.unknown()));
    }

    /**
     * The terminal's network as an inventory handler: an isolated
     * {@link NetworkInventory} loaded from the block the terminal faces.
     */
    private static IInventoryAccess getTerminalAccess(StorageTerminalBlockEntity te,
                                                      class_3218 level) {
        // The terminal reads the block it faces, north when the state has no FACING. TERMINAL_POS
        // UP or DOWN overrides that with the block above or below.
        class_2680 st = te.method_11010();
        class_2350 d = class_2350.field_11043;
        if(st.method_28498(AbstractStorageTerminalBlock.FACING))
            d = st.method_11654(AbstractStorageTerminalBlock.FACING);
        if(st.method_28498(AbstractStorageTerminalBlock.TERMINAL_POS)) {
            AbstractStorageTerminalBlock.TerminalPos p = st.method_11654(AbstractStorageTerminalBlock.TERMINAL_POS);
            if(p == AbstractStorageTerminalBlock.TerminalPos.UP) d = class_2350.field_11036;
            if(p == AbstractStorageTerminalBlock.TerminalPos.DOWN) d = class_2350.field_11033;
        }
        class_2338 pos = te.method_11016();
        // A new network inventory per request, loaded from the faced neighbour. The side passed is
        // the one facing back toward the terminal.
        NetworkInventory inv = new NetworkInventory();
        inv.onLoad(level, pos.method_10093(d), d.method_10153(), te);
        return inv.getAccess(level, pos.method_10093(d));
    }

    /**
     * Walk outward from {@code top} through multi-inventories, collecting every
     * located inventory that holds {@code key}, or that holds an inventory at all
     * ({@code key == null}). The change trackers of {@code top} and of each
     * multi-inventory are refreshed before they are read.
     */
    public static SearchResult collect(IInventoryAccess top, StoredItemStack key,
                                       class_1937 level,
                                       Function<IInventoryAccess, Location> locator) {
        // Handlers are compared by identity, so distinct but equal handlers are each visited, and
        // cycles among multi-inventories end.
        Set<IInventoryAccess> visited = Collections.newSetFromMap(new IdentityHashMap<>());
        // The same block reached through several leaves is counted once; discovery order is kept.
        Set<Location> located = new LinkedHashSet<>();
        int unknown = 0;

        ArrayDeque<IInventoryAccess> queue = new ArrayDeque<>();
        // A null top gives an empty result.
        if(top != null) queue.add(top);
        while(!queue.isEmpty()) {
            IInventoryAccess a = queue.poll();
            if(!visited.add(a)) continue;

            // Only the top and multi-inventories are refreshed; plain leaves are read as they are.
            // A null level skips refreshing altogether.
            if(level != null && (a == top || (a instanceof MultiInventoryAccess))) {
                a.tracker().getChangeTracker(level);
            }

            if(a instanceof MultiInventoryAccess m) {
                // A multi-inventory is never counted itself; only what it connects is.
                queue.addAll(m.getConnected());
            } else if(key == null ? holdsInventory(a) : a.tracker().countItems(key) > 0) {
                // a leaf rooted in another multi-inventory is walked through that root instead
                IInventoryAccess root = a.getRootHandler(
                        Collections.newSetFromMap(new IdentityHashMap<>()));
                // Many leaves may queue the same root; the visited set walks it once.
                if(root != a && root instanceof MultiInventoryAccess) {
                    queue.add(root);
                    continue;
                }
                Location l = locator.apply(a);
                // null means reachable and matching but unpointable -- counted,
                // never dropped, so "available" can't masquerade as "missing"
                if(l == null) unknown++;
                else located.add(l);
            }
        }
        // The located entries are copied into a list in discovery order.
        return new SearchResult(new ArrayList<>(located), unknown);
    }

    /**
     * Whether a leaf counts when any content will do: a block inventory only while
     * its block still exists, any other kind always.
     */
    private static boolean holdsInventory(IInventoryAccess a) {
        return !(a instanceof PlatformInventoryAccess.BlockInventoryAccess b) || b.exists();
    }

    /**
     * Split {@code located} into the viewer's {@code dimension} and the rest: the
     * positions in {@code dimension} are returned nearest to {@code origin} first and
     * capped at {@code cap}; the counts measure the whole set, so a "+ N more" hint
     * stays honest about what was cut.
     */
    public static Selection select(Collection<Location> located,
                                   class_5321<class_1937> dimension,
                                   class_2338 origin, int cap) {
        LocateSelection.Result r = LocateSelection.select(located, Location::pos,
                Location::dimension, dimension, origin, cap);
        return new Selection(r.positions(), r.inDimension(), r.otherDimensions());
    }

    /**
     * Locate a leaf through its root handler, falling back to the leaf itself.
     * Null when no block can be found -- the caller counts that as unknown.
     */
    public static Location locateBlock(IInventoryAccess a) {
        // A new set per call guards the root lookup against proxy cycles.
        Set<IProxy> visited = Collections.newSetFromMap(new IdentityHashMap<>());
        return locateBlock(a, a.getRootHandler(visited));
    }

    /**
     * @param a    the visited inventory as traversed -- unwrapped through labels and
     *             filters when its root is not a block
     * @param root {@code a}'s common root
     *
     * Null when no block at all can be found.
     */
    public static Location locateBlock(IInventoryAccess a, IInventoryAccess root) {
        // The root's own block is preferred over anything found by unwrapping.
        Location l = blockLocation(root);
        if(l != null) return l;
        // unwrap labels and filters, at most 8 levels deep, until a block inventory is found
        for(int i = 0; i < 8 && a != null; i++) {
            // The first block inventory found ends the walk, even if it has no position or level.
            if(a instanceof PlatformInventoryAccess.BlockInventoryAccess) return blockLocation(a);
            // Labels are unwrapped before filters; any other kind ends the walk with null.
            if(a instanceof FrameLabel.Labelled lab) a = lab.getLabelledInventory();
            else a = a instanceof PlatformFilteredInventoryAccess f
                    ? f.getActualInventory() : null;
        }
        return null;
    }

    private static Location blockLocation(IInventoryAccess a) {
        if(a instanceof PlatformInventoryAccess.BlockInventoryAccess b) {
            class_2338 p = b.getPos();
            class_1937 l = b.getLevel();
            // An immutable copy of the position, so the location stays fixed when it is used as a
            // set key.
            if(p != null && l != null) return new Location(p.method_10062(), l.method_27983());
        }
        return null;
    }

}
