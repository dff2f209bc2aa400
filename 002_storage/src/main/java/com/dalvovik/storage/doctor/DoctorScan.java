package com.dalvovik.storage.doctor;

import com.dalvovik.storage.Config;
import com.dalvovik.storage.StorageTags;
import com.dalvovik.storage.block.IInventoryCable;
import com.dalvovik.storage.block.entity.AbstractFilterBlockEntity;
import com.dalvovik.storage.block.entity.IInventoryConnector;
import com.dalvovik.storage.block.entity.InventoryConnectorBlockEntity;
import com.dalvovik.storage.block.entity.InventoryInterfaceBlockEntity;
import com.dalvovik.storage.block.entity.StorageTerminalBlockEntity;
import com.dalvovik.storage.inventory.FrameLabel;
import com.dalvovik.storage.inventory.IInventoryAccess;
import com.dalvovik.storage.inventory.IInventoryLink;
import com.dalvovik.storage.inventory.IProxy;
import com.dalvovik.storage.inventory.InventoryCableNetwork;
import com.dalvovik.storage.inventory.MultiInventoryAccess;
import com.dalvovik.storage.inventory.PlatformFilteredInventoryAccess;
import com.dalvovik.storage.inventory.PlatformInventoryAccess;
import com.dalvovik.storage.inventory.PlatformMultiInventoryAccess;
import com.dalvovik.storage.util.InventoryConnectorConfigUtil;
import com.dalvovik.storage.util.ItemLocator;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * The doctor's read-only look at the storage networks: ranks connectors by cost, builds the quick
 * and full {@link NetworkReport}s, finds the network holding a position, and checks whether a
 * block can join a network by the rules the connector itself uses.
 */
public final class DoctorScan {
    /** Rescans per minute a connector makes on its own: one full rescan every 20 ticks. */
    private static final double ROUTINE_RESCANS_PER_MIN = 60.0 * NetworkStats.TICKS_PER_SECOND / 20.0;
    /** Unwrap depth for labels and filters, as the item locator uses. */
    private static final int UNWRAP_DEPTH = 8;

    private DoctorScan() {}

    /** What a block check concludes, from "joins a network" to "is part of one". */
    public enum Verdict {
        /** Has item storage and passes every rule: a connector in reach merges it. */
        JOINS,
        /** Has item storage but is tagged as no storage (a machine): only blocks facing it reach it. */
        CABLE_CONNECTOR_ONLY,
        /** An unplaced block with a block entity: whether it offers item storage shows once placed. */
        CHECK_PLACED,
        /** Offers no item storage. */
        CANNOT_JOIN,
        /** Left out by a tag or by the config's blocked blocks or mods. */
        EXCLUDED,
        /** A block of the cable network itself (connector, interface, cable). */
        NETWORK_BLOCK,
        /** A trim: the connector's scan passes through it and never merges it. */
        TRIM
    }

    /**
     * One line of a block check: {@code code} names the translation key
     * ({@code chat.<ns>.doctor.block.<code>}); the arguments are numbers, strings or
     * {@link ItemLocator.Location}s.
     */
    public record Finding(String code, List<Object> args) {}

    /** The outcome of {@link #checkBlock}: {@code at} is null for a block checked by id alone. */
    public record BlockCheck(String blockId, @Nullable ItemLocator.Location at, List<Finding> findings, Verdict verdict) {}

    /** The compact figures of one network. */
    public record Summary(int inventories, int slots, int slotsFree, int terminals, int duplicates) {}

    // --- ranking and reports ---

    /** Every live connector of the server, costliest (average ms per tick) first. */
    public static List<InventoryConnectorBlockEntity> byCost(MinecraftServer server) {
        List<InventoryConnectorBlockEntity> list = new ArrayList<>(NetworkDoctor.connectors(server));
        // The cost is read once per connector, so the order cannot shift while sorting.
        Map<InventoryConnectorBlockEntity, Double> cost = new IdentityHashMap<>();
        for (InventoryConnectorBlockEntity c : list) cost.put(c, stats(c).avgMsPerTick(now(c)));
        // Equal costs fall back to dimension and position, so the order is the same every time.
        list.sort(Comparator.<InventoryConnectorBlockEntity>comparingDouble(cost::get).reversed()
                .thenComparing(DoctorScan::dimensionId)
                .thenComparing(c -> c.method_11016()));
        return list;
    }

