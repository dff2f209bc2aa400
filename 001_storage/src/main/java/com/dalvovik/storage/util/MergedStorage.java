/*
 * Combines many item handlers into one handler whose slots run end to end. Calls to add flatten
 * nested merged storages, skip duplicates and record positions, and mark the slot sizes dirty.
 * refresh then rebuilds a prefix-offset table, which partOf binary-searches to send each slot call
 * to the right part and local slot. An instance-wide flag set by enter and cleared by exit stops a
 * network from reaching itself again during a call. getFillSignal reads aggregated counts from a
 * cached StorageSnapshot and recomputes the redstone level only when the snapshot's version or
 * slot count changes.
 */
package com.dalvovik.storage.util;

import com.dalvovik.storage.StorageMod;
import com.dalvovik.storage.doctor.NetworkStats;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongMaps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

public class MergedStorage implements IItemHandler {

    /**
     * Uses equals/hashCode, so a handler equal to one already present is counted in
     * duplicatesSkipped and not added again; positions, by contrast, is keyed by identity.
     */
    private final Set<IItemHandler> dupCheck = new HashSet<>();
    public final List<IItemHandler> parts = new ArrayList<>();
    private final Map<IItemHandler, BlockPos> positions = new IdentityHashMap<>();
    /**
     * offsets[i] is the first merged slot of part i, and the last entry is the total; for parts of
     * 27, 0 and 9 slots it becomes {0, 27, 27, 36}.
     */
    private int[] offsets = { 0 };
    private boolean sizesDirty = true;
    /**
     * Per instance, so each merged storage guards only its own calls, while warnedRecursion is
     * static and logs the warning once for all instances.
     */
    private boolean calling;
    private static boolean warnedRecursion;
    private StorageSnapshot snapshot;
    private NetworkStats doctorStats;
    private int duplicatesSkipped;
    /**
     * The snapshot version and slot count that fillSignal was last computed for; the initial
     * MIN_VALUE and -1 force the first call to compute it.
     */
    private long fillVersion = Long.MIN_VALUE;
    private int fillSlots = -1;
    private int fillSignal;
    private static final int FILL_MAX_AGE = 4;

    public Collection<IItemHandler> getStorages() {
        return parts;
    }

    public void add(IItemHandler storage) {
        add(storage, null);
    }

    public void add(IItemHandler storage, @Nullable BlockPos pos) {
        if (storage == this || storage == null) {
            return;
        }
        // Flatten another merged storage into its parts, keeping their positions.
        if (storage instanceof MergedStorage merged) {
            for (IItemHandler part : new ArrayList<>(merged.parts)) {
                add(part, merged.positions.get(part));
            }
            return;
        }
        if (dupCheck.add(storage)) {
            parts.add(storage);
            if (pos != null) {
                positions.put(storage, pos.m_7949_());
            }
            sizesDirty = true;
        } else {
            duplicatesSkipped++;
        }
    }

    /** The position a part was added at, or null when it was added without one. */
    @Nullable
    public BlockPos positionOf(Object part) {
        return positions.get(part);
    }

    @Nullable
    public BlockPos getPosition(IItemHandler part) {
        return positions.get(part);
    }

    public StorageSnapshot getSnapshot() {
        if (snapshot == null) {
            snapshot = new StorageSnapshot();
        }
        return snapshot;
    }

    public NetworkStats getDoctorStats() {
        return doctorStats;
    }

    public void setDoctorStats(NetworkStats doctorStats) {
        this.doctorStats = doctorStats;
    }

    public int getDuplicatesSkipped() {
        return duplicatesSkipped;
    }

