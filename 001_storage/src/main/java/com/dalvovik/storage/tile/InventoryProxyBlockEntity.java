/*
 * Forwards item handler calls to the inventory of the block entity in front of this block, so
 * pipes and machines on its other sides reach that inventory through it. updateServer re-reads the
 * neighbour once every 20 ticks and caches its handler in pointedAtSt, which get, getDelegate and
 * every IItemHandler method read. While nothing is cached, those methods report no slots, empty
 * stacks and zero limits, and hand back any inserted stack untouched. getCapability offers this
 * block entity as the item handler on every side except the facing one, through one shared
 * LazyOptional that invalidateCaps releases.
 */
package com.dalvovik.storage.tile;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.block.InventoryProxyBlock;
import com.dalvovik.storage.util.IProxy;
import com.dalvovik.storage.util.ItemHandlers;
import com.dalvovik.storage.util.TickerUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InventoryProxyBlockEntity extends PaintedBlockEntity implements TickerUtil.TickableServer, IItemHandler, IProxy, ItemHandlers.Delegating
{

    /**
     * Handler of the neighbour in the FACING direction; null when there is no block entity there
     * or it is another proxy, and it can lag a real change by up to 20 ticks.
     */
    private IItemHandler pointedAtSt;

    private LazyOptional<IItemHandler> capability;

    public InventoryProxyBlockEntity(BlockPos pos, BlockState state)
    {
        super(Content.invProxyTile.get(), pos, state);
    }

    @Override
    public void updateServer()
    {
        // Rescans once per 20 ticks, at times such as 18, 38 and 58; between scans the cached
        // handler is used as is.
        if (f_58857_.m_46467_() % 20 == 18)
        {
            BlockState state = f_58857_.m_8055_(f_58858_);
            Direction facing = state.m_61143_(InventoryProxyBlock.FACING);
            BlockEntity te = f_58857_.m_7702_(f_58858_.m_121945_(facing));
            // Refusing another proxy means two proxies facing each other never forward calls into
            // one another without end.
            if (te != null && !(te instanceof InventoryProxyBlockEntity))
                pointedAtSt = ItemHandlers.ofBlockEntity(te, facing.m_122424_());
            else
                pointedAtSt = null;
        }
    }

    @Override
    public IItemHandler get()
    {
        return pointedAtSt;
    }

    @Override
    @Nullable
    public IItemHandler getDelegate()
    {
        return pointedAtSt;
    }

    /**
     * Gives the front position only while a handler is cached; it is null without a handler,
     * without f_58857_, or when the state has no FACING property.
     */
    public BlockPos getPointedAtPos()
    {
        if (pointedAtSt != null && f_58857_ != null)
        {
            BlockState state = f_58857_.m_8055_(f_58858_);
            if (!state.m_61138_(InventoryProxyBlock.FACING)) return null;
            return f_58858_.m_121945_(state.m_61143_(InventoryProxyBlock.FACING));
        }
        return null;
    }

    @Override
    public int getSlots()
    {
        return pointedAtSt == null ? 0 : pointedAtSt.getSlots();
    }

    @Override
    public @NotNull ItemStack getStackInSlot(int slot)
    {
        return pointedAtSt == null ? ItemStack.f_41583_ : pointedAtSt.getStackInSlot(slot);
    }

    @Override
    public @NotNull ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate)
    {
        // Returning the whole stack tells the caller nothing was inserted.
        return pointedAtSt == null ? stack : pointedAtSt.insertItem(slot, stack, simulate);
    }

    @Override
    public @NotNull ItemStack extractItem(int slot, int amount, boolean simulate)
    {
        return pointedAtSt == null ? ItemStack.f_41583_ : pointedAtSt.extractItem(slot, amount, simulate);
    }

    @Override
    public int getSlotLimit(int slot)
    {
        return pointedAtSt == null ? 0 : pointedAtSt.getSlotLimit(slot);
    }

    @Override
    public boolean isItemValid(int slot, @NotNull ItemStack stack)
    {
        return pointedAtSt != null && pointedAtSt.isItemValid(slot, stack);
    }

    @NotNull
    @Override
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side)
    {
        if (!this.f_58859_ && cap == ForgeCapabilities.ITEM_HANDLER)
        {
            // Don't show the inventory on the front side
            BlockState state = m_58900_();
            if (side != null && state.m_61138_(InventoryProxyBlock.FACING) && side == state.m_61143_(InventoryProxyBlock.FACING))
                return LazyOptional.empty();
            // Created once and reused, so every holder gets the same optional and one invalidate
            // call reaches them all.
            if (this.capability == null)
                this.capability = LazyOptional.of(() -> this);
            return this.capability.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps()
    {
        super.invalidateCaps();
        // Clearing the field after invalidating lets a later getCapability build a fresh optional.
        if (this.capability != null)
        {
            this.capability.invalidate();
            this.capability = null;
        }
    }
}