    /** The cheap report: counts, slots, cost and sync; {@link NetworkReport#details()} is null. */
    public static NetworkReport quick(InventoryConnectorBlockEntity c, MinecraftServer server) {
        return report(c, server, members(c, false), null);
    }

    /** The full report: the quick figures plus the walk of the network's blocks, members and hints. */
    public static NetworkReport full(InventoryConnectorBlockEntity c, MinecraftServer server) {
        Members m = members(c, true);
        NetworkStats s = stats(c);
        long now = now(c);
        class_1937 level = c.method_10997();
        String dim = dimensionId(c);

        // blocks of the cable network the connector stands in
        int cables = 0, cableConnectors = 0, interfaces = 0, links = 0;
        List<InventoryConnectorBlockEntity> connectors = new ArrayList<>();
        connectors.add(c);
        if (level != null) {
            for (class_2338 p : InventoryCableNetwork.getNetwork(level).getNetworkNodes(c.method_11016())) {
                if (p.equals(c.method_11016())) continue;
                class_2586 be = level.method_8321(p);
                if (be instanceof InventoryConnectorBlockEntity other) {
                    if (!other.method_11015()) connectors.add(other);
                } else if (be instanceof InventoryInterfaceBlockEntity) {
                    interfaces++;
                } else if (be instanceof IInventoryLink) {
                    links++;
                } else if (be != null && "inv_cable_connector".equals(typePath(be))) {
                    cableConnectors++;
                } else {
                    cables++;
                }
            }
        }

        // what every connector of the network leaves out, and whether a scan stopped at the cap
        Map<class_2338, String> skippedAt = new LinkedHashMap<>();
        Set<class_2338> joined = new HashSet<>();
        boolean truncated = false;
        for (InventoryConnectorBlockEntity k : connectors) truncated |= scan(k, skippedAt, joined);
        for (IInventoryAccess a : c.getNetworkHandler().getConnected()) {
            ItemLocator.Location l = ItemLocator.locateBlock(a);
            if (l != null) joined.add(l.pos());
        }
        class_2338 origin = c.method_11016();
        List<NetworkReport.Skipped> skipped = new ArrayList<>();
        skippedAt.entrySet().stream()
                .filter(e -> !joined.contains(e.getKey()))
                .sorted(Comparator.<Map.Entry<class_2338, String>>comparingDouble(e -> e.getKey().method_10262(origin))
                        .thenComparing(Map.Entry::getKey))
                .forEach(e -> skipped.add(new NetworkReport.Skipped(dim, e.getKey().method_10263(),
                        e.getKey().method_10264(), e.getKey().method_10260(), e.getValue())));

        // members attached to the network, through this connector or a linked one
        Set<NetworkStats> network = networkStats(c);
        int terminals = 0, craftingTerminals = 0, hoppers = 0, emitters = 0, filterBlocks = 0;
        for (class_2586 be : NetworkDoctor.members(server)) {
            if (!(be instanceof INetworkMember member) || !isOn(member, network)) continue;
            if (be instanceof StorageTerminalBlockEntity) {
                // The crafting terminal is the terminal's only subclass.
                if (be.getClass() == StorageTerminalBlockEntity.class) terminals++;
                else craftingTerminals++;
            } else if (be instanceof AbstractFilterBlockEntity) {
                filterBlocks++;
            } else {
                String path = typePath(be);
                if (path.contains("hopper")) hoppers++;
                else if (path.contains("emitter")) emitters++;
            }
        }

        // the cap is advisory: the connector merges every inventory it finds
        int cap = Config.get().doctorMaxInventories;
        if (cap > 0) {
            for (int i = cap; i < m.distinct.size(); i++) {
                ItemLocator.Location l = ItemLocator.locateBlock(m.distinct.get(i));
                m.counters.overCap(l != null ? l.pos() : null);
            }
        }

        List<String> hints = new ArrayList<>();
        double avg = s.avgMsPerTick(now);
        if (avg >= NetworkReport.Hints.SLOW_MS) hints.add(NetworkReport.Hints.SLOW);
        if (s.rescansPerMinute(now) > ROUTINE_RESCANS_PER_MIN + NetworkReport.Hints.RESCANS_PER_MIN) {
            hints.add(NetworkReport.Hints.RESCANS);
        }
        if (s.rebuildsPerMinute(now) > NetworkReport.Hints.REBUILDS_PER_MIN) hints.add(NetworkReport.Hints.REBUILDS);
        if (s.packetsPerSecond(now) > NetworkReport.Hints.PACKETS_PER_SEC) hints.add(NetworkReport.Hints.SYNC);
        if (m.counters.overCap > 0) hints.add(NetworkReport.Hints.OVER_CAP);
        if (truncated) hints.add(NetworkReport.Hints.CABLES_TRUNCATED);
        if (skipped.stream().anyMatch(k -> NetworkReport.Reasons.UNLOADED.equals(k.reason()))) {
            hints.add(NetworkReport.Hints.UNLOADED);
        }
        if (skipped.stream().anyMatch(k -> NetworkReport.Reasons.CONFIG_BLOCK.equals(k.reason())
                || NetworkReport.Reasons.CONFIG_MOD.equals(k.reason()))) {
            hints.add(NetworkReport.Hints.BLACKLISTED);
        }

        NetworkReport.Details d = new NetworkReport.Details(
                m.counters.sameStorage, m.counters.reachedTwice, m.counters.network, m.uniqueItems.size(),
                cables, cableConnectors, interfaces, m.proxies,
                links, connectors.size() - 1, terminals, craftingTerminals, hoppers,
                emitters, cap, m.counters.overCap, truncated,
                List.copyOf(skipped), List.copyOf(hints),
                m.labelled, filterBlocks);
        return report(c, server, m, d);
    }

