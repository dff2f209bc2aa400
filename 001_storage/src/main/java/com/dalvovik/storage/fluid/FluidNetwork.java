/*
 * Keeps a list of tank suppliers and, on each query, resolves them into one CombinedStorage
 * through the Fabric transfer API. Inserts, extracts and cursor moves each run in an outer
 * Transaction that commits only when the move is real and balanced. Amounts are in droplets, MB
 * per millibucket. variant and key convert between FluidKey and FluidVariant, and FluidRender uses
 * variant too. setTanks replaces the list wholesale, and a tank whose chunk is unloaded returns
 * null and is left out of that call's storage.
 */
package com.dalvovik.storage.fluid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiCache;
import net.fabricmc.fabric.api.transfer.v1.context.ContainerItemContext;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariantAttributes;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageUtil;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.storage.base.CombinedStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.class_1703;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

// The tanks of a storage network, combined into one fluid storage.
public class FluidNetwork {

    // Fabric droplets per millibucket.
    public static final long MB = 81;

    /**
     * Order is kept as set; CombinedStorage visits the tanks in this order when inserting and
     * extracting.
     */
    private final List<Supplier<Storage<FluidVariant>>> tanks = new ArrayList<>();

    /**
     * A one-off lookup with no block entity passed in; any non-null storage on that side counts as
     * a tank.
     */
    public static boolean hasTankAt(class_1937 level, class_2338 pos, class_2680 state, class_2350 side) {
        return FluidStorage.SIDED.find(level, pos, state, null, side) != null;
    }

    public static Tank tank(class_3218 level, class_2338 pos, class_2350 side) {
        // The cache is bound to level and pos; the side is kept on the Tank and passed to every
        // find.
        return new Tank(BlockApiCache.create(FluidStorage.SIDED, level, pos), side);
    }

    public static class_2561 name(FluidKey key) {
        return FluidVariantAttributes.getName(variant(key));
    }

    // A live handle to one neighbouring tank.
    public static final class Tank implements Supplier<Storage<FluidVariant>> {
        private final BlockApiCache<Storage<FluidVariant>, class_2350> cache;
        private final class_2350 side;

        private Tank(BlockApiCache<Storage<FluidVariant>, class_2350> cache, class_2350 side) {
            this.cache = cache;
            this.side = side;
        }

        public class_2338 pos() {
            return cache.getPos();
        }

        // null while the tank's chunk is not loaded.
        @Override
        public Storage<FluidVariant> get() {
            class_2338 p = cache.getPos();
            // Chunk coordinates are block x and z shifted right by 4, e.g. x 37 gives chunk 2 and
            // x -1 gives chunk -1.
            if (!cache.getWorld().method_14178().method_12123(p.method_10263() >> 4, p.method_10260() >> 4)) {
                return null;
            }
            return cache.find(side);
        }
    }

    public void setTanks(Collection<? extends Supplier<Storage<FluidVariant>>> t) {
        // Clearing first means calling it again with the same tanks does not double them;
        // duplicates within t itself are kept.
        tanks.clear();
        tanks.addAll(t);
    }

    public int tankCount() {
        return tanks.size();
    }

    public List<class_2338> tankPositions() {
        // Only Tank entries have a position, so other suppliers are skipped and the list can be
        // shorter than tankCount.
        List<class_2338> l = new ArrayList<>(tanks.size());
        for (Supplier<Storage<FluidVariant>> t : tanks) {
            if (t instanceof Tank k) {
                l.add(k.pos());
            }
        }
        return l;
    }

    // Resolved fresh every call so an unloaded tank simply isn't there.
    public Storage<FluidVariant> storage() {
        List<Storage<FluidVariant>> l = new ArrayList<>(tanks.size());
        for (Supplier<Storage<FluidVariant>> t : tanks) {
            Storage<FluidVariant> s = t.get();
            if (s != null) l.add(s);
        }
        return new CombinedStorage<>(l);
    }

    public Map<FluidKey, Long> contents() {
        Map<FluidKey, Long> m = new LinkedHashMap<>();
        // The same fluid in two tanks merges into one entry, e.g. 81000 + 40500 droplets gives
        // 121500; LinkedHashMap keeps first-seen order.
        for (StorageView<FluidVariant> v : storage()) {
            if (!v.isResourceBlank() && v.getAmount() > 0) {
                m.merge(key(v.getResource()), v.getAmount(), Long::sum);
            }
        }
        return m;
    }

    // Insert droplets into the network; returns the amount accepted.
    public long insert(FluidKey key, long amount, boolean simulate) {
        // Zero or negative amounts and the empty fluid return 0 before any transaction opens.
        if (amount <= 0 || key.isEmpty()) return 0;
        try (Transaction tx = Transaction.openOuter()) {
            long n = storage().insert(variant(key), amount, tx);
            // With simulate the transaction closes uncommitted at the end of try, rolling back, so
            // the result is what would have gone in.
            if (!simulate) tx.commit();
            return n;
        }
    }

    // Extract droplets from the network; returns the amount taken.
    public long extract(FluidKey key, long amount, boolean simulate) {
        if (amount <= 0 || key.isEmpty()) return 0;
        try (Transaction tx = Transaction.openOuter()) {
            long n = storage().extract(variant(key), amount, tx);
            if (!simulate) tx.commit();
            return n;
        }
    }

    // Fill the container on the player's cursor with the given fluid from the network.
    public boolean fillCursor(class_3222 player, class_1703 menu, FluidKey key) {
        Storage<FluidVariant> item = ContainerItemContext.ofPlayerCursor(player, menu).find(FluidStorage.ITEM);
        if (item == null || key.isEmpty()) return false;
        FluidVariant v = variant(key);
        Storage<FluidVariant> net = storage();
        // Size the pull by what the container actually accepts, then take exactly that from the network.
        try (Transaction tx = Transaction.openOuter()) {
            // Example: the network holds 100000 droplets and an empty bucket accepts 81000, so
            // 81000 is inserted and then extracted. If the network gives back less, nothing
            // commits and the cursor insert is rolled back too.
            long available = StorageUtil.simulateExtract(net, v, Long.MAX_VALUE, tx);
            long accepted = item.insert(v, available, tx);
            if (accepted <= 0 || net.extract(v, accepted, tx) != accepted) {
                return false;
            }
            tx.commit();
            return true;
        }
    }

    // Empty the container on the player's cursor into the network, one fluid at a time until one fits.
    public boolean emptyCursor(class_3222 player, class_1703 menu) {
        Storage<FluidVariant> item = ContainerItemContext.ofPlayerCursor(player, menu).find(FluidStorage.ITEM);
        if (item == null) return false;
        Storage<FluidVariant> net = storage();
        // Each fluid gets its own transaction, so a failed attempt is rolled back before the next
        // one is tried.
        for (StorageView<FluidVariant> view : item.nonEmptyViews()) {
            FluidVariant v = view.getResource();
            try (Transaction tx = Transaction.openOuter()) {
                // Drain only what the network has room for, and commit only if all of it went in.
                long room = StorageUtil.simulateInsert(net, v, view.getAmount(), tx);
                // When room is 0 nothing is drained, and the loop goes on to the next fluid.
                long drained = item.extract(v, room, tx);
                if (drained > 0 && net.insert(v, drained, tx) == drained) {
                    tx.commit();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Package-private, shared with FluidRender.
     */
    static FluidVariant variant(FluidKey key) {
        return FluidVariant.of(key.fluid(), key.components());
    }

    static FluidKey key(FluidVariant v) {
        return new FluidKey(v.getFluid(), v.getComponents());
    }
}
