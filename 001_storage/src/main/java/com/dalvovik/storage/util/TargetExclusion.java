package com.dalvovik.storage.util;

import com.dalvovik.storage.tile.ExporterBlockEntity;
import com.dalvovik.storage.tile.InventoryConnectorBlockEntity;
import com.dalvovik.storage.tile.InventoryProxyBlockEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.IItemHandler;

/** Decides which parts of a source storage must be skipped because they belong to the target. */
public final class TargetExclusion {

    private static final TargetExclusion NONE = new TargetExclusion(false, null);
    private static final TargetExclusion ALL = new TargetExclusion(true, null);
    private static final int MAX_DEPTH = 4;

    private final boolean all;
    private final ResourceKey<Level> dimension;
    /** All target objects (handlers, resolved roots and stacks), compared by identity. */
    private final Set<Object> identity = Collections.newSetFromMap(new IdentityHashMap<>());
    /** Block-entity positions from target subtree. */
    private final Set<ItemLocator.Location> blocks = new HashSet<>();
    /** Optional machine filter: non-storage blocks are excluded as well. */
    private Level machineLevel;

    private TargetExclusion(boolean all, ResourceKey<Level> dimension) {
        this.all = all;
        this.dimension = dimension;
    }

    /** Exclusion for direct target handler relation. */
    public static TargetExclusion of(IItemHandler source, IItemHandler target, Level level, BlockPos targetPos) {
        // A missing side means nothing is excluded.
        if (source == null || target == null) return NONE;
        IItemHandler sourceRoot = IProxy.resolve(source);
        // The same handler, or one resolving to the same root, means source and target are one
        // storage, so everything is excluded.
        if (source == target || (sourceRoot != null && sourceRoot == IProxy.resolve(target))) return ALL;
        TargetExclusion exclusion = new TargetExclusion(false, level.m_46472_());
        exclusion.addTarget(target, targetPos, level, level.m_46472_(), 0);
        // Live target view: if self-reference appears, keep it fail-closed.
        if (exclusion.identity.contains(source) || (sourceRoot != null && exclusion.identity.contains(sourceRoot)))
            return ALL;
        return exclusion;
    }

    /**
     * Exclusion for positional filter machines.
     * If target == null, machine blocks still block source matching.
     */
    public static TargetExclusion forFilterBlock(IItemHandler source, IItemHandler target,
                                                 Level level, BlockPos targetPos) {
        if (source == null) return NONE;
        TargetExclusion exclusion = target != null
                ? of(source, target, level, targetPos)
                : new TargetExclusion(false, level.m_46472_());
        // Both arguments are non-null here, so of never returns the shared NONE; the all check
        // keeps the shared ALL from being changed.
        if (!exclusion.all) exclusion.machineLevel = level;
        return exclusion;
    }

    /** Collect target objects and block positions from the given target handler. */
    private void addTarget(IItemHandler handler, BlockPos pos, Level level,
                           ResourceKey<Level> dim, int depth) {
        // A handler already in the set is skipped, so cyclic or shared members of nested merged
        // storages are walked only once.
        if (!identity.add(handler)) return;
        IItemHandler root = IProxy.resolve(handler);
        if (root == null) return;
        identity.add(root);
        if (root instanceof MergedStorage m) {
            // Members nested deeper than MAX_DEPTH (4) are not recorded, so they can still be
            // matched in the source.
            if (depth < MAX_DEPTH) {
                // The loop runs over a snapshot of the member list.
                for (IItemHandler part : new ArrayList<>(m.getStorages())) {
                    if (part != InfoHandler.INSTANCE)
                        addTarget(part, m.getPosition(part), level, dimensionOf(part, dim), depth + 1);
                }
            }
            // A merged storage adds no position or stacks of its own, only those of its members.
            return;
        }
        pos = blockOf(handler, pos);
        if (pos != null) {
            // In the level's own dimension, every block returned by ExporterBlockEntity.blocksOf
            // for this position is recorded; otherwise only the single position.
            if (dim == level.m_46472_() && level.m_46749_(pos)) {
                for (BlockPos p : ExporterBlockEntity.blocksOf(level, pos))
                    blocks.add(new ItemLocator.Location(p, dim));
            } else {
                blocks.add(new ItemLocator.Location(pos.m_7949_(), dim));
            }
        }
        // Record the non-empty stacks of the target by identity.
        int n = root.getSlots();
        for (int i = 0; i < n; i++) {
            ItemStack s = root.getStackInSlot(i);
            // Stacks are matched by identity, not contents: an equal stack in the source is not
            // excluded, only the very same object seen in a target slot.
            if (!s.m_41619_()) identity.add(s);
        }
    }

    /** Real block position for target handler (ignores view proxy wrapper pos). */
    private static BlockPos blockOf(IItemHandler handler, BlockPos pos) {
        if (handler instanceof InventoryProxyBlockEntity proxy) {
            BlockPos pointedAt = proxy.getPointedAtPos();
            // A proxy with no pointed-at position keeps the given position.
            if (pointedAt != null) return pointedAt;
        }
        return pos;
    }

    /** Dimension from handler owner/level, with fallback. */
    static ResourceKey<Level> dimensionOf(Object part, ResourceKey<Level> def) {
        if (part instanceof InventoryConnectorBlockEntity.LocalView v) part = v.getOwner();
        if (part instanceof BlockEntity be && be.m_58904_() != null)
            return be.m_58904_().m_46472_();
        return def;
    }

    /** Whether the loaded block at {@code pos} in {@code dim} is a non-storage block. */
    private boolean isMachine(BlockPos pos, ResourceKey<Level> dim) {
        if (machineLevel == null) return false;
        // Other dimensions are looked up through the server; with no server there is no level, and
        // nothing counts as a machine.
        Level bl = dim == machineLevel.m_46472_() ? machineLevel
                : machineLevel.m_7654_() == null ? null
                : machineLevel.m_7654_().m_129880_(dim);
        return bl != null && bl.m_46749_(pos)
                && InventoryConnectorConfigUtil.isNotStorage(bl.m_8055_(pos));
    }

    public boolean isAll() { return all; }

    /**
     * {@code part} belongs to the target, shares its real block position,
     * or is a non-storage machine.
     */
    public boolean excludes(MergedStorage owner, IItemHandler part, ResourceKey<Level> dim) {
        if (all) return true;
        if (owner == null) return false;
        if (identity.contains(part)) return true;
        IItemHandler root = IProxy.resolve(part);
        if (root == null) return false;
        if (identity.contains(root)) return true;
        // A nested merged storage in the source is only matched by identity, never by position.
        if (root instanceof MergedStorage) return false;
        BlockPos pos = blockOf(part, owner.getPosition(part));
        if (pos == null) return false;
        ResourceKey<Level> d = dimensionOf(part, dim);
        return blocks.contains(new ItemLocator.Location(pos, d)) || isMachine(pos, d);
    }

    /** True when the stack was found in the target's slots. */
    public boolean excludes(ItemStack stack) {
        return all || identity.contains(stack);
    }

    /** Number of members of {@code source} that are excluded. */
    public int excludedMembers(MergedStorage source) {
        int n = 0;
        for (IItemHandler part : new ArrayList<>(source.getStorages()))
            if (excludes(source, part, dimension)) n++;
        return n;
    }

}
