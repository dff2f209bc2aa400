/*
 * Holds a 9-slot filter container but, on each server update, tries to turn itself into a plain
 * inventory cable connector. The filter items are dropped into the world and the remaining saved
 * data is carried into the new block entity. The guards in convert stop it on the client, after
 * removal, or when this entity or its block no longer occupies the position. The filter list is
 * still saved and loaded under "filter".
 */
package com.dalvovik.storage.tile;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.item.IItemFilter;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class FilteredInventoryCableConnectorBlockEntity extends AbstractInventoryCableConnectorBlockEntity {
    private final SimpleContainer filter = new SimpleContainer(9);

    public FilteredInventoryCableConnectorBlockEntity(BlockPos pos, BlockState state) {
        super(Content.invCableConnectorFilteredTile.get(), pos, state);
    }

    @Override
    public void updateServer() {
        // No other server work is done; each update only attempts the conversion.
        convert();

    }

    /** Replaces this block with a plain inventory cable connector, dropping the filters and keeping the rest. */
    private void convert() {
        // Each guard aborts without side effects: no level, client side, already removed, another
        // entity at the position, or a block that is not the filtered connector.
        if (f_58857_ == null) return;
        if (f_58857_.f_46443_) return;
        if (m_58901_()) return;
        BlockState old = f_58857_.m_8055_(f_58858_);
        if (f_58857_.m_7702_(f_58858_) != this) return;
        if (!old.m_60713_(Content.invCableConnectorFiltered.get())) return;

        // Starts from the plain connector's default state and copies each old property the new
        // block also has.
        BlockState state = Content.invCableConnector.get().m_49966_();
        for (Property<?> p : old.m_61147_())
            state = copyProperty(state, old, p);
        // Filters are dropped and the container cleared before the data is captured and before the
        // block is replaced, while this entity is still in place.
        dropFilters();
        filter.m_6211_();
        CompoundTag data = this.m_187482_();

        // Flag 3 is passed to m_7731_; afterwards the position holds whatever entity the new block
        // created.
        f_58857_.m_7731_(f_58858_, state, 3);
        BlockEntity be = f_58857_.m_7702_(f_58858_);
        // The saved data is loaded only into a new InventoryCableConnectorBlockEntity distinct
        // from this one, and that entity is then marked changed.
        if (be instanceof InventoryCableConnectorBlockEntity c && be != this) {
            c.m_142466_(data);
            c.m_6596_();
        }
    }

    private static <T extends Comparable<T>> BlockState copyProperty(BlockState to, BlockState from, Property<T> p) {
        // A property missing from the target state is skipped. The generic T ties the value type
        // to the property so m_61124_ accepts it.
        return to.m_61138_(p) ? to.m_61124_(p, from.m_61143_(p)) : to;
    }

    @Override
    public void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("filter", filter.m_7927_());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Reads the list as compound entries (type 10) into the 9 slots.
        filter.m_7797_(tag.m_128437_("filter", 10));
    }

    public void dropFilters() {
        if (f_58857_ == null) return;
        for (int i = 0; i < filter.m_6643_(); i++) {
            ItemStack is = filter.m_8020_(i);
            // Only IItemFilter stacks are dropped and emptied; other stacks stay in their slots.
            if (is.m_41720_() instanceof IItemFilter) {
                // Dropped at the block's integer corner coordinates rather than its centre.
                Containers.m_18992_(f_58857_, f_58858_.m_123341_(), f_58858_.m_123342_(), f_58858_.m_123343_(), is);
                filter.m_6836_(i, ItemStack.f_41583_);
            }
        }
    }
}
