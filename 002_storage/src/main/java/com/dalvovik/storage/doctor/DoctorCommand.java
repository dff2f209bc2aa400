/*
 * Registers the doctor command tree under one root literal and implements each subcommand: a
 * cost-ranked top list, a report for one network, a stats reset, a config and tag dump, block
 * diagnostics, and a file export. Each handler gets its data from DoctorScan or NetworkDoctor,
 * builds styled chat components with the small text factories (tr, label, val, ms, line, pos), and
 * sends them to the command source. All translation keys share KEY_PREFIX, so callers pass only
 * the suffix. atLines, blockLines and summaryLine return components instead of sending them, so
 * other code can reuse the same rendering. Handlers return an int result, usually a count, and 0
 * on the failure paths.
 */
package com.dalvovik.storage.doctor;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.dalvovik.storage.Config;
import com.dalvovik.storage.StorageTags;
import com.dalvovik.storage.block.entity.InventoryConnectorBlockEntity;
import com.dalvovik.storage.util.ItemLocator;

import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2181;
import net.minecraft.class_2232;
import net.minecraft.class_2248;
import net.minecraft.class_2262;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;

/**
 * Network Doctor: the top-N overview, a full report for one network, one-block
 * diagnostics (live in the world and by block id), the config dump, and the
 * JSON/CSV export.
 */
public final class DoctorCommand {
    /** Root literal of the command tree. */
    public static final String ROOT = "simple_storage_remastered";

    /**
     * Every key passed to tr, and the UNKNOWN_BLOCK message, gets this prefix, so the suffix
     * "none" resolves to "chat.simple_storage_remastered.doctor.none".
     */
    private static final String KEY_PREFIX = "chat.simple_storage_remastered.doctor.";
    /** Maximum entries listed before a "more" note. */
    private static final int LISTED = 6;
    /**
     * Maximum tag ids printed per tag by tagLines before the "more" note; a tag with 20 ids prints
     * 16 and then "more" with 4.
     */
    private static final int TAG_LISTED = 16;
    /** Milliseconds per game tick, for the share-of-tick figure in the top total. */
    private static final double TICK_MS = 50.0;
    /** Unknown block id. */
    private static final com.mojang.brigadier.exceptions.DynamicCommandExceptionType UNKNOWN_BLOCK =
            new com.mojang.brigadier.exceptions.DynamicCommandExceptionType(
                    id -> net.minecraft.class_2561.method_43469(KEY_PREFIX + "block.unknown", String.valueOf(id)));

    /**
     * Holder of static members only; the private constructor blocks instances.
     */
    private DoctorCommand() {}

