package com.dalvovik.storage.inventory;

import com.dalvovik.storage.block.IInventoryCable;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

/**
 * The cable networks of a level: the nodes joined through touching cable blocks. Networks are
 * found on demand and kept until a node changes; each change bumps the generation.
 */
public class InventoryCableNetwork {
    private static final Map<class_1937, InventoryCableNetwork> NETWORKS = new WeakHashMap<>();

    private final WeakReference<class_1937> level;
    private final Map<class_2338, Set<class_2338>> networks = new HashMap<>();
    private long generation;

    private InventoryCableNetwork(class_1937 level) {
        this.level = new WeakReference<>(level);
    }

    public static InventoryCableNetwork getNetwork(class_1937 level) {
        return NETWORKS.computeIfAbsent(level, InventoryCableNetwork::new);
    }

    /** Forgets the networks of every level. */
    public static void clearAll() {
        NETWORKS.clear();
    }

    /** Changes whenever a node is added, removed or changed. */
    public long getGeneration() {
        return generation;
    }

    /** A node appeared or went away at the position. */
    public void markNodeInvalid(class_2338 pos) {
        networks.clear();
        generation++;
    }

    /** The block at {@code fromPos} beside the node changed. */
    public void onNeighborChanged(class_2338 pos, class_2248 block, class_2338 fromPos) {
        onNeighborChanged(pos, block instanceof IInventoryCable, fromPos);
    }

    /** Only a change of a node, or of a position a known network holds, changes the networks. */
    public void onNeighborChanged(class_2338 pos, boolean wasNode, class_2338 fromPos) {
        class_1937 level = this.level.get();
        if (wasNode || networks.containsKey(fromPos) || level.method_8320(fromPos).method_26204() instanceof IInventoryCable) {
            markNodeInvalid(fromPos);
        }
    }

    /** Every node of the network that holds the position (the position itself included, if a node). */
    public Iterable<class_2338> getNetworkNodes(class_2338 pos) {
        Set<class_2338> known = networks.get(pos);
        if (known != null) return known;
        class_1937 level = this.level.get();
        Set<class_2338> found = new LinkedHashSet<>();
        ArrayDeque<class_2338> toCheck = new ArrayDeque<>();
        toCheck.add(pos);
        while (!toCheck.isEmpty()) {
            class_2338 p = toCheck.poll();
            if (found.contains(p) || !level.method_8477(p)) continue;
            class_2680 state = level.method_8320(p);
            if (!(state.method_26204() instanceof IInventoryCable cable)) continue;
            found.add(p);
            toCheck.addAll(cable.next(level, state, p));
        }
        for (class_2338 p : found) networks.put(p, found);
        return found;
    }
}
