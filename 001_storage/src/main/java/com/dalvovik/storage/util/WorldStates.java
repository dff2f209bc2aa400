package com.dalvovik.storage.util;

import com.dalvovik.storage.inventory.InventoryCableNetwork;

/**
 * The per-world state the mod keeps in static caches, which must not outlive the server: cleared
 * when it stops, so the next world starts from nothing.
 */
public class WorldStates {
    public static void clearWorldStates() {
        InventoryCableNetwork.clearAll();
    }
}
