/*
 * Extends InventoryCableConnectorBlock, passing false to its constructor, and swaps in a
 * FilteredInventoryCableConnectorBlockEntity as the block entity. It also adds a single translated
 * tooltip line. On removal it asks that entity to drop its filter items before handing over to the
 * parent's removal logic.
 */
package com.dalvovik.storage.block;

import com.dalvovik.storage.tile.FilteredInventoryCableConnectorBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Filtered variant of the inventory cable connector.
 */
public class FilteredInventoryCableConnectorBlock extends InventoryCableConnectorBlock {

    public FilteredInventoryCableConnectorBlock() {
        super(false);
    }

    /**
     * Adds only this one translation key and does not call super, so no tooltip lines from the
     * parent are added.
     */
    @Override
    public void m_5871_(ItemStack stack, BlockGetter worldIn, List<Component> tooltip,
                        TooltipFlag flagIn) {
        tooltip.add(Component.m_237115_("tooltip.simple_storage_remastered.filtered_legacy"));
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new FilteredInventoryCableConnectorBlockEntity(pos, state);
    }

    /**
     * Only acts when the block is replaced by a different block: drops the
     * filter items, then runs the normal removal.
     */
    @Override
    public void m_6810_(BlockState state, Level world, BlockPos pos, BlockState state2, boolean flag) {
        if (!state.m_60713_(state2.m_60734_())) {
            BlockEntity blockentity = world.m_7702_(pos);
            // The pattern match covers a missing or different block entity at pos; then no filters
            // are dropped, but removal still goes on.
            if (blockentity instanceof FilteredInventoryCableConnectorBlockEntity te) {
                te.dropFilters();
            }
            // super is called only inside the condition, so when the state check fails the
            // parent's removal logic is skipped as well.
            super.m_6810_(state, world, pos, state2, flag);
        }
    }

}