    public int countLabelled() {
        int n = 0;
        for (IItemHandler part : parts) {
            int i = 0;
            // Looks through at most 8 layers of FilteredStorage wrappers via getBacking and counts
            // the part once if any layer is labelled.
            for (IItemHandler current = part; i < 8 && current != null;
                    current = current instanceof FilteredStorage f ? f.getBacking() : null, i++) {
                if (current instanceof FrameLabel.Labelled) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    /**
     * Redstone signal for how full the whole network is. The snapshot is refreshed at most every
     * {@link #FILL_MAX_AGE} ticks, and the signal is only recomputed when the snapshot's version or
     * slot count changes.
     */
    public int getFillSignal(Level level) {
        StorageSnapshot s = getSnapshot();
        s.refresh(this, level.m_46467_(), FILL_MAX_AGE);
        if (s.getVersion() != fillVersion || s.getSlotCount() != fillSlots) {
            fillVersion = s.getVersion();
            fillSlots = s.getSlotCount();
            float sum = 0f;
            boolean any = false;
            for (Object2LongMap.Entry<ItemKey> e : Object2LongMaps.fastIterable(s.counts())) {
                long n = e.getLongValue();
                // Empty or negative counts add nothing, and when every count is skipped, any stays
                // false for RedstoneSignals.fill.
                if (n <= 0) {
                    continue;
                }
                any = true;
                sum += RedstoneSignals.slotFill(n, e.getKey().getItem().m_41459_());
            }
            fillSignal = RedstoneSignals.fill(sum, any, s.getSlotCount());
        }
        return fillSignal;
    }

    public void clear() {
        parts.clear();
        dupCheck.clear();
        positions.clear();
        duplicatesSkipped = 0;
        sizesDirty = true;
    }

    public void refresh() {
        // A re-entrant call leaves the old offsets in place and sizesDirty unchanged, so a later
        // call tries again.
        if (!enter()) {
            return;
        }
        try {
            int[] off = new int[parts.size() + 1];
            int total = 0;
            for (int i = 0; i < parts.size(); i++) {
                off[i] = total;
                int s = parts.get(i).getSlots();
                // A negative slot count adds nothing, so the offsets never decrease and the binary
                // search in partOf stays valid.
                if (s > 0) {
                    total += s;
                }
            }
            off[parts.size()] = total;
            offsets = off;
            sizesDirty = false;
        } finally {
            exit();
        }
    }

    boolean enter() {
        if (calling) {
            if (!warnedRecursion) {
                warnedRecursion = true;
                StorageMod.LOGGER.warn("Recursive inventory connector access detected (a network is connected to itself); it is skipped. Further occurrences are not logged.");
            }
            return false;
        }
        calling = true;
        return true;
    }

    void exit() {
        calling = false;
    }

    @Override
    public int getSlots() {
        if (sizesDirty) {
            refresh();
        }
        return offsets[offsets.length - 1];
    }

    private int partOf(int slot) {
        if (sizesDirty) {
            refresh();
        }
        int[] off = offsets;
        int n = off.length - 1;
        if (slot < 0 || slot >= off[n]) {
            return -1;
        }
        // Searches only the part starts, not the trailing total. With {0, 27, 27, 36} and slot 30
        // there is no hit, binarySearch returns -4, and i = 4 - 2 = 2, the part starting at 27,
        // with local slot 3.
        int i = Arrays.binarySearch(off, 0, n, slot);
        if (i < 0) {
            i = -i - 2;
        }
        // Zero-slot parts share their start offset with the next part; skip to the part holding the slot.
        while (i + 1 < n && off[i + 1] == slot) {
            i++;
        }
        return i < parts.size() ? i : -1;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        int p = partOf(slot);
        // When the part is out of range or this storage is already mid-call, the method falls
        // through to the empty stack.
        if (p >= 0 && enter()) {
            try {
                IItemHandler h = parts.get(p);
                int local = slot - offsets[p];
                // Checked against the part's current size because the part may have shrunk since
                // the offsets were last built.
                return local < h.getSlots() ? h.getStackInSlot(local) : ItemStack.f_41583_;
            } finally {
                exit();
            }
        }
        return ItemStack.f_41583_;
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        int p = partOf(slot);
        if (p >= 0 && enter()) {
            try {
                IItemHandler h = parts.get(p);
                int local = slot - offsets[p];
                // Handing the stack back unchanged signals that nothing was inserted.
                return local < h.getSlots() ? h.insertItem(local, stack, simulate) : stack;
            } finally {
                exit();
            }
        }
        return stack;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        int p = partOf(slot);
        if (p >= 0 && enter()) {
            try {
                IItemHandler h = parts.get(p);
                int local = slot - offsets[p];
                return local < h.getSlots() ? h.extractItem(local, amount, simulate) : ItemStack.f_41583_;
            } finally {
                exit();
            }
        }
        return ItemStack.f_41583_;
    }

    @Override
    public int getSlotLimit(int slot) {
        int p = partOf(slot);
        if (p >= 0 && enter()) {
            try {
                IItemHandler h = parts.get(p);
                int local = slot - offsets[p];
                return local < h.getSlots() ? h.getSlotLimit(local) : 0;
            } finally {
                exit();
            }
        }
        return 0;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        int p = partOf(slot);
        if (p >= 0 && enter()) {
            try {
                IItemHandler h = parts.get(p);
                int local = slot - offsets[p];
                return local < h.getSlots() && h.isItemValid(local, stack);
            } finally {
                exit();
            }
        }
        return false;
    }
}
