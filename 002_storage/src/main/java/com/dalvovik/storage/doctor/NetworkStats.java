package com.dalvovik.storage.doctor;

import java.util.Arrays;

/**
 * Rolling 30-second window of aggregated counters for one network. Every
 * segment is 1 second = 20 ticks; the window rolls by dropping the oldest
 * second. Pure data + math, no game types, so it's unit-testable.
 */
public final class NetworkStats {

    public static final int TICKS_PER_SECOND = 20;
    public static final int WINDOW_SECONDS = 30;
    public static final int WINDOW_TICKS = WINDOW_SECONDS * TICKS_PER_SECOND; // 600
    /** Throttle for the doctor's log warning: 10 min. */
    public static final long WARN_INTERVAL_TICKS = 10L * 60 * TICKS_PER_SECOND;
    /** Require at least 10 s of data before warning — a fresh network can spike once. */
    public static final long WARN_MIN_WINDOW_TICKS = 10L * TICKS_PER_SECOND;

    /**
     * Sentinel meaning nothing recorded yet, used for ticks and for bucket seconds alike.
     */
    private static final long NONE = Long.MIN_VALUE;

    /**
     * Ring of 30 one-second slots indexed by second mod 30. bucketSecond holds the absolute second
     * each slot's counters belong to, so a stale slot is found and cleared when it is next used,
     * with no timer.
     */
    private final long[] bucketSecond = new long[WINDOW_SECONDS];
    private final long[] workNanos = new long[WINDOW_SECONDS];
    private final long[] peakTickNanos = new long[WINDOW_SECONDS];
    private final int[] samples = new int[WINDOW_SECONDS];
    private final int[] rescans = new int[WINDOW_SECONDS];
    private final int[] rebuilds = new int[WINDOW_SECONDS];
    private final int[] packets = new int[WINDOW_SECONDS];
    private final long[] bytes = new long[WINDOW_SECONDS];

    // summed extract-work for the tick currently being measured; folded into the
    // second's peak only when the tick changes (start-of-extract for a later tick)
    private long curTick = NONE;
    private long curTickNanos;
    private long startTick = NONE;
    private long lastWarnTick = NONE;

    public NetworkStats() {
        // Mark every slot empty so inWindow skips it. Left at 0, every slot would claim second 0
        // and count toward the window during the first 30 s.
        Arrays.fill(bucketSecond, NONE);
    }

    /** One extraction pass. {@code nanos} is clamped at 0; multiple passes within a tick are summed, not max'd. */
    public void addWork(long tick, long nanos) {
        long w = Math.max(0L, nanos);
        // A new tick closes the previous one. Its summed work is folded into that second's peak
        // before the running sum restarts.
        if (tick != curTick) {
            foldCurrentTick();
            curTick = tick;
            curTickNanos = 0L;
        }
        // Passes within one tick add up. For example, 2 ms and 3 ms in tick 100 make a 5 ms peak
        // candidate.
        curTickNanos += w;
        int b = bucket(tick);
        workNanos[b] += w;
        samples[b]++;
    }

    public void addRescan(long tick) { rescans[bucket(tick)]++; }

    public void addRebuild(long tick) { rebuilds[bucket(tick)]++; }

    public void addPackets(long tick, int count, long totalBytes) {
        int b = bucket(tick);
        packets[b] += count;
        bytes[b] += totalBytes;
    }

    public void reset() {
        Arrays.fill(bucketSecond, NONE);
        Arrays.fill(workNanos, 0L);
        Arrays.fill(peakTickNanos, 0L);
        Arrays.fill(samples, 0);
        Arrays.fill(rescans, 0);
        Arrays.fill(rebuilds, 0);
        Arrays.fill(packets, 0);
        Arrays.fill(bytes, 0L);
        curTick = NONE;
        curTickNanos = 0L;
        startTick = NONE;
    }

    private int bucket(long tick) {
        // startTick keeps the earliest tick ever passed to any add method, which bounds
        // windowTicks on a young network.
        if (startTick == NONE || tick < startTick) startTick = tick;
        // floorDiv and floorMod keep negative ticks in range. For example, tick 625 is second 31,
        // which maps to slot 1.
        long sec = Math.floorDiv(tick, TICKS_PER_SECOND);
        int i = (int) Math.floorMod(sec, (long) WINDOW_SECONDS);
        // The slot still holds a second at least 30 s older, so all of its counters are cleared
        // before reuse.
        if (bucketSecond[i] != sec) {
            bucketSecond[i] = sec;
            workNanos[i] = 0L;
            peakTickNanos[i] = 0L;
            samples[i] = 0;
            rescans[i] = 0;
            rebuilds[i] = 0;
            packets[i] = 0;
            bytes[i] = 0L;
        }
        return i;
    }

    private void foldCurrentTick() {
        if (curTick == NONE) return;
        long sec = Math.floorDiv(curTick, TICKS_PER_SECOND);
        int i = (int) Math.floorMod(sec, (long) WINDOW_SECONDS);
        // If the slot was already recycled for a later second, the finished tick's total is
        // dropped rather than raising the new second's peak.
        if (bucketSecond[i] == sec && curTickNanos > peakTickNanos[i]) {
            peakTickNanos[i] = curTickNanos;
        }
    }

    private boolean inWindow(int i, long nowSec) {
        long s = bucketSecond[i];
        // The window is the 30 whole seconds ending at nowSec. Slots for seconds after now are
        // excluded too.
        return s != NONE && s <= nowSec && s > nowSec - WINDOW_SECONDS;
    }

