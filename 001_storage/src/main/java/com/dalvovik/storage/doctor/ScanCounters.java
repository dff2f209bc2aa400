package com.dalvovik.storage.doctor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * Per-category counters collected during a scan.
 */
public final class ScanCounters {

    public int sameStorage;
    public int reachedTwice;
    public int network;
    public int overCap;

    /** Over-cap positions, at most 256 entries. */
    public final List<BlockPos> overCapPositions = new ArrayList<>();

    public void reset() {
        sameStorage = 0;
        reachedTwice = 0;
        network = 0;
        overCap = 0;
        overCapPositions.clear();
    }

    /** Records one over-cap miss at {@code pos}. */
    public void overCap(BlockPos pos) {
        overCap++;
        // The count always rises. A position is kept only when it is non-null and fewer than 256
        // are stored, so overCap can exceed the list size.
        if (pos != null && overCapPositions.size() < 256) {
            overCapPositions.add(pos.m_7949_());
        }
    }

    /** Sum of the three duplicate categories (excludes {@link #overCap}). */
    public int duplicates() {
        return sameStorage + reachedTwice + network;
    }
}
