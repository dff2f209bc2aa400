/*
 * Converts a list of NetworkReport snapshots into either a JSON tree or a flat CSV text for the
 * doctor scan. toJson writes summary fields on the root, a short "top" array from the first
 * topCount reports, and a full "networks" array built by network(); position() supplies the
 * dimension and coordinate keys that both arrays share. Ranks are the list index plus one, so the
 * caller's list order defines the ranking, and nothing is sorted here. JSON numbers are rounded to
 * four decimals by round, while CSV numbers are fixed four-decimal text from num.
 */
package com.dalvovik.storage.doctor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

/**
 * JSON/CSV serialization of a doctor scan.
 */
public final class DoctorExport {

    /**
     * Written to the root under "format" so readers of the JSON can tell which layout they got.
     */
    public static final int FORMAT_VERSION = 1;

    /** The CSV header row ({@link #toCsv} lines match it column for column). */
    public static final String CSV_HEADER =
            "rank,dimension,x,y,z,inventories,slots,slots_used,avg_ms,peak_ms,rescans_per_min,rebuilds_per_min,players_watching,packets_per_s,kb_per_s";

    /**
     * HTML escaping is disabled so characters such as < or & in dimension names or hint keys
     * appear literally in the output.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private DoctorExport() {}

    /** Structured scan result, ready for {@link Gson#toJson}. */
    public static JsonObject toJson(List<NetworkReport> reports, String generatedAt, int topCount) {
        JsonObject root = new JsonObject();
        root.addProperty("format", FORMAT_VERSION);
        root.addProperty("generated", generatedAt);
        root.addProperty("windowSeconds", NetworkStats.WINDOW_SECONDS);
        root.addProperty("networkCount", reports.size());
        // The total sums avgMs over every report, not only the top ones, and is rounded once after
        // summing; an empty list gives 0.0 along with empty "top" and "networks" arrays.
        double total = 0.0;
        for (NetworkReport r : reports) total += r.avgMs();
        root.addProperty("totalAvgMsPerTick", round(total));

        JsonArray top = new JsonArray();
        // A topCount of zero or less leaves "top" empty, and a topCount above the list size is
        // capped at the size.
        for (int i = 0; i < reports.size() && i < topCount; i++) {
            NetworkReport r = reports.get(i);
            JsonObject o = position(r);
            o.addProperty("rank", i + 1);
            o.addProperty("inventories", r.inventories());
            o.addProperty("slots", r.slots());
            o.addProperty("avgMsPerTick", round(r.avgMs()));
            o.addProperty("peakMs", round(r.peakMs()));
            top.add(o);
        }
        root.add("top", top);

        JsonArray nets = new JsonArray();
        // Ranks here equal the ranks in "top" because both loops use the index plus one.
        for (int i = 0; i < reports.size(); i++) nets.add(network(reports.get(i), i + 1));
        root.add("networks", nets);
        return root;
    }

    public static String toJsonString(List<NetworkReport> reports, String generatedAt, int topCount) {
        return GSON.toJson(toJson(reports, generatedAt, topCount));
    }

    private static JsonObject position(NetworkReport r) {
        JsonObject o = new JsonObject();
        o.addProperty("dimension", r.dimension());
        o.addProperty("x", r.x());
        o.addProperty("y", r.y());
        o.addProperty("z", r.z());
        return o;
    }