    /**
     * The requires predicate on the root gates every subcommand below it. "top" without a count
     * uses 5, and the count argument only accepts 1 to 100. "at" without a position falls back to
     * the looked-at block, and a dimension can only follow a position. "block" has three forms:
     * looked at, at a position (with an optional dimension, else the source's own level), or by
     * registry id with suggestions taken from the registry's keys.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247(ROOT)
                .requires(src -> src.method_9259(2))
                .then(class_2170.method_9247("doctor")
                        .then(class_2170.method_9247("top")
                                .executes(c -> top(c.getSource(), 5))
                                .then(class_2170.method_9244("count", IntegerArgumentType.integer(1, 100))
                                        .executes(c -> top(c.getSource(), IntegerArgumentType.getInteger(c, "count")))))
                        .then(class_2170.method_9247("at")
                                .executes(c -> at(c.getSource(), null, null))
                                .then(class_2170.method_9244("pos", class_2262.method_9698())
                                        .executes(c -> at(c.getSource(), class_2262.method_48299(c, "pos"), null))
                                        .then(class_2170.method_9244("dimension", class_2181.method_9288())
                                                .executes(c -> at(c.getSource(), class_2262.method_48299(c, "pos"),
                                                        class_2181.method_9289(c, "dimension"))))))
                        .then(class_2170.method_9247("reset")
                                .executes(c -> reset(c.getSource())))
                        .then(class_2170.method_9247("config")
                                .executes(c -> config(c.getSource())))
                        .then(class_2170.method_9247("block")
                                .executes(c -> blockLookedAt(c.getSource()))
                                .then(class_2170.method_9247("at")
                                        .then(class_2170.method_9244("pos", class_2262.method_9698())
                                                .executes(c -> blockAt(c.getSource(),
                                                        c.getSource().method_9225(), class_2262.method_48299(c, "pos")))
                                                .then(class_2170.method_9244("dimension", class_2181.method_9288())
                                                        .executes(c -> blockAt(c.getSource(),
                                                                class_2181.method_9289(c, "dimension"),
                                                                class_2262.method_48299(c, "pos"))))))
                                .then(class_2170.method_9244("block", class_2232.method_9441())
                                        .suggests((c, b) -> class_2172.method_9270(class_7923.field_41175.method_10235(), b))
                                        .executes(c -> blockById(c.getSource(), class_2232.method_9443(c, "block")))))
                        .then(class_2170.method_9247("export")
                                .executes(c -> export(c.getSource())))));
    }

    // --- text factories ---

    private static net.minecraft.class_5250 tr(String key, Object... args) {
        // Arguments pass through unchanged, so they may be plain values or already styled
        // components.
        return net.minecraft.class_2561.method_43469(KEY_PREFIX + key, args);
    }

    private static net.minecraft.class_5250 label(String key, Object... args) {
        // Label text around values; always one fixed style so that val values stand out against
        // it.
        return tr(key, args).method_27692(class_124.field_1080);
    }

    private static net.minecraft.class_5250 val(String s) {
        // Value style, the counterpart of label.
        return net.minecraft.class_2561.method_43470(s).method_27692(class_124.field_1068);
    }

    private static net.minecraft.class_5250 val(long n) {
        // Numbers are formatted by DoctorFormat.count before styling, so every count in the output
        // shares one format.
        return val(DoctorFormat.count(n));
    }

    private static net.minecraft.class_5250 unit(String key) {
        // Unit keys sit under "unit.", so "ms_per_tick" resolves to KEY_PREFIX +
        // "unit.ms_per_tick"; the style is the dim one used for side notes.
        return tr("unit." + key).method_27692(class_124.field_1063);
    }

    private static class_124 costColor(double ms) {
        // Three bands: below 0.5 ms, 0.5 up to but not including 2.0 ms, and 2.0 ms or more; 1.2
        // gets the middle style. NaN fails both comparisons and lands in the third band.
        return ms < 0.5 ? class_124.field_1060 : ms < 2.0 ? class_124.field_1054 : class_124.field_1061;
    }

    private static net.minecraft.class_5250 ms(double ms, String unitKey) {
        // Number coloured by costColor, a space, then the unit text, which keeps its own unit
        // style.
        return net.minecraft.class_2561.method_43470(DoctorFormat.ms(ms))
                .method_27692(costColor(ms)).method_27693(" ").method_10852(unit(unitKey));
    }

    private static net.minecraft.class_5250 prefix() {
        // The styled tag that opens every header line.
        return tr("prefix").method_27692(class_124.field_1065);
    }

    /** One output line: a leading space is the continuation padding. */
    private static net.minecraft.class_5250 line(net.minecraft.class_2561... parts) {
        // The parts become siblings of the padding text, in the order given.
        var c = net.minecraft.class_2561.method_43470(" ");
        for (var p : parts) c.method_10852(p);
        return c;
    }

    private static void send(class_2168 src, net.minecraft.class_2561 c) {
        // The supplier only returns the component built beforehand.
        src.method_9226(() -> c, false);
    }

    private static void header(class_2168 src, net.minecraft.class_2561 content) {
        // Header lines start with the prefix instead of the space padding that line uses, so a
        // report reads as one prefixed line followed by indented ones.
        send(src, net.minecraft.class_2561.method_43473().method_10852(prefix()).method_27693(" ").method_10852(content));
    }

    /**
     * When method_12836 of the id equals "minecraft", only the method_12832 text is shown; any
     * other id is shown in full through toString.
     */
    public static String dimensionName(class_5321<class_1937> dim) {
        net.minecraft.class_2960 l = dim.method_29177();
        return "minecraft".equals(l.method_12836()) ? l.method_12832() : l.toString();
    }

    private static boolean isConsole(class_2168 src) {
        // A source whose method_44023 is null counts as the console; lookedAt relies on the same
        // null check.
        return src.method_44023() == null;
    }

