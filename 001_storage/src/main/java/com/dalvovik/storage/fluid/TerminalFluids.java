package com.dalvovik.storage.fluid;

import com.dalvovik.storage.block.entity.FluidConnectorBlockEntity;
import com.dalvovik.storage.inventory.InventoryCableNetwork;

import java.lang.ref.WeakReference;

import net.minecraft.class_1937;
import net.minecraft.class_2338;

// Finds the fluid network reachable from a terminal through the cable network. The chosen
// connector is cached and re-scanned every 40 ticks, or sooner when it is gone.
public class TerminalFluids {

    private WeakReference<FluidConnectorBlockEntity> connector = new WeakReference<>(null);
    private long lastScan = Long.MIN_VALUE;

    // The fluid network of the connected fluid connector with the most tanks, or null when there is none.
    public FluidNetwork network(class_1937 level, class_2338 pos) {
        // The first call always scans, because the reference starts empty.
        FluidConnectorBlockEntity c = connector.get();
        long t = level.method_8510();
        // Rescans when the cached connector is gone or removed, or once 40 ticks have passed since
        // the last scan.
        if (c == null || c.method_11015() || t - lastScan >= 40) {
            lastScan = t;
            c = null;
            int best = -1;
            for (class_2338 p : InventoryCableNetwork.getNetwork(level).getNetworkNodes(pos)) {
                if (!level.method_8477(p)) continue;
                // Strictly greater, so on a tie the first connector found is kept. Because best
                // starts at -1, a connector with zero tanks can still be chosen.
                if (level.method_8321(p) instanceof FluidConnectorBlockEntity f && f.getNetwork().tankCount() > best) {
                    best = f.getNetwork().tankCount();
                    c = f;
                }
            }
            // Held weakly so the cache never keeps a removed connector alive.
            connector = new WeakReference<>(c);
        }
        return c == null ? null : c.getNetwork();
    }
}