    /** The compact figures {@link DoctorCommand#summaryLine} shows. */
    public static Summary summary(InventoryConnectorBlockEntity c, MinecraftServer server) {
        Members m = members(c, false);
        Set<NetworkStats> network = networkStats(c);
        int terminals = 0;
        for (class_2586 be : NetworkDoctor.members(server)) {
            if (be instanceof StorageTerminalBlockEntity t && isOn(t, network)) terminals++;
        }
        return new Summary(m.distinct.size(), m.slots, m.slotsFree, terminals, m.counters.duplicates());
    }

    /** The dimension of a report; a report with no readable dimension is placed in the overworld. */
    public static class_5321<class_1937> dimensionOf(NetworkReport r) {
        class_2960 id = r.dimension() == null ? null : class_2960.method_12829(r.dimension());
        return id == null ? class_1937.OVERWORLD : class_5321.method_29179(class_7924.field_41223, id);
    }

    // --- finding a network ---

    /**
     * The connector of the network holding {@code pos}: the connector standing there, a connector
     * of the cable network the block there belongs to, or a connector whose network merged the
     * inventory there. Null when there is none, or the position is not loaded.
     */
    @Nullable
    public static InventoryConnectorBlockEntity find(class_3218 level, class_2338 pos) {
        if (!level.method_8477(pos)) return null;
        if (level.method_8321(pos) instanceof InventoryConnectorBlockEntity c && !c.method_11015()) return c;
        if (level.method_8320(pos).method_26204() instanceof IInventoryCable) {
            // The nodes come nearest first, so the closest connector on the cables wins.
            for (class_2338 p : InventoryCableNetwork.getNetwork(level).getNetworkNodes(pos)) {
                if (level.method_8321(p) instanceof InventoryConnectorBlockEntity c && !c.method_11015()) return c;
            }
            return null;
        }
        return holding(level, new ItemLocator.Location(pos.method_10062(), level.method_27983()));
    }

