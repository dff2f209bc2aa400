package com.dalvovik.storage.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Function;

import net.minecraft.class_2338;

/** Splits an item-locator result by dimension. */
public final class LocateSelection {

    /**
     * @param positions the positions in the requested dimension, nearest-first,
     *                  at most {@code cap} of them
     */
    public record Result(List<class_2338> positions, int inDimension, int otherDimensions) {}

    private LocateSelection() {}

    /**
     * Split {@code located} into the entries in {@code dimension} and the rest: the
     * positions in {@code dimension} are sorted nearest to {@code origin} first and
     * capped at {@code cap}. Counts measure the whole set, so a "+ N more" hint stays
     * honest about what was cut.
     */
    public static <T> Result select(Collection<T> located, Function<T, class_2338> pos,
                                    Function<T, ?> dim, Object dimension,
                                    class_2338 origin, int cap) {
        List<class_2338> here = new ArrayList<>();
        int other = 0;
        // Equal entries count once; order is kept.
        for(T l : new LinkedHashSet<>(located)) {
            if(dim.apply(l).equals(dimension)) here.add(pos.apply(l));
            else other++;
        }
        // Counted before capping, so the count includes positions that were cut.
        int inDim = here.size();
        // Squared distance gives the same order without roots. The sort is stable, so ties keep
        // their input order.
        here.sort(Comparator.comparingDouble(p -> p.method_10262(origin)));
        // Copied so the result does not view the longer list. A cap of 0 gives no positions; the
        // cap must not be negative.
        if(here.size() > cap) here = new ArrayList<>(here.subList(0, cap));
        return new Result(here, inDim, other);
    }
}
