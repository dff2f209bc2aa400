package com.dalvovik.storage.util;

/**
 * Counts in a short form for small labels: 1234 reads "1.2k", 12345 "12k", 1234567 "1.2M". Below
 * 1000 (negative numbers too) the plain number.
 */
public class NumberFormatUtil {
    private static final String[] SUFFIXES = {"k", "M", "G", "T", "P", "E"};

    public static String formatNumber(long value) {
        if (value < 1000) return Long.toString(value);
        // The largest unit (1000, 1000000, ...) not above the value; 10^18 is the last below
        // Long.MAX_VALUE, so the unit never overflows.
        int s = 0;
        long unit = 1000;
        while (s + 1 < SUFFIXES.length && value / 1000 >= unit) {
            unit *= 1000;
            s++;
        }
        // Tenths of the unit, cut rather than rounded, so 1999 reads "1.9k" and never "2.0k". One
        // decimal is shown only below 10 units and only when it is not 0: 1000 reads "1k".
        long tenths = value / (unit / 10);
        return tenths < 100 && tenths % 10 != 0 ? tenths / 10 + "." + tenths % 10 + SUFFIXES[s] : tenths / 10 + SUFFIXES[s];
    }
}
