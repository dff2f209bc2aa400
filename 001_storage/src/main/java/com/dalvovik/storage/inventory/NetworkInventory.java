package com.dalvovik.storage.inventory;

import com.dalvovik.storage.block.IInventoryCable;
import com.dalvovik.storage.block.entity.InventoryConnectorBlockEntity;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2586;

/**
 * What a block reaches at a position: the whole network where a network node stands there, else
 * the block's own storage, behind its block filter if it has one.
 */
public class NetworkInventory {
    private class_2350 side;
    private class_2586 owner;
    private PlatformInventoryAccess.BlockInventoryAccess block;
    private IInventoryAccess access;
    private long epoch = -1;
    private boolean valid;

    /** Points this at the block at {@code pos}, reached through its face {@code side}. */
    public void onLoad(class_1937 level, class_2338 pos, class_2350 side, class_2586 owner) {
        this.side = side;
        this.owner = owner;
        this.block = new PlatformInventoryAccess.BlockInventoryAccess(level, pos, side);
        this.access = null;
    }

    public IInventoryAccess getAccess(class_1937 level, class_2338 pos) {
        if (block == null || block.getLevel() != level || !block.getPos().equals(pos)) onLoad(level, pos, side, owner);
        valid = false;
        if (level.method_8320(pos).method_26204() instanceof IInventoryCable) {
            for (class_2338 p : InventoryCableNetwork.getNetwork(level).getNetworkNodes(pos)) {
                if (level.method_8321(p) instanceof InventoryConnectorBlockEntity connector && !connector.method_11015()) {
                    valid = true;
                    return connector.getNetworkHandler();
                }
            }
            return block;
        }
        valid = block.exists();
        class_2586 be = level.method_8321(pos);
        BlockFilter filter = be == null ? null : PlatformInventoryAccess.getBlockFilter(be, false);
        if (access == null || epoch != BlockFilter.configEpoch) {
            epoch = BlockFilter.configEpoch;
            access = filter == null ? block : new PlatformFilteredInventoryAccess(block, filter);
        }
        return access;
    }

    /** Whether the last {@link #getAccess} found something to reach. */
    public boolean isValid() {
        return valid;
    }
}