    /**
     * A coordinate text; for players a click teleports there and shift-click inserts the
     * matching doctor at command. The dimension is appended for the console or when it
     * differs from the source's own.
     */
    public static net.minecraft.class_5250 pos(class_2168 src, class_5321<class_1937> dim,
                                               class_2338 p, @Nullable net.minecraft.class_2561 title) {
        // The visible text is always "[x, y, z]"; the steps below add click behaviour and the
        // dimension name.
        net.minecraft.class_5250 c = net.minecraft.class_2561
                .method_43470("[" + p.method_10263() + ", " + p.method_10264() + ", " + p.method_10260() + "]")
                .method_27692(class_124.field_1075);
        if (!isConsole(src)) {
            // The teleport goes to y + 1, one block above the given position, and uses the full
            // dimension id instead of the shortened name.
            String tp = "/execute in " + dim.method_29177() + " run tp @s "
                    + p.method_10263() + " " + (p.method_10264() + 1) + " " + p.method_10260();
            // Rebuilds the at command from the same coordinates and full dimension id, so
            // inserting it reproduces the report for this exact spot.
            String at = "/" + ROOT + " doctor at " + p.method_10263() + " " + p.method_10264()
                    + " " + p.method_10260() + " " + dim.method_29177();
            var hover = net.minecraft.class_2561.method_43473();
            // The title line is optional; with a null title the hover shows only the two usage
            // hints.
            if (title != null) hover.method_10852(net.minecraft.class_2561.method_43473()
                    .method_10852(title).method_27692(class_124.field_1068)).method_27693("\n");
            hover.method_10852(tr("pos.click").method_27692(class_124.field_1080));
            hover.method_27693("\n");
            hover.method_10852(tr("pos.shift_click").method_27692(class_124.field_1080));
            // Click, insertion and hover are only attached for non-console sources, since the
            // console cannot use them.
            c.method_27694(s -> s.method_10958(new net.minecraft.class_2558(
                            net.minecraft.class_2558.class_2559.field_11745, tp))
                    .method_10975(at)
                    .method_10949(new net.minecraft.class_2568(
                            net.minecraft.class_2568.class_5247.field_24342, hover)));
        }
        // For the console, or when dim differs from the source's own level, the dimension name is
        // appended; c is wrapped in a new root so the name sits beside the coordinate component
        // rather than inside it.
        if (isConsole(src) || !dim.equals(src.method_9225().method_27983())) {
            c = net.minecraft.class_2561.method_43473().method_10852(c).method_27693(" ")
                    .method_10852(net.minecraft.class_2561.method_43470(dimensionName(dim)).method_27692(class_124.field_1064));
        }
        return c;
    }

    private static net.minecraft.class_2561 connectorTitle() {
        // Uses the block's own translation key, outside KEY_PREFIX.
        return net.minecraft.class_2561.method_43471("block.simple_storage_remastered.inventory_connector");
    }

    /** "N terminal"/"N filter blocks": key or the cardinality-selected ".one" sibling. */
    private static net.minecraft.class_5250 count(String key, long n) {
        // n == 1 picks the ".one" key, so count("terminals", 1) uses "count.terminals.one" while 0
        // or 2 use "count.terminals".
        return tr("count." + key + (n == 1L ? ".one" : ""), val(n)).method_27692(class_124.field_1080);
    }