    /** Ticks the window can actually draw from: {@code [max(firstTick, windowStart), now]}. 0 before any data. */
    public long windowTicks(long now) {
        if (startTick == NONE || now < startTick) return 0L;
        long nowSec = Math.floorDiv(now, TICKS_PER_SECOND);
        // With startTick 0 and now 1000, nowSec is 50 and from is 420, giving 581 ticks. Once
        // full, the count stays within 581..600, because the oldest second is whole and the
        // current one is partial.
        long from = Math.max(startTick, (nowSec - WINDOW_SECONDS + 1) * (long) TICKS_PER_SECOND);
        return Math.min((long) WINDOW_TICKS, Math.max(1L, now - from + 1));
    }

    public double windowSeconds(long now) {
        return windowTicks(now) / (double) TICKS_PER_SECOND;
    }

    /** Total extraction work recorded in the window's buckets. */
    public long totalNanos(long now) {
        long nowSec = Math.floorDiv(now, TICKS_PER_SECOND);
        long sum = 0L;
        for (int i = 0; i < WINDOW_SECONDS; i++) {
            if (inWindow(i, nowSec)) sum += workNanos[i];
        }
        return sum;
    }

    public int samples(long now) {
        long nowSec = Math.floorDiv(now, TICKS_PER_SECOND);
        int sum = 0;
        for (int i = 0; i < WINDOW_SECONDS; i++) {
            if (inWindow(i, nowSec)) sum += samples[i];
        }
        return sum;
    }

    public double avgNanosPerTick(long now) {
        long t = windowTicks(now);
        // This divides by window ticks, not samples, so ticks with no extraction pass count as
        // zero work.
        return t == 0 ? 0.0 : totalNanos(now) / (double) t;
    }

    public double avgMsPerTick(long now) {
        return avgNanosPerTick(now) / 1.0e6;
    }

    /** Worst server-tick extraction cost in the window (the partial tick counts). */
    public long peakNanos(long now) {
        long nowSec = Math.floorDiv(now, TICKS_PER_SECOND);
        long max = 0L;
        for (int i = 0; i < WINDOW_SECONDS; i++) {
            if (inWindow(i, nowSec) && peakTickNanos[i] > max) max = peakTickNanos[i];
        }
        // The in-progress tick is not folded yet, so it is checked directly, but only if it is not
        // after now and its second is still in the window.
        if (curTick != NONE && curTick <= now && Math.floorDiv(curTick, TICKS_PER_SECOND) > nowSec - WINDOW_SECONDS
                && curTickNanos > max) {
            max = curTickNanos;
        }
        return max;
    }

    public double peakMs(long now) {
        return peakNanos(now) / 1.0e6;
    }

    private long sum(int[] counts, long now) {
        long nowSec = Math.floorDiv(now, TICKS_PER_SECOND);
        long sum = 0L;
        for (int i = 0; i < WINDOW_SECONDS; i++) {
            if (inWindow(i, nowSec)) sum += counts[i];
        }
        return sum;
    }

    /**
     * Denominator for the frequency rates: the true rolling-window length, floored at
     * {@link #WARN_MIN_WINDOW_TICKS} so a freshly filled buffer doesn't report a
     * spuriously inflated rate (a handful of events over a ~1 s buffer otherwise reads
     * as thousands-per-minute on first entry). Readings are therefore honest as the
     * window fills up to 10 s of data, identical to the window model thereafter.
     */
    private long rateTicks(long now) {
        long t = windowTicks(now);
        // For example, 3 rescans after 1 s (20 ticks) are divided over 200 ticks, giving 18/min
        // instead of 180/min.
        return t == 0 ? 0L : Math.max(t, WARN_MIN_WINDOW_TICKS);
    }

    private double perMinute(long count, long now) {
        long t = rateTicks(now);
        // 60 s × 20 ticks = 1200 ticks per minute.
        return t == 0 ? 0.0 : count * (60.0 * TICKS_PER_SECOND) / t;
    }

    private double perSecond(long count, long now) {
        long t = rateTicks(now);
        return t == 0 ? 0.0 : count * (double) TICKS_PER_SECOND / t;
    }

    public double rescansPerMinute(long now) {
        return perMinute(sum(rescans, now), now);
    }

    public double rebuildsPerMinute(long now) {
        return perMinute(sum(rebuilds, now), now);
    }

    public double packetsPerSecond(long now) {
        return perSecond(sum(packets, now), now);
    }

    public double bytesPerSecond(long now) {
        long nowSec = Math.floorDiv(now, TICKS_PER_SECOND);
        long b = 0L;
        for (int i = 0; i < WINDOW_SECONDS; i++) {
            if (inWindow(i, nowSec)) b += bytes[i];
        }
        return perSecond(b, now);
    }

    /** Throttled (10 min) warning gate: TPS breach needs a warm window, inventory breach needs none. */
    public boolean shouldWarn(long now, double warnMs, int warnInventories, int inventories) {
        // Only the slow check needs 10 s of window. The inventory check can fire at once.
        boolean slow = warnMs > 0 && windowTicks(now) >= WARN_MIN_WINDOW_TICKS && avgMsPerTick(now) >= warnMs;
        boolean big = warnInventories > 0 && inventories > warnInventories;
        if (!slow && !big) return false;
        // Warnings are suppressed within 10 min of the last one, but the throttle is skipped if
        // now is earlier than lastWarnTick. reset() does not clear lastWarnTick, so the throttle
        // carries across resets.
        if (lastWarnTick != NONE && now - lastWarnTick < WARN_INTERVAL_TICKS && now >= lastWarnTick) return false;
        lastWarnTick = now;
        return true;
    }
}
