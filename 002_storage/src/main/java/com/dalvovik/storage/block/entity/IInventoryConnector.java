package com.dalvovik.storage.block.entity;

import com.dalvovik.storage.doctor.NetworkStats;
import com.dalvovik.storage.inventory.IInventoryAccess;

import java.util.Collection;

/**
 * Network endpoint exposing its inventories, a merged view, and linked connectors.
 */
public interface IInventoryConnector {
    /** Merged handler view over the inventories of this network. */
    IInventoryAccess getMergedHandler();

    /** Inventories connected to this network. */
    Collection<IInventoryAccess> getConnectedInventories();

    /** Connectors linked to this one. */
    Collection<IInventoryConnector> getConnectedConnectors();

    /** Whether any inventory is connected. */
    boolean hasConnectedInventories();

    /**
     * The doctor stats of this network, or {@code null} by default.
     */
    default NetworkStats doctorStats() {
        // Implementers without stats keep this default, so callers must handle null.
        return null;
    }
}
