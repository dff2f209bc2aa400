package com.dalvovik.storage.doctor;

/**
 * Implemented by block entities that participate in a storage network.
 */
public interface INetworkMember {

    /**
     * @return true if this block currently takes part in the given network
     */
    boolean isOnNetwork(NetworkStats network);
}