    private static net.minecraft.class_5250 join(List<? extends net.minecraft.class_2561> parts, String sep) {
        // The separator is added only between parts, in label style; an empty list gives an empty
        // component and one part gives that part alone.
        var c = net.minecraft.class_2561.method_43473();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) c.method_10852(net.minecraft.class_2561.method_43470(sep).method_27692(class_124.field_1080));
            c.method_10852(parts.get(i));
        }
        return c;
    }

    // --- /top: the fast overview ---

    static int top(class_2168 src, int count) {
        // The list order from DoctorScan.byCost gives each network its rank number below.
        var server = src.method_9211();
        List<InventoryConnectorBlockEntity> list = DoctorScan.byCost(server);
        if (list.isEmpty()) {
            header(src, label("none"));
            return 0;
        }
        // Ranks shown are capped by both the request and the number of networks; asking for 10
        // with 3 networks shows 3.
        int shown = Math.min(count, list.size());
        double window = 0;
        double total = 0;
        List<NetworkReport> reports = new ArrayList<>();
        // A quick report is made for every network, not only the shown ones, so the total and
        // window cover all of them.
        for (InventoryConnectorBlockEntity c : list) {
            NetworkReport r = DoctorScan.quick(c, server);
            reports.add(r);
            // The header's window is the largest window among all networks.
            window = Math.max(window, r.windowSeconds());
            total += r.avgMs();
        }
        header(src, net.minecraft.class_2561.method_43473()
                .method_10852(tr("top.header").method_27692(class_124.field_1068))
                .method_27693(" ").method_10852(tr("top.window", DoctorFormat.rate(window), shown, list.size())
                        .method_27692(class_124.field_1063)));
        // Reports are indexed in the same order as list, so reports.get(i) is rank i + 1.
        for (int i = 0; i < shown; i++) {
            NetworkReport r = reports.get(i);
            send(src, line(
                    net.minecraft.class_2561.method_43470((i + 1) + ". ").method_27692(class_124.field_1080),
                    pos(src, DoctorScan.dimensionOf(r), new class_2338(r.x(), r.y(), r.z()), connectorTitle()),
                    net.minecraft.class_2561.method_43470(" "),
                    label("top.line", val(r.inventories()), val(r.slots()),
                            ms(r.avgMs(), "ms_per_tick"), val(DoctorFormat.ms(r.peakMs())))));
        }
        // The total is also shown as a share of one tick; a total of 5 ms gives 5 / 50 = 0.1 for
        // DoctorFormat.share.
        send(src, line(label("top.total", val(list.size()), ms(total, "ms_per_tick"),
                val(DoctorFormat.share(total / TICK_MS)))));
        // Returns the number of networks found, not the number listed.
        return list.size();
    }

    // --- /at: one network at a position ---

    @Nullable
    private static class_2338 lookedAt(class_2168 src) {
        // Only a source with a non-null method_44023 can look at anything; the console gets null
        // and the caller prints the no-target message.
        var p = src.method_44023();
        if (p == null) return null;
        // Traces up to 32.0 blocks out from the source's view.
        var hit = p.method_5745(32.0, 1.0F, false);
        // Only a hit that is a class_3965 and whose type is field_1332 yields a position; any
        // other result counts as no target.
        if (hit instanceof net.minecraft.class_3965 b && hit.method_17783() == class_239.class_240.field_1332) {
            return b.method_17777();
        }
        return null;
    }

    static int at(class_2168 src, @Nullable class_2338 pos, @Nullable class_3218 dim) {
        // Without a dimension argument the source's own level is used, and a looked-at block is
        // also resolved in that level.
        class_3218 level = dim != null ? dim : src.method_9225();
        if (pos == null) pos = lookedAt(src);
        if (pos == null) {
            header(src, label("no_target"));
            return 0;
        }
        // find returns null when no connector network is found at the position; the message then
        // links the probed spot.
        InventoryConnectorBlockEntity c = DoctorScan.find(level, pos);
        if (c == null) {
            header(src, label("no_network", pos(src, level.method_27983(), pos, null)));
            return 0;
        }
        // A full report, with details, unlike the quick reports that top uses.
        NetworkReport r = DoctorScan.full(c, src.method_9211());
        for (net.minecraft.class_2561 l : atLines(src, r)) send(src, l);
        // At least 1 on success, so a network with zero inventories still differs from the failure
        // result 0.
        return Math.max(1, r.inventories());
    }

    public static List<net.minecraft.class_2561> atLines(class_2168 src, NetworkReport r) {
        // The detail block is required here; quick reports from top are not passed to this method.
        NetworkReport.Details d = r.details();
        class_5321<class_1937> dim = DoctorScan.dimensionOf(r);
        List<net.minecraft.class_2561> out = new ArrayList<>();
        // The console header leaves out the dimension name, since pos already appended it for
        // console sources.
        out.add(net.minecraft.class_2561.method_43473()
                .method_10852(prefix()).method_27693(" ")
                .method_10852(tr("at.header", pos(src, dim, new class_2338(r.x(), r.y(), r.z()), connectorTitle()))
                        .method_27692(class_124.field_1068))
                .method_27693(" ")
                .method_10852((isConsole(src)
                        ? tr("at.header.detail.console", connectorTitle())
                        : tr("at.header.detail", connectorTitle(), dimensionName(dim)))
                        .method_27692(class_124.field_1063)));
        // inventories and duplicates
        var inv = label("at.inventories", val(r.inventories()));
        // Only non-zero duplicate kinds are listed; with 3 duplicates made of 2 same-storage and 1
        // network, the note shows those two parts.
        if (d.duplicates() > 0) {
            List<net.minecraft.class_2561> parts = new ArrayList<>();
            if (d.dupSameStorage() > 0) parts.add(tr("dup.same_storage", DoctorFormat.count(d.dupSameStorage())));
            if (d.dupReachedTwice() > 0) parts.add(tr("dup.reached_twice", DoctorFormat.count(d.dupReachedTwice())));
            if (d.dupNetwork() > 0) parts.add(tr("dup.network", DoctorFormat.count(d.dupNetwork())));
            inv.method_27693(" ").method_10852(tr("at.duplicates", DoctorFormat.count(d.duplicates()),
                    join(parts, ", ")).method_27692(class_124.field_1063));
        }
        // The labelled note is added only when at least one labelled inventory is counted.
        if (d.labelled() > 0) inv.method_27693(" ").method_10852(
                tr("at.labelled", DoctorFormat.count(d.labelled())).method_27692(class_124.field_1075));
        out.add(line(inv));
        // Usage percent comes from DoctorFormat.percent over used and total slots, followed by the
        // unique item count.
        out.add(line(label("at.slots", val(r.slotsUsed()), val(r.slots()),
                val(DoctorFormat.percent(r.slotsUsed(), r.slots())), val(d.uniqueItems()))));
        // Cables and cable connectors are always listed, even at zero; the other block kinds
        // appear only when present.
        List<net.minecraft.class_2561> blocks = new ArrayList<>();
        blocks.add(count("cables", d.cables()));
        blocks.add(count("cable_connectors", d.cableConnectors()));
        if (d.interfaces() > 0) blocks.add(count("interfaces", d.interfaces()));
        if (d.proxies() > 0) blocks.add(count("proxies", d.proxies()));
        if (d.links() > 0) blocks.add(count("links", d.links()));
        if (d.linkedConnectors() > 0) blocks.add(count("linked_connectors", d.linkedConnectors()));
        var bl = label("at.blocks", join(blocks, " \u00b7 "));
        // The truncation note follows the block list when the cable walk was cut short.
        if (d.cablesTruncated()) bl.method_27693(" ")
                .method_10852(tr("at.blocks.truncated").method_27692(class_124.field_1063));
        out.add(line(bl));
        // Skipped inventories: at most LISTED entries, each a position whose hover title is its
        // reason; with 9 skipped, 6 are listed and "more" reports 3.
        if (d.skipped().isEmpty()) {
            out.add(line(label("at.skipped.none")));
        } else {
            List<net.minecraft.class_2561> sk = new ArrayList<>();
            for (int i = 0; i < d.skipped().size() && i < LISTED; i++) {
                var s = d.skipped().get(i);
                sk.add(net.minecraft.class_2561.method_43473()
                        .method_10852(pos(src, dim, new class_2338(s.x(), s.y(), s.z()), tr("reason." + s.reason())))
                        .method_27693(" ").method_10852(tr("reason." + s.reason()).method_27692(class_124.field_1063)));
            }
            var l = label("at.skipped", net.minecraft.class_2561.method_43470(DoctorFormat.count(d.skipped().size()))
                    .method_27692(class_124.field_1054), join(sk, ", "));
            if (d.skipped().size() > LISTED) {
                l.method_27693(" ").method_10852(tr("more", DoctorFormat.count(d.skipped().size() - LISTED))
                        .method_27692(class_124.field_1063));
            }
            out.add(line(l));
        }
        // All five attachment counts are always shown, zeros included, in a fixed order.
        out.add(line(label("at.attached", join(List.of(
                count("terminals", d.terminals()),
                count("crafting_terminals", d.craftingTerminals()),
                count("hoppers", d.hoppers()),
                count("emitters", d.emitters()),
                count("filter_blocks", d.filterBlocks())), " \u00b7 "))));
        // cost, averaged over the measurement window
        out.add(line(label("at.cost", ms(r.avgMs(), "ms_per_tick"),
                net.minecraft.class_2561.method_43473()
                        .method_10852(val(DoctorFormat.ms(r.peakMs()))).method_27693(" ")
                        .method_10852(unit("ms")),
                val(DoctorFormat.rate(r.rescansPerMin())), val(DoctorFormat.rate(r.rebuildsPerMin()))),
                net.minecraft.class_2561.method_43470(" "),
                tr("at.window", DoctorFormat.rate(r.windowSeconds())).method_27692(class_124.field_1063)));
        // Sync line: players watching, packets per second, and traffic in kilobytes per second
        // with its unit.
        out.add(line(label("at.sync", val(r.playersWatching()),
                val(DoctorFormat.rate(r.packetsPerSec())),
                net.minecraft.class_2561.method_43473()
                        .method_10852(val(DoctorFormat.kilobytes(r.bytesPerSec()))).method_27693(" ")
                        .method_10852(unit("kb_per_s")))));
        // A cap above 0 shows the cap and how many are over it; 0 or less prints the off message
        // instead.
        if (d.cap() > 0) {
            out.add(line(label("at.cap", val(d.cap()), val(d.overCap()))));
        } else {
            out.add(line(label("at.cap.off", tr("at.cap.off_value").method_27692(class_124.field_1063))));
        }
        // Each hint code selects the single argument its text needs; any other code gets an empty
        // string. CABLES_TRUNCATED reads the live config limit, not a value stored in the report.
        for (String h : d.hints()) {
            String s = switch (h) {
                case NetworkReport.Hints.CABLES_TRUNCATED -> DoctorFormat.count(Config.get().invConnectorMaxCables);
                case NetworkReport.Hints.OVER_CAP -> DoctorFormat.count(d.overCap());
                case NetworkReport.Hints.REBUILDS -> DoctorFormat.rate(r.rebuildsPerMin());
                case NetworkReport.Hints.RESCANS -> DoctorFormat.rate(r.rescansPerMin());
                case NetworkReport.Hints.SYNC -> DoctorFormat.rate(r.packetsPerSec());
                default -> "";
            };
            // Hint text uses the key "hint." + code and is highlighted inside the common hint
            // label.
            out.add(line(label("hint", tr("hint." + h, s).method_27692(class_124.field_1054))));
        }
        // tidy progress, if a tidy job runs on this network
        var tidy = dim != null ? com.dalvovik.storage.tidy.TidyManager.jobAt(dim,
                new class_2338(r.x(), r.y(), r.z())) : null;
        // A tidy line appears only when TidyManager reports a job at this connector's position.
        if (tidy != null) {
            // In the EXECUTE phase progress is processed of planned; any other phase shows indexed
            // of total inventories.
            out.add(line(tidy.phase() == com.dalvovik.storage.tidy.TidyJob.Phase.EXECUTE
                    ? label("at.tidy.running", val(tidy.processed()), val(tidy.planned()))
                    : label("at.tidy.planning", val(tidy.indexedInventories()), val(tidy.inventories()))));
        }
        // The footnote always closes the report, in dim style plus a second format.
        out.add(line(tr("footnote")
                .method_27695(class_124.field_1063, class_124.field_1056)));
        return out;
    }

    // --- /reset ---

    static int reset(class_2168 src) {
        // Clears the doctor stats of every connector returned by NetworkDoctor.connectors; the
        // result is that count, 0 when there are none.
        List<InventoryConnectorBlockEntity> list = NetworkDoctor.connectors(src.method_9211());
        for (InventoryConnectorBlockEntity c : list) c.getDoctorStats().reset();
        header(src, label("reset", val(list.size())));
        return list.size();
    }

    // --- /config ---

    private static String str(Object o) {
        // Lists are joined with ", " and an empty list prints "[]"; anything else goes through
        // String.valueOf, so null prints "null".
        if (o instanceof List<?> l) {
            return l.isEmpty() ? "[]" : String.join(", ", l.stream().map(String::valueOf).toList());
        }
        return String.valueOf(o);
    }

    private static void configLine(class_2168 src, String name, Object value, Object def) {
        // Objects.equals handles null on either side, and boxed values from Field.get compare by
        // value.
        boolean changed = !Objects.equals(value, def);
        var c = line(net.minecraft.class_2561.method_43470(name + " = ").method_27692(class_124.field_1080),
                net.minecraft.class_2561.method_43470(str(value))
                        .method_27692(changed ? class_124.field_1054 : class_124.field_1068));
        // The default is shown only for changed values, so unchanged lines stay short.
        if (changed) c.method_27693(" ")
                .method_10852(tr("config.default", str(def)).method_27692(class_124.field_1063));
        send(src, c);
    }

    /** The public, non-static, non-transient primitive or String fields of {@link Config}, except configVersion. */
    public static List<java.lang.reflect.Field> configFields() {
        // Order follows getDeclaredFields, which Java does not promise to be declaration order.
        List<java.lang.reflect.Field> out = new ArrayList<>();
        for (java.lang.reflect.Field f : Config.class.getDeclaredFields()) {
            int m = f.getModifiers();
            if (!Modifier.isPublic(m) || Modifier.isStatic(m) || Modifier.isTransient(m)) continue;
            if ("configVersion".equals(f.getName())) continue;
            Class<?> t = f.getType();
            // Only primitive and String fields qualify; collections and other types are printed by
            // explicit lines in config.
            if (t.isPrimitive() || t == String.class) out.add(f);
        }
        return out;
    }

    static int config(class_2168 src) {
        // Current and default configs are read through the same Field objects, so each line
        // compares like with like.
        Config cfg = Config.get();
        Config def = Config.defaults();
        header(src, net.minecraft.class_2561.method_43473()
                .method_10852(tr("config.header").method_27692(class_124.field_1068))
                .method_27693(" ").method_10852(tr("config.legend").method_27692(class_124.field_1063)));
        int n = 0;
        for (java.lang.reflect.Field f : configFields()) {
            // One line per qualifying field; n counts only lines that were printed.
            try {
                configLine(src, f.getName(), f.get(cfg), f.get(def));
                n++;
            } catch (IllegalAccessException ignored) {
                // public field, cannot throw
            }
        }
        // The blocked lists are not picked up by configFields, so they are printed here; copying
        // them into lists lets str join them and lets Objects.equals compare them as ordered
        // lists.
        configLine(src, "blockedBlocks", List.copyOf(cfg.getBlockedBlockIds()), List.copyOf(def.getBlockedBlockIds()));
        // The resolved-block count is an extra line and is not counted in n.
        send(src, line(label("config.blocked_resolved", val(cfg.getBlockedBlocks().size()))));
        configLine(src, "blockedMods", List.copyOf(cfg.getBlockedMods()), List.copyOf(def.getBlockedMods()));
        // Adds the two list lines; the resolved count, tag and multiblock lines are not counted.
        n += 2;
        // resolved tag contents
        header(src, tr("config.tags").method_27692(class_124.field_1068));
        // Each tag prints its size and purpose, then up to TAG_LISTED resolved ids.
        tagLines(src, StorageTags.INV_CONNECTOR_SKIP, "connector_skip");
        tagLines(src, StorageTags.TRIMS, "trims");
        tagLines(src, StorageTags.INV_CONFIG_SKIP, "configurator_skip");
        tagLines(src, StorageTags.REMOTE_ACTIVATE, "remote_activate");
        tagLines(src, StorageTags.TIDY_SKIP, "tidy_skip");
        // Number of listeners registered on the multiblock inventory event.
        send(src, line(label("config.multiblock", val(
                com.dalvovik.storage.api.MultiblockInventoryAPI.EVENT.listenerCount()))));
        return n;
    }

    /** Resolved ids of a block tag, sorted. */
    public static List<String> tagContents(net.minecraft.class_6862<class_2248> tag) {
        // A tag absent from the registry gives an empty list; entries without a key are skipped,
        // and ids are sorted in natural string order.
        List<String> ids = new ArrayList<>();
        class_7923.field_41175.method_40266(tag).ifPresent(set ->
                set.forEach(h -> h.method_40230().ifPresent(k -> ids.add(k.method_29177().toString()))));
        ids.sort(null);
        return ids;
    }

    private static void tagLines(class_2168 src, net.minecraft.class_6862<class_2248> tag, String purpose) {
        List<String> ids = tagContents(tag);
        // Header line with the tag id after "#", its size, and the purpose text for the given key.
        send(src, line(net.minecraft.class_2561.method_43470("#" + tag.comp_327() + " ")
                .method_27692(class_124.field_1075),
                label("config.tag_size", val(ids.size())),
                net.minecraft.class_2561.method_43470(" "),
                tr("config.tag." + purpose).method_27692(class_124.field_1063)));
        // An empty tag prints only its header line.
        if (ids.isEmpty()) return;
        // Up to TAG_LISTED ids on one line, indented by three spaces.
        var l = net.minecraft.class_2561.method_43470(
                "   " + String.join(", ", ids.subList(0, Math.min(TAG_LISTED, ids.size())))
        ).method_27692(class_124.field_1068);
        if (ids.size() > TAG_LISTED) {
            l.method_27693(" ").method_10852(tr("more", DoctorFormat.count(ids.size() - TAG_LISTED))
                    .method_27692(class_124.field_1063));
        }
        send(src, l);
    }

    // --- /block: live, and pure by block id ---

    static int blockLookedAt(class_2168 src) {
        // The looked-at block is always checked in the source's own level.
        class_2338 p = lookedAt(src);
        if (p == null) {
            header(src, label("no_target"));
            return 0;
        }
        return blockAt(src, src.method_9225(), p);
    }

    static int blockAt(class_2168 src, class_3218 level, class_2338 pos) {
        // When method_8477 rejects the position, the block.unloaded message is shown and no check
        // runs.
        if (!level.method_8477(pos)) {
            header(src, label("block.unloaded", pos(src, level.method_27983(), pos, null)));
            return 0;
        }
        // The live check passes the block, level and position, so findings can depend on the
        // placed block.
        return showBlock(src, DoctorScan.checkBlock(level.method_8320(pos).method_26204(), level, pos));
    }

    static int blockById(class_2168 src, net.minecraft.class_2960 id) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        // An id missing from the registry fails the command with the UNKNOWN_BLOCK message; the
        // check then gets null level and position, so its findings rest on the block alone.
        class_2248 b = class_7923.field_41175.method_17966(id).orElseThrow(() -> UNKNOWN_BLOCK.create(id));
        return showBlock(src, DoctorScan.checkBlock(b, null, null));
    }

    private static Object renderArg(class_2168 src, Object o) {
        // Locations become clickable positions, Integer and Long become formatted counts, and any
        // other value, Double included, is shown through String.valueOf.
        if (o instanceof ItemLocator.Location l) return pos(src, l.dimension(), l.pos(), connectorTitle());
        if (o instanceof Integer || o instanceof Long) return val(((Number) o).longValue());
        return val(String.valueOf(o));
    }

    private static class_124 verdictColor(DoctorScan.Verdict v) {
        // The switch has no default, so a new Verdict constant stops this from compiling until a
        // style is chosen for it.
        return switch (v) {
            case JOINS -> class_124.field_1060;
            case CABLE_CONNECTOR_ONLY, CHECK_PLACED -> class_124.field_1054;
            case CANNOT_JOIN, EXCLUDED -> class_124.field_1061;
            case NETWORK_BLOCK, TRIM -> class_124.field_1075;
        };
    }

    public static List<net.minecraft.class_2561> blockLines(class_2168 src, DoctorScan.BlockCheck bc) {
        List<net.minecraft.class_2561> out = new ArrayList<>();
        // Header with the block id, and for live checks the position where it was examined.
        var h = net.minecraft.class_2561.method_43473().method_10852(prefix()).method_27693(" ")
                .method_10852(tr("block.header", net.minecraft.class_2561.method_43470(bc.blockId())
                        .method_27692(class_124.field_1068)).method_27692(class_124.field_1068));
        // at is set only for checks of a placed block; blockById passes null level and position.
        if (bc.at() != null) h.method_27693(" ").method_10852(
                tr("block.header.at", pos(src, bc.at().dimension(), bc.at().pos(), null))
                        .method_27692(class_124.field_1063));
        out.add(h);
        // Each finding uses the key "block." + code, with every argument rendered by renderArg.
        for (DoctorScan.Finding f : bc.findings()) {
            Object[] args = new Object[f.args().size()];
            for (int i = 0; i < args.length; i++) args[i] = renderArg(src, f.args().get(i));
            out.add(line(label("block." + f.code(), args)));
        }
        // The verdict name is lowercased with Locale.ROOT, so CANNOT_JOIN uses the key
        // "verdict.cannot_join".
        out.add(line(label("block.verdict", tr("verdict." + bc.verdict().name().toLowerCase(Locale.ROOT))
                .method_27692(verdictColor(bc.verdict())))));
        return out;
    }

    private static int showBlock(class_2168 src, DoctorScan.BlockCheck bc) {
        for (net.minecraft.class_2561 l : blockLines(src, bc)) send(src, l);
        // The first Verdict constant returns 1, so no verdict yields the failure value 0;
        // reordering Verdict changes these results.
        return bc.verdict().ordinal() + 1; // one distinct result value per verdict
    }

    // --- /export ---

    private static final DateTimeFormatter FILE_STAMP =
            DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss", Locale.ROOT);

    /**
     * Exports go under the server's method_27050 directory, in ROOT/doctor.
     */
    public static Path exportDir(net.minecraft.server.MinecraftServer server) {
        return server.method_27050(net.minecraft.class_5218.field_24188)
                .resolve(ROOT).resolve("doctor").normalize();
    }

    /** Writes a JSON and CSV report pair and returns the JSON path. */
    public static Path writeExport(net.minecraft.server.MinecraftServer server) throws java.io.IOException {
        // Full reports for every network, in the order given by DoctorScan.byCost.
        List<NetworkReport> reports = new ArrayList<>();
        for (InventoryConnectorBlockEntity c : DoctorScan.byCost(server)) {
            reports.add(DoctorScan.full(c, server));
        }
        LocalDateTime now = LocalDateTime.now();
        Path dir = exportDir(server);
        java.nio.file.Files.createDirectories(dir);
        // The base name uses the time to the second; if the file exists, "-2", "-3" and so on are
        // tried until a free name is found.
        String base = "doctor-" + FILE_STAMP.format(now);
        Path json = dir.resolve(base + ".json");
        for (int i = 2; java.nio.file.Files.exists(json); i++) {
            json = dir.resolve(base + "-" + i + ".json");
        }
        String name = json.getFileName().toString();
        // Removes ".json" (5 characters) so the CSV shares the chosen base name, collision suffix
        // included.
        Path csv = dir.resolve(name.substring(0, name.length() - 5) + ".csv");
        // The JSON carries the same export time, without nanoseconds, as its timestamp text.
        java.nio.file.Files.writeString(json, DoctorExport.toJsonString(
                reports, now.withNano(0).toString(), 5), java.nio.charset.StandardCharsets.UTF_8);
        // The CSV is written after the JSON; if this write fails, the JSON file stays on disk.
        java.nio.file.Files.writeString(csv, DoctorExport.toCsv(reports), java.nio.charset.StandardCharsets.UTF_8);
        return json;
    }

    static int export(class_2168 src) {
        try {
            // The network count for the message comes from NetworkDoctor.connectors, separately
            // from the scan inside writeExport.
            int n = NetworkDoctor.connectors(src.method_9211()).size();
            Path json = writeExport(src.method_9211());
            // the CSV sits next to the JSON with the same base name
            String p = json.toAbsolutePath().normalize().toString();
            // Derives the CSV path with the same 5-character strip that writeExport used.
            String csv = p.substring(0, p.length() - 5) + ".csv";
            // Both paths get the insertion that pos uses for shift-click, so they can be placed
            // into chat.
            header(src, label("export.done", val(n),
                    net.minecraft.class_2561.method_43470(p).method_27694(s -> s.method_10977(class_124.field_1075).method_10975(p)),
                    net.minecraft.class_2561.method_43470(csv).method_27694(s -> s.method_10977(class_124.field_1075).method_10975(csv))));
            // At least 1 on success, so an export of zero networks still differs from the failure
            // result 0.
            return Math.max(1, n);
        } catch (java.io.IOException | RuntimeException e) {
            com.dalvovik.storage.StorageMod.LOGGER.warn("Network Doctor export failed", e);
            src.method_9213(tr("export.failed", String.valueOf(e.getMessage())));
            return 0;
        }
    }

    // --- compact network line ---

    /** One compact network summary line, no command affordances. */
    public static net.minecraft.class_2561 summaryLine(InventoryConnectorBlockEntity c, net.minecraft.server.MinecraftServer server) {
        // Uses the lighter summary scan and builds no click targets, so it works without a command
        // source.
        DoctorScan.Summary s = DoctorScan.summary(c, server);
        // Used slots are clamped at 0 in case the free count exceeds the total.
        int used = Math.max(0, s.slots() - s.slotsFree());
        return net.minecraft.class_2561.method_43473()
                .method_10852(tr("network_prefix").method_27692(class_124.field_1065))
                .method_27693(" ").method_10852(label("summary", val(s.inventories()), val(s.slots()),
                        val(DoctorFormat.percent(used, s.slots())), val(s.terminals()), val(s.duplicates())));
    }
}