    /** A connector whose network merged the inventory at {@code at}: its own merger first, then the nearest. */
    @Nullable
    private static InventoryConnectorBlockEntity holding(class_3218 level, ItemLocator.Location at) {
        MinecraftServer server = level.method_8503();
        if (server == null) return null;
        InventoryConnectorBlockEntity best = null;
        boolean bestOwn = false;
        for (InventoryConnectorBlockEntity c : NetworkDoctor.connectors(server)) {
            if (c.method_10997() != level) continue;
            boolean own = holds(c.getConnectedInventories(), at);
            if (!own && !holds(c.getNetworkHandler().getConnected(), at)) continue;
            if (best == null || (own && !bestOwn) || (own == bestOwn && closer(c, best, at.pos()))) {
                best = c;
                bestOwn = own;
            }
        }
        return best;
    }

    private static boolean holds(Collection<IInventoryAccess> accesses, ItemLocator.Location at) {
        for (IInventoryAccess a : accesses) {
            if (at.equals(ItemLocator.locateBlock(a))) return true;
        }
        return false;
    }

    private static boolean closer(InventoryConnectorBlockEntity a, InventoryConnectorBlockEntity b, class_2338 to) {
        double da = a.method_11016().method_10262(to), db = b.method_11016().method_10262(to);
        return da < db || (da == db && a.method_11016().compareTo(b.method_11016()) < 0);
    }

    // --- one block ---

    /**
     * Whether and how {@code block} can join a network, by the connector's rules in its order:
     * trims are passed through, network blocks are the network, then the skip tag and the blocked
     * blocks and mods, the no-storage tag, and item storage. With a level and a position the
     * placed block is checked (its item storage on any side, and the connector that merged it);
     * without, the block alone, where only a block entity can offer item storage.
     */
    public static BlockCheck checkBlock(class_2248 block, @Nullable class_3218 level, @Nullable class_2338 pos) {
        boolean placed = level != null && pos != null && level.method_8477(pos)
                && level.method_8320(pos).method_26204() == block;
        class_2680 state = placed ? level.method_8320(pos) : block.method_9564();
        String id = String.valueOf(class_7923.field_41175.method_10221(block));
        ItemLocator.Location at = level != null && pos != null
                ? new ItemLocator.Location(pos.method_10062(), level.method_27983()) : null;
        List<Finding> findings = new ArrayList<>();
        Verdict verdict;

        if (state.method_26164(StorageTags.TRIMS)) {
            findings.add(finding("trim", tagName(StorageTags.TRIMS)));
            verdict = Verdict.TRIM;
        } else if (block instanceof IInventoryCable) {
            findings.add(finding("network_block"));
            verdict = Verdict.NETWORK_BLOCK;
            if (placed) {
                InventoryConnectorBlockEntity c = find(level, pos);
                findings.add(c != null ? finding("network_connector", location(c)) : finding("no_connector"));
            }
        } else if (!InventoryConnectorConfigUtil.canConnect(state)) {
            String reason = excludedReason(state);
            if (NetworkReport.Reasons.SKIP_TAG.equals(reason)) {
                findings.add(finding("skip_tag", tagName(StorageTags.INV_CONNECTOR_SKIP)));
            } else if (NetworkReport.Reasons.CONFIG_BLOCK.equals(reason)) {
                findings.add(finding("config_block", id));
            } else if (NetworkReport.Reasons.CONFIG_MOD.equals(reason)) {
                findings.add(finding("config_mod", namespace(block)));
            } else {
                findings.add(finding("excluded"));
            }
            verdict = Verdict.EXCLUDED;
        } else {
            boolean machine = InventoryConnectorConfigUtil.isNotStorage(state);
            if (machine) findings.add(finding("not_storage", tagName(StorageTags.INV_CONFIG_SKIP)));
            if (placed) {
                int sides = storageSides(level, pos);
                if (sides == 0) {
                    findings.add(finding("no_item_storage"));
                    verdict = Verdict.CANNOT_JOIN;
                } else {
                    findings.add(finding("item_storage", sides));
                    verdict = machine ? Verdict.CABLE_CONNECTOR_ONLY : Verdict.JOINS;
                }
                if (verdict == Verdict.JOINS) {
                    InventoryConnectorBlockEntity c = holding(level, at);
                    findings.add(c != null ? finding("merged_by", location(c)) : finding("not_merged"));
                }
            } else if (block instanceof net.minecraft.world.level.block.EntityBlock eb) {
                findings.add(finding("block_entity"));
                // A block entity that is a container offers item storage wherever it stands.
                boolean container = eb.newBlockEntity(net.minecraft.core.BlockPos.ZERO, state) instanceof net.minecraft.world.Container;
                verdict = machine ? Verdict.CABLE_CONNECTOR_ONLY : container ? Verdict.JOINS : Verdict.CHECK_PLACED;
            } else {
                findings.add(finding("no_block_entity"));
                verdict = Verdict.CANNOT_JOIN;
            }
        }
        return new BlockCheck(id, at, List.copyOf(findings), verdict);
    }

