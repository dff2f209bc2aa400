/*
 * Keeps a FluidNetwork filled with the fluid tanks near this connector and the tanks of other
 * connectors on the same cable network. Each connector acts on only one tick in five, staggered by
 * a phase taken from its position's hash. On those ticks it may rescan its own tanks with a flood
 * fill, rebuild its set of linked connectors, and then merge its tanks with theirs. The merged
 * list goes to the network only when it differs from the last one sent. Linked connectors read one
 * another's tanks map directly.
 */
package com.dalvovik.storage.block.entity;

import com.dalvovik.storage.Config;
import com.dalvovik.storage.Content;
import com.dalvovik.storage.StorageTags;
import com.dalvovik.storage.block.IInventoryCable;
import com.dalvovik.storage.fluid.FluidNetwork;
import com.dalvovik.storage.inventory.InventoryCableNetwork;
import com.dalvovik.storage.platform.PlatformBlockEntity;
import com.dalvovik.storage.util.InventoryConnectorConfigUtil;
import com.dalvovik.storage.util.TickerUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

/**
 * Scans through trims (and, unless limited to trims, through found tanks) for
 * fluid tanks and joins them, together with the tanks of linked connectors,
 * into this node's {@link FluidNetwork}.
 */
public class FluidConnectorBlockEntity extends PlatformBlockEntity implements TickerUtil.TickableServer {
    private final FluidNetwork network = new FluidNetwork();

    // discovered tanks; existing wrappers are reused across rescans
    private Map<class_2338, FluidNetwork.Tank> tanks = new LinkedHashMap<>();
    private final Set<FluidConnectorBlockEntity> linked = new HashSet<>();
    /**
     * The last list handed to setTanks, kept so an unchanged merge can skip that call.
     */
    private List<FluidNetwork.Tank> lastAll = List.of();

    /**
     * Starts true so the first active tick performs a scan.
     */
    private boolean rescanRequested = true;
    private boolean announced;
    /**
     * Starts at -1 so the first active tick rebuilds linked, unless the real generation is also
     * -1.
     */
    private long lastCableGeneration = -1;

    public FluidConnectorBlockEntity(class_2338 pos, class_2680 state) {
        super(Content.fluidConnectorBE.get(), pos, state);
    }

    public void requestRescan() {
        rescanRequested = true;
    }

    @Override
    public void updateServer() {
        long time = field_11863.method_8510();
        // Masking the sign bit keeps the phase in 0..19, e.g. a phase of 13 makes the block act
        // when time % 5 == 3 and force a rescan when time % 20 == 13.
        int phase = (field_11867.hashCode() & Integer.MAX_VALUE) % 20;
        if (time % 5 != phase % 5) {
            return;
        }

        if (!announced) {
            announced = true;
            // Done once, on the first active tick rather than at construction.
            InventoryCableNetwork.getNetwork(field_11863).markNodeInvalid(field_11867);
        }

        if (rescanRequested || time % 20 == phase) {
            rescanRequested = false;
            scanTanks();
        }

        long gen = InventoryCableNetwork.getNetwork(field_11863).getGeneration();
        if (gen != lastCableGeneration || time % 100 == phase) {
            lastCableGeneration = gen;
            linked.clear();
            for (class_2338 p : InventoryCableNetwork.getNetwork(field_11863).getNetworkNodes(field_11867)) {
                if (field_11863.method_8477(p) && field_11863.method_8321(p) instanceof FluidConnectorBlockEntity c && c != this) {
                    linked.add(c);
                }
            }
        } else {
            // Between full rebuilds, only entries for which method_11015 returns true are dropped.
            linked.removeIf(class_2586::method_11015);
        }

        // Own tanks go in first, so putIfAbsent keeps this connector's wrapper for a shared
        // position; among linked connectors the first one iterated wins, and HashSet order is
        // unspecified.
        Map<class_2338, FluidNetwork.Tank> all = new LinkedHashMap<>(tanks);
        for (FluidConnectorBlockEntity c : linked) {
            c.tanks.forEach(all::putIfAbsent);
        }
        List<FluidNetwork.Tank> l = new ArrayList<>(all.values());
        // Because scanTanks reuses existing wrappers, unchanged tanks stay the same objects
        // between ticks, which lets this comparison hold and avoids resetting the network.
        if (!l.equals(lastAll)) {
            lastAll = l;
            network.setTanks(l);
        }
    }

    private void scanTanks() {
        Map<class_2338, FluidNetwork.Tank> found = new LinkedHashMap<>();
        ArrayDeque<class_2338> toCheck = new ArrayDeque<>();
        Set<class_2338> checked = new HashSet<>();
        // Used as a stack, so the search goes depth-first from this block.
        toCheck.push(field_11867);
        checked.add(field_11867);
        int maxRange = Config.get().invConnectorScanRange;
        // Squared so it can be compared directly with the method_10262 result, e.g. a range of 8
        // gives 64, and positions at 64 or more are skipped.
        maxRange = maxRange * maxRange;
        boolean onlyTrims = Config.get().onlyTrims;

        while (!toCheck.isEmpty()) {
            class_2338 cp = toCheck.pop();
            for (class_2350 d : class_2350.values()) {
                class_2338 p = cp.method_10093(d);
                if (checked.contains(p) || p.method_10262(field_11867) >= maxRange) {
                    continue;
                }
                // Marked before the loaded check, so an unloaded position is not looked at again
                // in this scan.
                checked.add(p);
                if (!field_11863.method_8477(p)) {
                    continue;
                }
                class_2680 state = field_11863.method_8320(p);
                // Trim blocks only carry the search onward; a tank is added only if its block is
                // not a cable, passes canConnect, and has a tank on the side given by
                // d.method_10153().
                if (state.method_26164(StorageTags.TRIMS)) {
                    toCheck.push(p);
                } else if (!(state.method_26204() instanceof IInventoryCable) && InventoryConnectorConfigUtil.canConnect(state) && FluidNetwork.hasTankAt(field_11863, p, state, d.method_10153())) {
                    FluidNetwork.Tank t = tanks.get(p);
                    found.put(p, t != null ? t : FluidNetwork.tank((class_3218) field_11863, p, d.method_10153()));
                    // When limited to trims, a found tank ends that branch of the search.
                    if (!onlyTrims) {
                        toCheck.push(p);
                    }
                }
            }
        }
        // The map is replaced whole, so linked connectors reading it see either the old map or the
        // new one, never a half-built one.
        tanks = found;
    }

    public FluidNetwork getNetwork() {
        return network;
    }

    public int getTankCount() {
        return tanks.size();
    }

    @Override
    public void method_11012() {
        super.method_11012();
        // Clears both the local tanks and the network's list, so tanks from this connector no
        // longer show up through it.
        tanks = new LinkedHashMap<>();
        network.setTanks(List.of());
    }
}
