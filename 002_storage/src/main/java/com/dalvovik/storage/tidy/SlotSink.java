package com.dalvovik.storage.tidy;

/**
 * Receives one slot while {@link TidyIO#snapshot} walks an inventory. The key
 * may be null.
 */
@FunctionalInterface
public interface SlotSink {
    /**
     * Called once per slot walked; TidyJob records a null key as id -1.
     */
    void slot(int slot, Object key, int count, int limit);
}