    private static Finding finding(String code, Object... args) {
        return new Finding(code, List.of(args));
    }

    private static String tagName(class_6862<class_2248> tag) {
        return "#" + tag.comp_327();
    }

    private static String namespace(class_2248 block) {
        class_2960 id = class_7923.field_41175.method_10221(block);
        return id == null ? "" : id.method_12836();
    }

    /** How many sides of the placed block offer item storage. */
    private static int storageSides(class_3218 level, class_2338 pos) {
        int n = 0;
        for (class_2350 d : class_2350.values()) {
            if (ItemStorage.SIDED.find(level, pos, d) != null) n++;
        }
        return n;
    }

    /**
     * Why the connector leaves a block out, in {@link InventoryConnectorConfigUtil#canConnect}'s
     * order, or {@link NetworkReport.Reasons#NOT_STORAGE} for a machine; null when it may join.
     */
    @Nullable
    private static String skipReason(class_2680 state) {
        if (!InventoryConnectorConfigUtil.canConnect(state)) return excludedReason(state);
        return InventoryConnectorConfigUtil.isNotStorage(state) ? NetworkReport.Reasons.NOT_STORAGE : null;
    }

    /** The rule that makes {@code canConnect} false; EXCLUDED for a rule this scan does not name. */
    private static String excludedReason(class_2680 state) {
        if (state.method_26164(StorageTags.INV_CONNECTOR_SKIP)) return NetworkReport.Reasons.SKIP_TAG;
        class_2248 block = state.method_26204();
        if (Config.get().getBlockedBlocks().contains(block)) return NetworkReport.Reasons.CONFIG_BLOCK;
        if (Config.get().getBlockedMods().contains(namespace(block))) return NetworkReport.Reasons.CONFIG_MOD;
        return NetworkReport.Reasons.EXCLUDED;
    }

    // --- the network's members ---

    /** The network's inventories with the duplicates taken out, and their slots. */
    private static final class Members {
        final List<IInventoryAccess> distinct = new ArrayList<>();
        final ScanCounters counters = new ScanCounters();
        final Set<Object> uniqueItems = new HashSet<>();
        int slots;
        int slotsFree;
        int labelled;
        int proxies;
    }