    private static JsonObject network(NetworkReport r, int rank) {
        JsonObject o = position(r);
        o.addProperty("rank", rank);
        o.addProperty("inventories", r.inventories());
        o.addProperty("slots", r.slots());
        o.addProperty("slotsUsed", r.slotsUsed());

        JsonObject t = new JsonObject();
        t.addProperty("windowSeconds", round(r.windowSeconds()));
        t.addProperty("avgMsPerTick", round(r.avgMs()));
        t.addProperty("peakMs", round(r.peakMs()));
        t.addProperty("rescansPerMin", round(r.rescansPerMin()));
        t.addProperty("rebuildsPerMin", round(r.rebuildsPerMin()));
        o.add("timing", t);

        JsonObject s = new JsonObject();
        s.addProperty("playersWatching", r.playersWatching());
        s.addProperty("packetsPerSec", round(r.packetsPerSec()));
        s.addProperty("bytesPerSec", round(r.bytesPerSec()));
        o.add("sync", s);

        NetworkReport.Details d = r.details();
        // Without details, only the position, counts, timing and sync keys are written; the
        // breakdown keys are left out entirely rather than set to null.
        if (d != null) {
            JsonObject dup = new JsonObject();
            dup.addProperty("sameStorage", d.dupSameStorage());
            dup.addProperty("reachedTwice", d.dupReachedTwice());
            dup.addProperty("network", d.dupNetwork());
            o.add("duplicatesRemoved", dup);
            o.addProperty("uniqueItems", d.uniqueItems());
            o.addProperty("labelled", d.labelled());

            JsonObject b = new JsonObject();
            b.addProperty("cables", d.cables());
            b.addProperty("cableConnectors", d.cableConnectors());
            b.addProperty("interfaces", d.interfaces());
            b.addProperty("proxies", d.proxies());
            b.addProperty("links", d.links());
            b.addProperty("linkedConnectors", d.linkedConnectors());
            b.addProperty("cablesTruncated", d.cablesTruncated());
            o.add("blocks", b);

            JsonObject a = new JsonObject();
            a.addProperty("terminals", d.terminals());
            a.addProperty("craftingTerminals", d.craftingTerminals());
            a.addProperty("hoppers", d.hoppers());
            a.addProperty("levelEmitters", d.emitters());
            a.addProperty("filterBlocks", d.filterBlocks());
            o.add("attached", a);

            JsonObject c = new JsonObject();
            c.addProperty("maxInventories", d.cap());
            c.addProperty("overCap", d.overCap());
            o.add("cap", c);

            JsonArray sk = new JsonArray();
            for (NetworkReport.Skipped k : d.skipped()) {
                JsonObject e = new JsonObject();
                e.addProperty("dimension", k.dimension());
                e.addProperty("x", k.x());
                e.addProperty("y", k.y());
                e.addProperty("z", k.z());
                e.addProperty("reason", k.reason());
                sk.add(e);
            }
            o.add("skipped", sk);

            JsonArray h = new JsonArray();
            for (String hint : d.hints()) h.add(hint);
            o.add("hints", h);
        }
        return o;
    }

    /** Flat CSV (header + one row per network), rate columns fixed to four decimals. */
    public static String toCsv(List<NetworkReport> reports) {
        // Every row, including the last one, ends with a newline, and a header is written even for
        // an empty list.
        StringBuilder sb = new StringBuilder(CSV_HEADER).append('\n');
        for (int i = 0; i < reports.size(); i++) {
            NetworkReport r = reports.get(i);
            // Only the dimension goes through csv quoting because every other column is numeric;
            // the last column divides bytes by 1024 to match kb_per_s, so 2048 bytes per second
            // becomes 2.0000.
            sb.append(i + 1).append(',')
              .append(csv(r.dimension())).append(',')
              .append(r.x()).append(',').append(r.y()).append(',').append(r.z()).append(',')
              .append(r.inventories()).append(',').append(r.slots()).append(',').append(r.slotsUsed()).append(',')
              .append(num(r.avgMs())).append(',').append(num(r.peakMs())).append(',')
              .append(num(r.rescansPerMin())).append(',').append(num(r.rebuildsPerMin())).append(',')
              .append(r.playersWatching()).append(',').append(num(r.packetsPerSec())).append(',')
              .append(num(r.bytesPerSec() / 1024.0))
              .append('\n');
        }
        return sb.toString();
    }

    /**
     * Locale.ROOT keeps the decimal separator a dot, so it can never clash with the comma between
     * CSV columns.
     */
    private static String num(double d) {
        return String.format(Locale.ROOT, "%.4f", d);
    }

    /**
     * Rounds half up to four decimals, for example 1.234567 becomes 12345.67, then 12346, then
     * 1.2346.
     */
    private static double round(double d) {
        return Math.round(d * 10000.0) / 10000.0;
    }

    /** Quote a CSV field only when it needs it (commas / quotes / newlines). */
    static String csv(String s) {
        // Fields are returned unchanged unless they contain a comma, quote, CR or LF; otherwise
        // inner quotes are doubled and the field is wrapped, so a"b becomes "a""b". A null s
        // throws NullPointerException.
        if (s.indexOf(',') < 0 && s.indexOf('"') < 0 && s.indexOf('\n') < 0 && s.indexOf('\r') < 0) return s;
        return "\"" + s.replace("\"", "\"\"") + "\"";
    }
}
