package com.dalvovik.storage.fluid;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.class_1657;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3611;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

/**
 * Moves experience points between a player and experience fluid stored in {@link FluidNetwork}s.
 *
 * <p>The point arithmetic is {@link XpMath}; this class does the fluid side. Every amount handed to
 * {@code insert}/{@code extract} is in fluid units, {@link #perPoint} of them per point, and only whole points are
 * moved.
 */
public final class XpTransfer {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private XpTransfer() {
    }

    /**
     * Total points a player holds: full levels plus the progress on the XP bar.
     */
    public static long playerPoints(class_1657 player) {
        // Progress is a fraction of the points this level needs, rounded to the nearest point. For
        // example, 0.5 of a 20-point level adds 10 points.
        return XpMath.pointsForLevel(player.field_7520)
                + Math.round(player.field_7510 * player.method_7349());
    }

    /**
     * Sets a player's point total, keeping the total experience score in step by the difference.
     */
    public static void setPlayerPoints(class_3222 player, long total) {
        // The score changes by exactly the same amount as the point total, whether that amount is
        // positive or negative.
        setPoints(player, total, total - playerPoints(player));
    }

    private static void setPoints(class_3222 player, long total, long delta) {
        // The level is set first, and the remainder inside that level comes after. The remainder
        // is smaller than one level's cost, so the int cast holds.
        int level = XpMath.levelForPoints(total);
        player.method_14252(level);
        player.method_14228((int) (total - XpMath.pointsForLevel(level)));
        // The score is clamped to 0..Integer.MAX_VALUE, so a large negative delta stops at zero
        // and a large positive one can't overflow the int cast.
        player.field_7495 = (int) class_3532.method_53062(player.field_7495 + delta, 0L, Integer.MAX_VALUE);
    }

    /**
     * Fluid units per experience point.
     */
    private static long perPoint() {
        // Example: 3 points are 4860 units, and 2000 units hold 1 whole point with 380 units left
        // over.
        return FluidNetwork.MB * XpMath.MB_PER_POINT;
    }

    /**
     * Deposits up to {@code levels} levels from the player into {@code network}, returning the points stored.
     */
    public static long deposit(class_3222 player, FluidNetwork network, int levels) {
        // The tag fluids are looked up again on every call.
        return deposit(player, network, levels, FluidKey::isExperience, tagFluids());
    }

    /**
     * {@link #deposit(class_3222, FluidNetwork, int)} with the experience test and the fluids to try after the stored
     * ones given by the caller.
     */
    public static long deposit(class_3222 player, FluidNetwork network, int levels, Predicate<FluidKey> isXp,
                               List<FluidKey> fallback) {
        long total = playerPoints(player);
        long want = XpMath.depositPoints(player.field_7520, total, levels);
        long per = perPoint();
        long moved = 0L;
        // Experience fluids already stored come first, then the fallback fluids not among them.
        List<FluidKey> fluids = stored(network, isXp);
        // The list from stored() is mutable, so fallbacks are appended to it. A fluid that is
        // already stored is never tried twice.
        for (FluidKey fluid : fallback) {
            if (!fluids.contains(fluid)) {
                fluids.add(fluid);
            }
        }
        for (FluidKey fluid : fluids) {
            if (want - moved <= 0L) {
                break;
            }
            // Round down to the whole points that fit.
            long fits = network.insert(fluid, (want - moved) * per, true) / per;
            if (fits <= 0L) {
                continue;
            }
            // The real insert may accept less than the simulation said. Only what it actually took
            // is counted.
            long in = network.insert(fluid, fits * per, false);
            // Any units beyond the last whole point are pulled back out, so the player is charged
            // only for whole points stored.
            long spill = in % per;
            if (spill > 0L) { // give back any partial point (leave accounting coherent)
                network.extract(fluid, spill, false);
            }
            moved += in / per;
        }
        if (moved > 0L) {
            // The player loses only the points that were actually stored, even when the fluids had
            // room for fewer than requested.
            setPoints(player, total - moved, -moved);
        }
        return moved;
    }

    /**
     * Withdraws up to {@code levels} levels from {@code network} into the player, returning the points moved.
     */
    public static long withdraw(class_3222 player, FluidNetwork network, int levels) {
        return withdraw(player, network, levels, FluidKey::isExperience);
    }