    /**
     * Walks the inventories the connector's network merged. An inventory whose root is the network
     * itself counts as a network duplicate, a block reached a second time as reached twice, and a
     * second access on one storage ({@link PlatformMultiInventoryAccess#storageIdentity}) as same
     * storage; the rest are the network's inventories, whose slots are counted once.
     */
    private static Members members(InventoryConnectorBlockEntity c, boolean items) {
        Members m = new Members();
        MultiInventoryAccess network = c.getNetworkHandler();
        Set<Object> networks = Collections.newSetFromMap(new IdentityHashMap<>());
        networks.add(network);
        for (IInventoryConnector k : c.getConnectedConnectors()) {
            if (k instanceof InventoryConnectorBlockEntity other) networks.add(other.getNetworkHandler());
        }
        Set<Object> storages = Collections.newSetFromMap(new IdentityHashMap<>());
        Set<ItemLocator.Location> blocks = new HashSet<>();
        for (IInventoryAccess a : network.getConnected()) {
            IInventoryAccess root = a.getRootHandler(Collections.newSetFromMap(new IdentityHashMap<>()));
            if (networks.contains(root)) {
                m.counters.network++;
                continue;
            }
            ItemLocator.Location l = ItemLocator.locateBlock(a, root);
            if (l != null && !blocks.add(l)) {
                m.counters.reachedTwice++;
                continue;
            }
            Object sid = PlatformMultiInventoryAccess.storageIdentity(root);
            if (sid != null && !storages.add(sid)) {
                m.counters.sameStorage++;
                continue;
            }
            m.distinct.add(a);
            if (isLabelled(a)) m.labelled++;
            Object storage = a.get();
            if (storage instanceof IProxy) m.proxies++;
            if (storage instanceof Storage<?> st) {
                for (StorageView<?> v : st) {
                    m.slots++;
                    if (v.isResourceBlank() || v.getAmount() <= 0) m.slotsFree++;
                    else if (items) m.uniqueItems.add(v.getResource());
                }
            } else {
                m.slots += a.getSlotCount();
            }
        }
        return m;
    }

    private static boolean isLabelled(IInventoryAccess a) {
        for (int i = 0; i < UNWRAP_DEPTH && a != null; i++) {
            if (a instanceof FrameLabel.Labelled) return true;
            a = a instanceof PlatformFilteredInventoryAccess f ? f.getActualInventory() : null;
        }
        return false;
    }

    /**
     * Runs the connector's scan without changing anything: the same walk through trims (and
     * through inventories unless only trims), the same range and cap. Inventories it would merge
     * go to {@code joined}; blocks with item storage it leaves out go to {@code skipped} with the
     * reason, and so do unloaded positions beside the walk. Returns whether the cap cut the walk short.
     */
    private static boolean scan(InventoryConnectorBlockEntity c, Map<class_2338, String> skipped, Set<class_2338> joined) {
        class_1937 level = c.method_10997();
        if (level == null) return false;
        class_2338 origin = c.method_11016();
        Config cfg = Config.get();
        int maxRange = cfg.invConnectorScanRange * cfg.invConnectorScanRange;
        int maxCables = cfg.invConnectorMaxCables;
        ArrayDeque<class_2338> toCheck = new ArrayDeque<>();
        Set<class_2338> checked = new HashSet<>();
        toCheck.push(origin);
        checked.add(origin);
        int visited = 0;
        while (!toCheck.isEmpty() && visited < maxCables) {
            class_2338 cp = toCheck.pop();
            for (class_2350 d : class_2350.values()) {
                class_2338 p = cp.method_10093(d);
                if (checked.contains(p)) continue;
                if (p.method_10262(origin) >= maxRange) {
                    // Out of range is not marked checked by the connector; only storages are reported.
                    if (level.method_8477(p) && !(level.method_8320(p).method_26204() instanceof IInventoryCable)
                            && hasStorage(level, p, d)) {
                        skip(skipped, p, NetworkReport.Reasons.OUT_OF_RANGE);
                    }
                    continue;
                }
                checked.add(p);
                if (!level.method_8477(p)) {
                    skip(skipped, p, NetworkReport.Reasons.UNLOADED);
                    continue;
                }
                class_2680 state = level.method_8320(p);
                if (state.method_26164(StorageTags.TRIMS)) {
                    toCheck.push(p);
                    visited++;
                } else if (!(state.method_26204() instanceof IInventoryCable) && hasStorage(level, p, d)) {
                    String reason = skipReason(state);
                    if (reason != null) {
                        skip(skipped, p, reason);
                    } else {
                        joined.add(p);
                        visited++;
                        if (!cfg.onlyTrims) toCheck.push(p);
                    }
                }
            }
        }
        return !toCheck.isEmpty();
    }

