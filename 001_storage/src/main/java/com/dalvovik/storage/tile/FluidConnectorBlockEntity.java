/*
 * Collects fluid tanks near the connector and merges them with the tanks of every fluid connector
 * reachable over cables into this connector's FluidNetwork. updateServer runs on one tick in five,
 * offset by a phase derived from the position. On those ticks it rescans its own tanks when asked
 * or once per 20 ticks, and rebuilds the linked set when the cable generation changes or once per
 * 100 ticks. It then pushes the merged list to the network only if the list differs from the last
 * one pushed. Linked connectors read each other's tanks map directly, so replacing that map is
 * what publishes a rescan. On m_7651_ the map is emptied, so other connectors stop seeing these
 * tanks.
 */
package com.dalvovik.storage.tile;

import com.dalvovik.storage.Config;
import com.dalvovik.storage.Content;
import com.dalvovik.storage.StorageTags;
import com.dalvovik.storage.block.IInventoryCable;
import com.dalvovik.storage.block.ITrim;
import com.dalvovik.storage.fluid.FluidNetwork;
import com.dalvovik.storage.util.InventoryConnectorConfigUtil;
import com.dalvovik.storage.util.NetworkChanges;
import com.dalvovik.storage.util.TickerUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Fluid connector: scans fluid tanks reachable through trims and combines them with the tanks
 * of other fluid connectors on the same cables into one {@link FluidNetwork}.
 */
public class FluidConnectorBlockEntity extends BlockEntity implements TickerUtil.TickableServer {
    private final FluidNetwork network = new FluidNetwork();
    private Map<BlockPos, FluidNetwork.Tank> tanks = new LinkedHashMap<>();
    /** Connectors on the same cables, rebuilt when the cable generation changes. */
    private final Set<FluidConnectorBlockEntity> linked = new HashSet<>();
    private List<FluidNetwork.Tank> lastAll = List.of();
    private boolean rescanRequested = true;
    private long lastCableGeneration = -1L;

    public FluidConnectorBlockEntity(BlockPos pos, BlockState state) {
        super(Content.fluidConnectorTile.get(), pos, state);
    }

    /** Queue a full re-scan of the tanks on the next update. */
    public void requestRescan() {
        rescanRequested = true;
    }

    @Override
    public void updateServer() {
        long time = f_58857_.m_46467_();
        // The mask keeps the hash non-negative, giving a phase from 0 to 19. For example, 47 gives
        // phase 7, so work runs when time % 5 == 2 and a periodic rescan happens when time % 20 ==
        // 7.
        int phase = (f_58858_.hashCode() & 0x7fffffff) % 20;
        // Spreads connectors across ticks so they don't all scan on the same tick.
        if (time % 5 != phase % 5) return;

        if (rescanRequested || time % 20 == phase) {
            rescanRequested = false;
            scanTanks();
        }

        long gen = NetworkChanges.get();
        // time % 100 == phase can only hold on ticks that passed the earlier phase % 5 check, so
        // this periodic rebuild does happen once per 100 ticks.
        if (gen != lastCableGeneration || time % 100 == phase) {
            lastCableGeneration = gen;
            linked.clear();
            for (FluidConnectorBlockEntity c : onCables(f_58857_, f_58858_))
                if (c != this) linked.add(c);
        } else {
            // Between rebuilds, connectors that have been removed are pruned without walking the
            // cables again.
            linked.removeIf(BlockEntity::m_58901_);
        }

        // Own tanks go in first, and putIfAbsent keeps the first entry per position, so a shared
        // position uses this connector's tank.
        Map<BlockPos, FluidNetwork.Tank> all = new LinkedHashMap<>(tanks);
        for (FluidConnectorBlockEntity c : linked)
            c.tanks.forEach(all::putIfAbsent);

        List<FluidNetwork.Tank> l = new ArrayList<>(all.values());
        // setTanks is skipped when the merged list equals the last one pushed.
        if (!l.equals(lastAll)) {
            lastAll = l;
            network.setTanks(l);
        }
    }