    /**
     * {@link #withdraw(class_3222, FluidNetwork, int)} with the experience test given by the caller.
     */
    public static long withdraw(class_3222 player, FluidNetwork network, int levels, Predicate<FluidKey> isXp) {
        long total = playerPoints(player);
        // The ceiling is a player total, and a player total can't exceed an int.
        long want = Math.min(XpMath.withdrawPoints(player.field_7520, total, levels),
                Integer.MAX_VALUE - total);
        long per = perPoint();
        long moved = 0L;
        for (FluidKey fluid : stored(network, isXp)) {
            if (want - moved <= 0L) {
                break;
            }
            // Round down to the whole points available.
            long has = network.extract(fluid, (want - moved) * per, true) / per;
            if (has <= 0L) {
                continue;
            }
            // Only the whole points that actually came out are credited to the player.
            long out = network.extract(fluid, has * per, false);
            long spill = out % per;
            if (spill > 0L) { // give back any partial point the player can't use
                network.insert(fluid, spill, false);
            }
            moved += out / per;
        }
        if (moved > 0L) {
            // The score rises by the moved points, capped at Integer.MAX_VALUE in setPoints.
            setPoints(player, total + moved, moved);
        }
        return moved;
    }

    /**
     * Whole points currently stored across a fluid map.
     */
    public static long storedPoints(Map<FluidKey, Long> contents) {
        // Only the map's entries are read, with the same rules as the Iterable overload.
        return storedPoints(contents.entrySet());
    }

    /**
     * {@link #storedPoints(Map)} over any fluid iteration; only experience fluids are summed.
     */
    public static long storedPoints(Iterable<Map.Entry<FluidKey, Long>> contents) {
        // Amounts are summed across all experience fluids before dividing. So 810 units in each of
        // two fluids count as 1 point together.
        long amount = 0L;
        for (Map.Entry<FluidKey, Long> entry : contents) {
            if (entry.getKey().isExperience()) {
                amount += entry.getValue();
            }
        }
        // Integer division drops any partial point, and an empty or non-experience-only input
        // gives 0.
        return amount / perPoint();
    }

    /**
     * Whole points stored in the network's experience fluids.
     */
    public static long storedPoints(FluidNetwork network) {
        return storedPoints(network.contents());
    }

    /**
     * Takes up to {@code points} whole points of experience out of the network &mdash; real or simulated,
     * returning how many there were. Only whole points are pulled.
     */
    public static long takePoints(FluidNetwork network, long points, boolean simulate) {
        // In simulate mode nothing is removed, and the count comes from the simulated extracts
        // alone.
        long per = perPoint(); // fluid units per point
        long moved = 0L;
        for (FluidKey fluid : stored(network, FluidKey::isExperience)) {
            if (points - moved <= 0L) {
                break;
            }
            // Each fluid can give only whole points. Units short of a full point stay in it.
            long has = network.extract(fluid, (points - moved) * per, true) / per;
            if (has <= 0L) {
                continue;
            }
            if (!simulate) {
                // The real extract can fall short of the simulated one, so has is recounted from
                // what actually came out.
                long out = network.extract(fluid, has * per, false);
                long spill = out % per;
                if (spill > 0L) {
                    network.insert(fluid, spill, false); // give back the un-usable partial point
                }
                has = out / per;
            }
            moved += has;
        }
        return moved;
    }

    /**
     * Experience fluids the network stores, largest amount first.
     */
    private static List<FluidKey> stored(FluidNetwork network, Predicate<FluidKey> isXp) {
        // The amounts are read once here and reused for sorting, so the order reflects the
        // contents at the time of the call.
        Map<FluidKey, Long> contents = network.contents();
        List<FluidKey> result = new ArrayList<>();
        for (FluidKey fluid : contents.keySet()) {
            if (isXp.test(fluid)) {
                result.add(fluid);
            }
        }
        // Largest amount first: the fullest fluid is drained or filled before the smaller ones.
        result.sort(Comparator.comparing(contents::get).reversed());
        return result;
    }

    /**
     * Every source fluid in the experience tag.
     */
    private static List<FluidKey> tagFluids() {
        List<FluidKey> out = new ArrayList<>();
        for (class_6880<class_3611> holder : class_7923.field_41173.method_40286(FluidKey.EXPERIENCE)) {
            class_3611 fluid = holder.comp_349();
            // Only source fluids are kept, so deposit never targets a flowing variant.
            if (fluid.method_15793(fluid.method_15785())) {
                out.add(FluidKey.of(fluid));
            }
        }
        return out;
    }
}