    /** Out of range only says that one connector could not reach the block: another's reason wins. */
    private static void skip(Map<class_2338, String> skipped, class_2338 p, String reason) {
        String was = skipped.get(p);
        if (was == null || (NetworkReport.Reasons.OUT_OF_RANGE.equals(was) && !was.equals(reason))) skipped.put(p, reason);
    }

    /** The connector's own storage test: the block's storage from the side facing the walk. */
    private static boolean hasStorage(class_1937 level, class_2338 p, class_2350 d) {
        return new PlatformInventoryAccess.BlockInventoryAccess(level, p, d.method_10153()).exists();
    }

    // --- shared parts ---

    private static NetworkReport report(InventoryConnectorBlockEntity c, MinecraftServer server, Members m,
                                        @Nullable NetworkReport.Details details) {
        NetworkStats s = stats(c);
        long now = now(c);
        class_2338 p = c.method_11016();
        return new NetworkReport(dimensionId(c), p.method_10263(), p.method_10264(), p.method_10260(),
                m.distinct.size(), m.slots, m.slotsFree,
                s.avgMsPerTick(now), s.peakMs(now), s.rescansPerMinute(now), s.rebuildsPerMinute(now),
                s.windowSeconds(now), playersWatching(c, server),
                s.packetsPerSecond(now), s.bytesPerSecond(now), details);
    }

    /**
     * The stats of every connector of the network: this one's and its linked connectors'. Each
     * connector keeps its own, and a member is on the one its own lookup reached.
     */
    private static Set<NetworkStats> networkStats(InventoryConnectorBlockEntity c) {
        Set<NetworkStats> out = Collections.newSetFromMap(new IdentityHashMap<>());
        out.add(stats(c));
        for (IInventoryConnector k : c.getConnectedConnectors()) {
            NetworkStats s = k.doctorStats();
            if (s != null) out.add(s);
        }
        return out;
    }

    private static boolean isOn(INetworkMember member, Set<NetworkStats> network) {
        for (NetworkStats s : network) {
            if (member.isOnNetwork(s)) return true;
        }
        return false;
    }

    /** Players with a terminal of the network open, through any of its connectors. */
    private static int playersWatching(InventoryConnectorBlockEntity c, MinecraftServer server) {
        int n = 0;
        for (NetworkStats s : networkStats(c)) n += NetworkDoctor.playersWatching(s, server);
        return n;
    }

    private static NetworkStats stats(InventoryConnectorBlockEntity c) {
        NetworkStats s = c.getDoctorStats();
        // A connector without stats reads as an idle one.
        return s != null ? s : new NetworkStats();
    }

    /** The game time the stats are kept in. */
    private static long now(InventoryConnectorBlockEntity c) {
        class_1937 level = c.method_10997();
        return level != null ? level.method_8510() : 0L;
    }

    private static String dimensionId(InventoryConnectorBlockEntity c) {
        class_1937 level = c.method_10997();
        return (level != null ? level.method_27983() : class_1937.OVERWORLD).method_29177().toString();
    }

    private static ItemLocator.Location location(InventoryConnectorBlockEntity c) {
        class_1937 level = c.method_10997();
        return new ItemLocator.Location(c.method_11016().method_10062(),
                level != null ? level.method_27983() : class_1937.OVERWORLD);
    }

    /** The path of a block entity's type id ("" when unregistered): names kinds with no class here. */
    private static String typePath(class_2586 be) {
        class_2960 id = class_7923.BLOCK_ENTITY_TYPE.method_10221(be.getType());
        return id == null ? "" : id.method_12832();
    }
}
