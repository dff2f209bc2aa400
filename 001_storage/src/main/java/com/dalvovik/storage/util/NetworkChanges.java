package com.dalvovik.storage.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Global generation counter for network topology changes. Whoever changes connectors calls
 * {@link #bump()}; readers compare {@link #get()} against a value they saw earlier.
 */
public class NetworkChanges {

    private static final AtomicLong GENERATION = new AtomicLong();

    public static long get() {
        return GENERATION.get();
    }

    public static void bump() {
        // Atomic, so concurrent bumps are never lost. Readers should only compare for inequality.
        GENERATION.incrementAndGet();
    }
}