    private void scanTanks() {
        Map<BlockPos, FluidNetwork.Tank> found = new LinkedHashMap<>();
        ArrayDeque<BlockPos> toCheck = new ArrayDeque<>();
        Set<BlockPos> checked = new HashSet<>();
        toCheck.push(f_58858_);
        checked.add(f_58858_);

        // The range is squared to compare against m_123331_ from the connector's position.
        int maxRange = Config.get().invConnectorScanRange;
        maxRange *= maxRange;
        boolean onlyTrims = Config.get().onlyTrims;

        while (!toCheck.isEmpty()) {
            BlockPos cp = toCheck.pop();
            for (Direction d : Direction.values()) {
                BlockPos p = cp.m_121945_(d);
                // Positions at or beyond the range are skipped. Positions are marked checked
                // before the load test, so an unloaded one is not revisited during this scan.
                if (checked.contains(p) || p.m_123331_(f_58858_) >= maxRange) continue;
                checked.add(p);
                if (!f_58857_.m_46749_(p)) continue;

                BlockState state = f_58857_.m_8055_(p);
                // Trims only extend the search and are never recorded as tanks.
                if (state.m_60734_() instanceof ITrim) {
                    toCheck.push(p);
                    continue;
                }
                // Cables, tagged skip blocks, blocks the config disallows and non-storage blocks
                // are neither recorded nor searched through.
                if (state.m_60734_() instanceof IInventoryCable) continue;
                if (state.m_204336_(StorageTags.INV_CONNECTOR_SKIP)) continue;
                if (!InventoryConnectorConfigUtil.canConnect(state.m_60734_())) continue;
                if (InventoryConnectorConfigUtil.isNotStorage(state)) continue;

                if (!FluidNetwork.hasTankAt(f_58857_, p, state, d.m_122424_())) continue;

                // The Tank already known for this position is reused, so an unchanged tank keeps
                // the same object across rescans.
                FluidNetwork.Tank t = tanks.get(p);
                found.put(p, t != null ? t : FluidNetwork.tank((ServerLevel) f_58857_, p, d.m_122424_()));
                // With onlyTrims off, the search also continues through found tank blocks.
                if (!onlyTrims) toCheck.push(p);
            }
        }
        // The map is replaced rather than edited, and linked connectors read whichever map is
        // current.
        tanks = found;
    }

    /** Connectors reachable from start through connected cables/connectors only. */
    public static List<FluidConnectorBlockEntity> onCables(Level level, BlockPos start) {
        List<FluidConnectorBlockEntity> found = new ArrayList<>();
        ArrayDeque<BlockPos> toCheck = new ArrayDeque<>();
        Set<BlockPos> checked = new HashSet<>();
        toCheck.push(start);

        int max = Config.get().invConnectorMaxCables;
        // The walk stops once the visited set exceeds invConnectorMaxCables.
        while (!toCheck.isEmpty() && checked.size() <= max) {
            BlockPos p = toCheck.pop();
            // Positions can be pushed more than once, so repeats are skipped here.
            if (!checked.add(p)) continue;
            if (!level.m_46749_(p)) continue;
            BlockState state = level.m_8055_(p);
            // Only IInventoryCable blocks are visited or expanded.
            if (!(state.m_60734_() instanceof IInventoryCable cable)) continue;

            // The start connector is included when it matches; updateServer filters it out with c
            // != this.
            if (level.m_7702_(p) instanceof FluidConnectorBlockEntity f) found.add(f);
            // The plain connector block spreads to all six neighbours; other cables expand only to
            // what cable.next returns.
            if (state.m_60713_(Content.connector.get())) {
                for (Direction d : Direction.values()) {
                    toCheck.push(p.m_121945_(d));
                }
                continue;
            }
            toCheck.addAll(cable.next(level, state, p));
        }
        return found;
    }

    public FluidNetwork getNetwork() {
        return network;
    }

    public int getTankCount() {
        return tanks.size();
    }

    @Override
    public void m_7651_() {
        super.m_7651_();
        // A fresh empty map is assigned so that linked connectors merging on later ticks find no
        // tanks here.
        tanks = new LinkedHashMap<>();
        network.setTanks(List.of());
    }
}
