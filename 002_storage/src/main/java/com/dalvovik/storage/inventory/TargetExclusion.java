/*
 * Works out which parts of a source inventory must be skipped when moving items into a target, so
 * items are not moved back into the inventory they came from. The static of method builds a Keys
 * set from the target and then tests the source against it. The keys are object identities, root
 * handlers, storage identities and block locations, gathered by recursing into connected members
 * up to MAX_DEPTH levels. A plain source yields ALL or NONE, while a MultiInventoryAccess source
 * yields the list of its members that match, and excludes then checks a slot against each listed
 * member's tracker.
 */
package com.dalvovik.storage.inventory;

import com.dalvovik.storage.util.ItemLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public final class TargetExclusion {

    /**
     * Shared results: NONE excludes no slot and ALL excludes every slot. Both carry an empty list,
     * so excludedMembers returns 0 for either.
     */
    private static final TargetExclusion NONE = new TargetExclusion(List.of(), false);
    private static final TargetExclusion ALL = new TargetExclusion(List.of(), true);

    /**
     * Limits how deep addTarget recurses into nested multi-inventories. Members at depths 1
     * through 4 are added, but a multi root found at depth 4 does not have its members expanded.
     */
    private static final int MAX_DEPTH = 4;

    private final List<IInventoryAccess> excluded;
    private final boolean all;

    private TargetExclusion(List<IInventoryAccess> excluded, boolean all) {
        this.excluded = excluded;
        this.all = all;
    }

    /**
     * Null on either side gives NONE, and the same object on both sides gives ALL before any keys
     * are built. Example: a source multi with three connected members, one of which shares the
     * target's block location, yields an exclusion listing just that one member.
     */
    public static TargetExclusion of(IInventoryAccess source, IInventoryAccess target) {
        if (source == null || target == null) {
            return NONE;
        }
        if (source == target) {
            return ALL;
        }

        Keys keys = new Keys();
        keys.addTarget(target, 0);

        if (source instanceof MultiInventoryAccess multi) {
            // If the target's keys already contain the source multi itself, the whole source is
            // excluded rather than only some of its members.
            if (keys.identity.contains(multi)) {
                return ALL;
            }
            // Allocated lazily, so the no-overlap case returns the shared NONE without creating a
            // list.
            List<IInventoryAccess> matched = null;
            for (IInventoryAccess member : multi.getConnected()) {
                if (keys.matches(member)) {
                    if (matched == null) {
                        matched = new ArrayList<>(2);
                    }
                    matched.add(member);
                }
            }
            return matched == null ? NONE : new TargetExclusion(matched, false);
        }

        return keys.matches(source) ? ALL : NONE;
    }

    public boolean isAll() {
        return all;
    }

    public int excludedMembers() {
        return excluded.size();
    }

    /**
     * For a partial exclusion, a slot is excluded when any matched member's tracker owns it.
     */
    public boolean excludes(InventorySlot slot) {
        if (all) {
            return true;
        }
        for (int i = 0; i < excluded.size(); i++) {
            if (excluded.get(i).tracker().owns(slot)) {
                return true;
            }
        }
        return false;
    }

    // Collects every identity (object, root handler, storage id, block position) that refers to the target.
    private static final class Keys {

        final Set<Object> identity = Collections.newSetFromMap(new IdentityHashMap<>());
        final Set<ItemLocator.Location> blocks = new HashSet<>();

        /**
         * Scratch set handed to getRootHandler. It is cleared before each lookup so that one
         * lookup's visits do not cut short the next.
         */
        private final Set<IProxy> visited = Collections.newSetFromMap(new IdentityHashMap<>());

        private IInventoryAccess rootOf(IInventoryAccess access) {
            visited.clear();
            return access.getRootHandler(visited);
        }

        void addTarget(IInventoryAccess access, int depth) {
            // The identity set doubles as the visited set, so a target reached twice, or a cycle
            // among connected members, stops here.
            if (!identity.add(access)) {
                return;
            }
            IInventoryAccess root = rootOf(access);
            identity.add(root);

            // A multi root contributes only its own identity plus its members' keys, never a
            // storage id or block location of its own.
            if (root instanceof MultiInventoryAccess multi) {
                if (depth < MAX_DEPTH) {
                    // Iterates a copy of the connected list, so the recursion below does not walk
                    // the live list.
                    for (IInventoryAccess member : new ArrayList<>(multi.getConnected())) {
                        addTarget(member, depth + 1);
                    }
                }
                return;
            }

            Object sid = PlatformMultiInventoryAccess.storageIdentity(root);
            if (sid != null) {
                identity.add(sid);
            }
            ItemLocator.Location location = ItemLocator.locateBlock(access, root);
            if (location != null) {
                blocks.add(location);
            }
        }

        /**
         * Tries the object and then its root handler first. A multi root that is not itself a key
         * never matches. Any other root matches when it shares a block location or a storage
         * identity with the target.
         */
        boolean matches(IInventoryAccess access) {
            if (identity.contains(access)) {
                return true;
            }
            IInventoryAccess root = rootOf(access);
            if (identity.contains(root)) {
                return true;
            }
            if (root instanceof MultiInventoryAccess) {
                return false;
            }
            ItemLocator.Location location = ItemLocator.locateBlock(access, root);
            if (location != null && blocks.contains(location)) {
                return true;
            }
            Object sid = PlatformMultiInventoryAccess.storageIdentity(root);
            return sid != null && identity.contains(sid);
        }
    }
}
