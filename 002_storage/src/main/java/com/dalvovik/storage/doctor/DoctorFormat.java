/*
 * Formats counts, milliseconds, rates, kilobytes and percentages with Locale.ROOT, so the output
 * does not change with the server's locale.
 */
package com.dalvovik.storage.doctor;

import java.util.Locale;

/** Locale-stable number formatting shared by the doctor output. */
public final class DoctorFormat {

    private DoctorFormat() {}

    public static String count(long n) {
        return String.format(Locale.ROOT, "%,d", n);
    }

    public static String ms(double ms) {
        return String.format(Locale.ROOT, "%.2f", ms);
    }

    public static String rate(double r) {
        double rounded = Math.round(r * 10.0) / 10.0;
        // Whole rates reuse count and gain grouping, for example 1234.04 becomes 1234.0 and then
        // 1,234, while 3.26 becomes 3.3.
        if (rounded == Math.rint(rounded)) return count((long) rounded);
        return String.format(Locale.ROOT, "%.1f", rounded);
    }

    public static String kilobytes(double bytes) {
        return String.format(Locale.ROOT, "%.1f", bytes / 1024.0);
    }

    public static String percent(long part, long whole) {
        // A zero or negative whole avoids dividing by zero; otherwise 1 of 3 rounds to 33%.
        if (whole <= 0) return "0%";
        return Math.round(part * 100.0 / whole) + "%";
    }

    public static String share(double fraction) {
        return String.format(Locale.ROOT, "%.1f%%", fraction * 100.0);
    }
}
