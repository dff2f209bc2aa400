/*
 * Keeps a connector's view of nearby storage up to date on a staggered server tick. A depth-first
 * walk from the connector goes through trims and, unless onlyTrims is set, through the inventories
 * it finds, keeping one reused NetworkInventory per position. Each update wraps those positions as
 * accesses, with block filters or frame labels applied. It then appends the own lists of
 * connectors on the same cable network and hands the result to one MultiInventoryAccess. Other
 * connectors read this connector's own list the same way, so each connector's merged handler
 * includes its neighbours' inventories.
 */
package com.dalvovik.storage.block.entity;

import com.dalvovik.storage.Config;
import com.dalvovik.storage.Content;
import com.dalvovik.storage.StorageTags;
import com.dalvovik.storage.block.IInventoryCable;
import com.dalvovik.storage.doctor.NetworkDoctor;
import com.dalvovik.storage.doctor.NetworkStats;
import com.dalvovik.storage.inventory.FrameLabels;
import com.dalvovik.storage.inventory.IInventoryAccess;
import com.dalvovik.storage.inventory.InventoryCableNetwork;
import com.dalvovik.storage.inventory.MultiInventoryAccess;
import com.dalvovik.storage.inventory.NetworkInventory;
import com.dalvovik.storage.inventory.PlatformFilteredInventoryAccess;
import com.dalvovik.storage.inventory.PlatformInventoryAccess;
import com.dalvovik.storage.platform.PlatformBlockEntity;
import com.dalvovik.storage.util.InventoryConnectorConfigUtil;
import com.dalvovik.storage.util.TickerUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

/**
 * Scans through trims (and, unless limited to trims, through found inventories) for inventories;
 * together with the inventories of the connectors linked by cables they are merged into the
 * network's inventory.
 */
public class InventoryConnectorBlockEntity extends PlatformBlockEntity implements TickerUtil.TickableServer, IInventoryConnector {
    /**
     * Given out by getMergedHandler. Its connected list is replaced only when the computed list
     * differs, and each replacement is counted as a rebuild.
     */
    private final MultiInventoryAccess network = new MultiInventoryAccess();
    /**
     * This connector's accesses from the last update. Linked connectors copy them into their own
     * merged lists, and each update swaps in a new list here.
     */
    private List<IInventoryAccess> own = List.of();

    // found inventories by position; the accesses are reused across rescans
    private Map<class_2338, NetworkInventory> inventories = new LinkedHashMap<>();
    /**
     * Other connectors on the same cable network, in discovery order. The set is rebuilt on a
     * generation change or every 100 ticks; otherwise removed connectors are pruned from it.
     */
    private final Set<InventoryConnectorBlockEntity> linked = new LinkedHashSet<>();

    /**
     * True at creation, so the first update that runs scans straight away.
     */
    private boolean rescanRequested = true;
    private boolean announced;
    private long lastCableGeneration = -1;

