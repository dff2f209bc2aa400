/*
 * Decides which member inventories of a source must be skipped when items are pushed from that
 * source into a target, so a group never feeds itself or the place it is filling. The private of()
 * first builds a Keys set from the target: object identities, unwrapped roots, shared storage
 * identities and block locations, with nested groups expanded recursively. It then tests each
 * connected member of a group source against those keys, and optionally against the machine check
 * when a level is supplied. The resulting exclusion is queried per slot through excludes(), which
 * asks each excluded member's tracker whether it owns the slot.
 */
package com.dalvovik.storage.inventory;

import com.dalvovik.storage.util.InventoryConnectorConfigUtil;
import com.dalvovik.storage.util.ItemLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1937;

public final class TargetExclusion
{
    /**
     * Shared constants: NONE has an empty list and excludes nothing, while ALL ignores its list
     * because the all flag short-circuits excludes().
     */
    private static final TargetExclusion NONE = new TargetExclusion(List.of(), false);
    private static final TargetExclusion ALL = new TargetExclusion(List.of(), true);

    /**
     * Limits group expansion in addTarget: a group reached at depth 4 still records itself and its
     * root but its members are not visited.
     */
    private static final int MAX_DEPTH = 4;
    
    private final List<IInventoryAccess> excluded;
    private final boolean all;

    private TargetExclusion(List<IInventoryAccess> excluded, boolean all)
    {
        this.excluded = excluded;
        this.all = all;
    }

    public static TargetExclusion of(IInventoryAccess source, IInventoryAccess target)
    {
        // No level: only members matching the target are excluded
        return of(source, target, null);
    }

    public static TargetExclusion forFilterBlock(IInventoryAccess source, IInventoryAccess target, class_1937 level)
    {
        // Machine detection requires a live level
        return of(source, target, level);
    }

    private static TargetExclusion of(IInventoryAccess source, IInventoryAccess target, class_1937 level)
    {
        // A null source yields NONE, as does a call with neither a target nor a level; a null
        // target with a level leaves only the machine check in play.
        if (source == null || (target == null && level == null))
        {
            return NONE;
        }

        // Pushing a group into itself: skip every member of that group
        if (source == target)
        {
            return ALL;
        }

        Keys keys = new Keys();
        if (target != null)
        {
            keys.addTarget(target, 0);
        }

        if (source instanceof MultiInventoryAccess multi)
        {
            // This group is itself part of the target: skip it entirely
            if (keys.identity.contains(multi))
            {
                return ALL;
            }

            List<IInventoryAccess> found = null;
            for (IInventoryAccess inv : multi.getConnected())
            {
                // A member is excluded when it matches the target keys, or, only when a level was
                // given, when it is a block that isMachine reports as not storage.
                if (keys.matches(inv) || (level != null && keys.isMachine(inv, level)))
                {
                    if (found == null)
                    {
                        // The list is created lazily, so a source with no matching member returns
                        // the shared NONE without allocating.
                        found = new ArrayList<>(2);
                    }
                    found.add(inv);
                }
            }
            return found == null ? NONE : new TargetExclusion(found, false);
        }

        // Single block as source: exclude it only if it IS the target side
        return target != null && keys.matches(source) ? ALL : NONE;
    }

    public boolean isAll()
    {
        return all;
    }

    public int excludedMembers()
    {
        return excluded.size();
    }

    /**
     * Returns true at once when all is set; otherwise scans the excluded members in order and
     * stops at the first whose tracker owns the slot.
     */
    public boolean excludes(InventorySlot slot)
    {
        if (all)
        {
            return true;
        }

        for (int i = 0; i < excluded.size(); i++)
        {
            if (excluded.get(i).tracker().owns(slot))
            {
                return true;
            }
        }

        return false;
    }

    private static final class Keys
    {
        /**
         * Compares by reference, not equals(), and holds mixed entries: target inventories, their
         * roots and storage identity objects.
         */
        final Set<Object> identity = Collections.newSetFromMap(new IdentityHashMap<>());
        final Set<ItemLocator.Location> blocks = new HashSet<>();

        // Reused across every root unwrap so no fresh identity set is allocated per inventory
        private final Set<IProxy> visited = Collections.newSetFromMap(new IdentityHashMap<>());

        private IInventoryAccess rootOf(IInventoryAccess inventory)
        {
            // Cleared before every unwrap so proxies recorded by an earlier call do not carry into
            // this one.
            visited.clear();
            return inventory.getRootHandler(visited);
        }

        void addTarget(IInventoryAccess inventory, int depth)
        {
            // A repeated inventory stops here, which ends cycles between groups and skips
            // duplicate members.
            if (!identity.add(inventory))
            {
                return;
            }

            IInventoryAccess root = rootOf(inventory);
            identity.add(root);

            // A group expands to its connected members, up to a fixed nesting depth
            if (root instanceof MultiInventoryAccess multi)
            {
                if (depth < MAX_DEPTH)
                {
                    // Iterates over a copy so the loop does not rely on the live connected list
                    // staying unchanged while the recursion runs.
                    for (IInventoryAccess member : new ArrayList<>(multi.getConnected()))
                    {
                        addTarget(member, depth + 1);
                    }
                }
                // A group root contributes no storage identity or block location of its own, only
                // its identity and its members' keys.
                return;
            }

            // Views on the same underlying storage share its storage identity
            Object sid = PlatformMultiInventoryAccess.storageIdentity(root);
            if (sid != null)
            {
                identity.add(sid);
            }

            ItemLocator.Location location = ItemLocator.locateBlock(inventory, root);
            if (location != null)
            {
                blocks.add(location);
            }
        }

        /**
         * Checks run from cheapest to costliest: the inventory itself, its root, then the block
         * location and the storage identity; a group root that is not a key returns false before
         * any location lookup.
         */
        boolean matches(IInventoryAccess inventory)
        {
            if (identity.contains(inventory))
            {
                return true;
            }

            IInventoryAccess root = rootOf(inventory);
            if (identity.contains(root))
            {
                return true;
            }
            if (root instanceof MultiInventoryAccess)
            {
                return false;
            }

            ItemLocator.Location location = ItemLocator.locateBlock(inventory, root);
            if (location != null && blocks.contains(location))
            {
                return true;
            }

            // This root is another view on a target block's shared storage core
            Object sid = PlatformMultiInventoryAccess.storageIdentity(root);
            return sid != null && identity.contains(sid);
        }

        boolean isMachine(IInventoryAccess inventory, class_1937 level)
        {
            IInventoryAccess root = rootOf(inventory);
            if (root instanceof MultiInventoryAccess)
            {
                return false;
            }

            ItemLocator.Location location = ItemLocator.locateBlock(inventory, root);
            if (location == null)
            {
                return false;
            }

            // Uses the given level when the block is in the same dimension; otherwise resolves the
            // other dimension through method_8503, and a null result there makes the check false.
            class_1937 blockLevel = location.dimension() == level.method_27983()
                    ? level
                    : (level.method_8503() == null ? null : level.method_8503().method_3847(location.dimension()));

            // Requires method_8477 to pass for the position before the block state from
            // method_8320 is tested with isNotStorage.
            return blockLevel != null
                    && blockLevel.method_8477(location.pos())
                    && InventoryConnectorConfigUtil.isNotStorage(blockLevel.method_8320(location.pos()));
        }
    }
}
