/*
 * Block that joins the inventory cable network as both cable and node, and carries an
 * InventoryInterfaceBlockEntity ticked through TickerUtil. Its comparator output is read from
 * ComparatorOutput at its own position. On the server, each break and each neighbour change, from
 * either neighbour hook, is forwarded to that level's InventoryCableNetwork. The client side skips
 * these hooks.
 */
package com.dalvovik.storage.block;

import com.mojang.serialization.MapCodec;
import com.dalvovik.storage.block.entity.InventoryInterfaceBlockEntity;
import com.dalvovik.storage.client.ClientUtil;
import com.dalvovik.storage.inventory.InventoryCableNetwork;
import com.dalvovik.storage.util.ComparatorOutput;
import com.dalvovik.storage.util.TickerUtil;

import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_2498;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3620;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

public class InventoryInterfaceBlock extends class_2237 implements IInventoryCable, IInventoryNode, NeoForgeBlock {

    public static final MapCodec<InventoryInterfaceBlock> CODEC =
            class_2281.method_54094(properties -> new InventoryInterfaceBlock());

    public InventoryInterfaceBlock() {
        // Settings are fixed here, so every instance, including those decoded by the codec, shares
        // one map colour, one sound group and a strength of 3.0.
        super(class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_15996)
                .method_9626(class_2498.field_11547)
                .method_9632(3.0f));
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new InventoryInterfaceBlockEntity(pos, state);
    }

    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> blockEntityType) {
        // The requested entity type is not consulted; TickerUtil picks the ticker from the level
        // and the two flags alone.
        return TickerUtil.createTicker(level, false, true);
    }

    @Override
    public void method_9568(class_1799 itemStack, class_1792.class_9635 tooltipContext, List<class_2561> tooltip,
                                class_1836 tooltipFlag) {
        ClientUtil.tooltip("inventory_interface", tooltip);
    }

    @Override
    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    @Override
    protected boolean method_9498(class_2680 state) {
        return true;
    }

    @Override
    protected int method_9572(class_2680 state, class_1937 level, class_2338 pos) {
        // Only queried because comparator output is enabled just above; the value comes from the
        // level at this block's own position.
        return ComparatorOutput.at(level, pos);
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }

    @Override
    public void method_9585(class_1936 level, class_2338 pos, class_2680 state) {
        // Breaks reported to a non-server level are ignored; on the server the position is flagged
        // invalid in that level's network.
        if (level instanceof class_3218 serverLevel) {
            InventoryCableNetwork.getNetwork(serverLevel).markNodeInvalid(pos);
        }
    }

    @Override
    public void method_9612(class_2680 state, class_1937 level, class_2338 pos,
                                   class_2248 neighborBlock, class_2338 neighborPos, boolean movedByPiston) {
        // Vanilla handling runs first; the network is then told which block changed and where, but
        // only on the server.
        super.method_9612(state, level, pos, neighborBlock, neighborPos, movedByPiston);
        if (!level.field_9236) {
            InventoryCableNetwork.getNetwork(level).onNeighborChanged(pos, neighborBlock, neighborPos);
        }
    }

    @Override
    public void onNeighborChange(class_2680 state, class_4538 level, class_2338 pos, class_2338 neighbor) {
        if (level instanceof class_3218 serverLevel) {
            // This second neighbour hook comes from NeoForgeBlock and receives only a level view;
            // it reports the change with false in place of the neighbour block.
            InventoryCableNetwork.getNetwork(serverLevel).onNeighborChanged(pos, false, neighbor);
        }
    }
}