    public InventoryConnectorBlockEntity(class_2338 pos, class_2680 state) {
        super(Content.connectorBE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Registration with the doctor happens only when field_9236 is false.
        if (!field_11863.field_9236) NetworkDoctor.register(this);
    }

    public void requestRescan() {
        rescanRequested = true;
    }

    @Override
    public void updateServer() {
        long time = field_11863.method_8510();
        // The same per-position phase as the fluid connector spreads work across ticks.
        int phase = (field_11867.hashCode() & Integer.MAX_VALUE) % 20;
        if (time % 5 != phase % 5) {
            return;
        }

        if (!announced) {
            // Happens once, on the first update that passes the phase check.
            announced = true;
            InventoryCableNetwork.getNetwork(field_11863).markNodeInvalid(field_11867);
        }

        // The network's work is timed for the doctor.
        long t0 = NetworkDoctor.begin(getDoctorStats());
        // The finally keeps begin and end paired even if update throws.
        try {
            update(time, phase);
        } finally {
            NetworkDoctor.end(getDoctorStats(), time, t0);
        }
        NetworkDoctor.checkWarning(this, getDoctorStats(), time);
    }

    private void update(long time, int phase) {
        // A changed cable network may have taken nodes away from, or added them beside, the scan.
        long gen = InventoryCableNetwork.getNetwork(field_11863).getGeneration();
        // A rescan happens when requested, every 20 ticks on this connector's phase, or when the
        // cable generation differs from the one seen at the last relink.
        if (rescanRequested || time % 20 == phase || gen != lastCableGeneration) {
            rescanRequested = false;
            scanInventories();
            getDoctorStats().addRescan(time);
        }

        // lastCableGeneration is set only here, after the check above. A single generation change
        // therefore causes both a rescan and a relink in the same update.
        if (gen != lastCableGeneration || time % 100 == phase) {
            lastCableGeneration = gen;
            linked.clear();
            for (class_2338 p : InventoryCableNetwork.getNetwork(field_11863).getNetworkNodes(field_11867)) {
                // Only loaded positions are read, and this connector is left out of its own links.
                if (field_11863.method_8477(p) && field_11863.method_8321(p) instanceof InventoryConnectorBlockEntity c && c != this) {
                    linked.add(c);
                }
            }
        } else {
            // Between relinks, removed connectors are dropped so their emptied lists no longer
            // count.
            linked.removeIf(class_2586::method_11015);
        }

        // Each inventory is asked for its access again, so a block filter added or removed since
        // the scan takes effect. A block filter overrides the frame labels on its block; the other
        // inventories take their labels.
        List<IInventoryAccess> found = new ArrayList<>();
        // Positions whose access carries a block filter. FrameLabels is told about them after the
        // loop, and they get no labels.
        List<class_2338> overridden = new ArrayList<>();
        inventories.forEach((p, inv) -> {
            IInventoryAccess a = inv.getAccess(field_11863, p);
            if (a instanceof PlatformFilteredInventoryAccess) overridden.add(p);
            else a = FrameLabels.apply(field_11863, p, a);
            found.add(a);
        });
        FrameLabels.markOverridden(field_11863, overridden);
        own = found;
        // Own accesses come first, then each linked connector's in link order. A linked
        // connector's list may date from an earlier tick, because it updates on its own phase.
        List<IInventoryAccess> all = new ArrayList<>(own);
        for (InventoryConnectorBlockEntity c : linked) {
            all.addAll(c.own);
        }
        // The comparison uses list equals. Because accesses are fetched again each update, whether
        // a rebuild happens depends on the accesses' equality.
        if (!all.equals(network.getConnected())) {
            network.setConnected(all);
            getDoctorStats().addRebuild(time);
        }
    }

    private void scanInventories() {
        Map<class_2338, NetworkInventory> found = new LinkedHashMap<>();
        ArrayDeque<class_2338> toCheck = new ArrayDeque<>();
        Set<class_2338> checked = new HashSet<>();
        // toCheck works as a stack, so the walk is depth-first. checked holds every position
        // looked at, whether it was a trim, an inventory or neither, so no position is examined
        // twice.
        toCheck.push(field_11867);
        checked.add(field_11867);
        int maxRange = Config.get().invConnectorScanRange;
        // Compared against the squared distance. With a range of 16, positions at squared distance
        // 256 or more are skipped.
        maxRange = maxRange * maxRange;
        int maxCables = Config.get().invConnectorMaxCables;
        boolean onlyTrims = Config.get().onlyTrims;
        int visited = 0;

        // visited counts trims and inventories found, not positions checked. Once it reaches
        // invConnectorMaxCables the walk stops, and anything further is missed for this scan.
        while (!toCheck.isEmpty() && visited < maxCables) {
            class_2338 cp = toCheck.pop();
            for (class_2350 d : class_2350.values()) {
                class_2338 p = cp.method_10093(d);
                if (checked.contains(p) || p.method_10262(field_11867) >= maxRange) {
                    continue;
                }
                checked.add(p);
                // Unloaded positions stay in checked, so they are not retried within this scan.
                if (!field_11863.method_8477(p)) {
                    continue;
                }
                class_2680 state = field_11863.method_8320(p);
                if (state.method_26164(StorageTags.TRIMS)) {
                    toCheck.push(p);
                    visited++;
                } else if (!(state.method_26204() instanceof IInventoryCable) && InventoryConnectorConfigUtil.canConnect(state)
                        && !InventoryConnectorConfigUtil.isNotStorage(state)
                        && new PlatformInventoryAccess.BlockInventoryAccess(field_11863, p, d.method_10153()).exists()) {
                    // This branch takes blocks that are not cables, are allowed by the connector
                    // config, are not marked as non-storage, and expose an inventory on the side
                    // facing the block they were reached from.
                    NetworkInventory inv = inventories.get(p);
                    // A position already known keeps its NetworkInventory. Only new positions get
                    // one, loaded with the side they were reached from.
                    if (inv == null) {
                        inv = new NetworkInventory();
                        inv.onLoad(field_11863, p, d.method_10153(), this);
                    }
                    found.put(p, inv);
                    visited++;
                    if (!onlyTrims) {
                        // The walk continues through inventories, so touching inventories are all
                        // found without trims between them.
                        toCheck.push(p);
                    }
                }
            }
        }
        // Inventories that were not found again are dropped.
        inventories = found;
    }

    /** The inventories of the whole network merged: this connector's and those of the linked connectors. */
    @Override
    public IInventoryAccess getMergedHandler() {
        return network;
    }

    public MultiInventoryAccess getNetworkHandler() {
        return network;
    }

    @Override
    public Collection<IInventoryAccess> getConnectedInventories() {
        return own;
    }

    @Override
    public Collection<IInventoryConnector> getConnectedConnectors() {
        return new ArrayList<>(linked);
    }

    @Override
    public boolean hasConnectedInventories() {
        // Counts positions from the last scan, not entries in own, so it can run ahead of own
        // until the next update.
        return !inventories.isEmpty();
    }

    @Override
    public NetworkStats doctorStats() {
        return getDoctorStats();
    }

    public NetworkStats getDoctorStats() {
        return network.getDoctorStats();
    }

    public int getInventoryCount() {
        return inventories.size();
    }

    public int getSlotCount() {
        // Sums the slot counts of this connector's own accesses only; linked connectors are not
        // included.
        int n = 0;
        for (IInventoryAccess a : own) n += a.getSlotCount();
        return n;
    }

    @Override
    public void method_11012() {
        super.method_11012();
        // Cleared so linked connectors stop merging this block's inventories.
        inventories = new LinkedHashMap<>();
        own = List.of();
        // The merged handler is emptied as well, so anything still holding it sees no inventories.
        network.setConnected(List.of());
    }
}
