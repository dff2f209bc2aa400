/*
 * A block item that, when placed, puts down the inventory cable connector from Content instead of
 * the block it was built with.
 */
package com.dalvovik.storage.item;

import com.dalvovik.storage.Content;

import java.util.function.Function;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Places the inventory cable connector instead of its own block.
 */
public class LegacyFilteredConnectorItem extends BlockItem {
    /**
     * Returns a factory so that the caller supplies the block and a new item is made with default
     * properties.
     */
    public static Function<Block, Item> make() {
        return b -> new LegacyFilteredConnectorItem(b, new Item.Properties());
    }

    private LegacyFilteredConnectorItem(Block block, Item.Properties p) {
        super(block, p);
    }

    @Nullable
    @Override
    protected BlockState m_5965_(BlockPlaceContext context) {
        BlockState state = Content.invCableConnector.get().m_5573_(context);
        // Placement fails with null when the connector block gives no state for this context or
        // when m_40610_ rejects that state.
        return state != null && m_40610_(context, state) ? state : null;
    }
}
