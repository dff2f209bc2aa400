package com.dalvovik.storage.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/** Breadth-first reachability over an implicit connectivity graph. */
public final class LinkGraph {

    private LinkGraph() {}

    /**
     * Returns every node reachable from {@code start} through {@code linked}, excluding
     * {@code start} itself, each at most once. Nodes are compared by identity.
     */
    public static <N> List<N> reachable(N start, Function<N, ? extends Iterable<N>> linked) {
        // Identity set, so nodes with overriding equals stay distinct. The start is marked before
        // the loop, so a cycle back to it never adds it to the output.
        Set<N> visited = Collections.newSetFromMap(new IdentityHashMap<>());
        visited.add(start);
        List<N> out = new ArrayList<>();
        ArrayDeque<N> queue = new ArrayDeque<>();
        queue.add(start);
        while (!queue.isEmpty()) {
            N n = queue.poll();
            Iterable<N> next = linked.apply(n);
            // A null neighbour list is a dead end, not an error.
            if (next == null) {
                continue;
            }
            for (N o : next) {
                // Null neighbours are skipped; add fails for visited nodes, which keeps each node
                // once.
                if (o != null && visited.add(o)) {
                    out.add(o);
                    queue.add(o);
                }
            }
        }
        return out;
    }
}
