package com.dalvovik.storage.fluid;

import java.util.Locale;

// Experience arithmetic, in points.
public final class XpMath {

    // Millibuckets of experience fluid per experience point.
    public static final int MB_PER_POINT = 20;

    private XpMath() {}

    // Total points from level 0 to {@code level}, by Minecraft's experience curve.
    public static long pointsForLevel(int level) {
        // Negative levels count as level 0.
        long l = Math.max(0, level);
        // Examples: level 16 gives 256 + 96 = 352, level 30 gives (4500 - 2430 + 720) / 2 = 1395,
        // and level 31 gives 1507.
        if (l <= 16) return l * l + 6 * l;
        if (l <= 31) return (5 * l * l - 81 * l + 720) / 2;
        return (9 * l * l - 325 * l + 4440) / 2;
    }

    // Points needed to go from {@code level} to the next level.
    public static int pointsToNextLevel(int level) {
        // Matches pointsForLevel: 1507 - 1395 = 112 points from level 30 to 31.
        if (level >= 30) return 112 + (level - 30) * 9;
        if (level >= 15) return 37 + (level - 15) * 5;
        return 7 + level * 2;
    }

    public static int levelForPoints(long points) {
        int l = 0;
        while (pointsForLevel(l + 1) <= points) l++;
        return l;
    }

    // Points to take from a player at {@code level} with {@code total} points so they drop
    // {@code levels} levels. Negative means all of them.
    public static long depositPoints(int level, long total, int levels) {
        if (levels < 0) return total;
        // Example: level 5, 60 points, 2 levels gives 60 - pointsForLevel(3) = 60 - 27 = 33. Never
        // negative.
        return Math.max(0, total - pointsForLevel(Math.max(0, level - levels)));
    }

    // Points a player at {@code level} with {@code total} points needs to gain {@code levels} levels.
    // Negative means no limit.
    public static long withdrawPoints(int level, long total, int levels) {
        if (levels < 0) return Long.MAX_VALUE;
        return Math.max(0, pointsForLevel(level + levels) - total);
    }

    // Points spent by an enchant at {@code cost} levels that takes {@code offer + 1} levels.
    public static long enchantPoints(int cost, int offer) {
        // Example: cost 30, offer 2 gives 1395 - pointsForLevel(27) = 1395 - 1089 = 306 points.
        return pointsForLevel(cost) - pointsForLevel(Math.max(0, cost - (offer + 1)));
    }

    // A button is usable when the level requirement is met by the player's level or by the combined
    // points, and the combined points cover the charge.
    public static boolean enchantUsable(int playerLevel, long playerPoints, long networkPoints, int cost, int offer) {
        long total = playerPoints + networkPoints;
        return (playerLevel >= cost || total >= pointsForLevel(cost)) && total >= enchantPoints(cost, offer);
    }

    // How much of {@code pay} the network covers: its points, capped at the pay.
    public static long networkShare(long pay, long networkPoints) {
        // Negative network points count as 0.
        return Math.min(pay, Math.max(0, networkPoints));
    }

    // Millibuckets as the GUI should read them.
    public static String formatMb(long mb) {
        // Examples: 999 gives "999m", 1500 gives "1B" (truncated), and 2,500,000 gives b = 2500,
        // which is "2.5kB".
        if (mb < 1000) return mb + "m";
        long b = mb / 1000;
        if (b < 1000) return b + "B";
        if (b < 1_000_000) return fmt(b / 1000d) + "kB";
        return fmt(b / 1_000_000d) + "MB";
    }

    // One decimal under ten, truncated rather than rounded; whole numbers above.
    private static String fmt(double v) {
        // Examples: 9.99 gives "9.9" and 12.7 gives "12".
        return v < 10 ? String.format(Locale.ROOT, "%.1f", Math.floor(v * 10) / 10)
                      : Long.toString((long) v);
    }
}
