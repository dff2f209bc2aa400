package com.dalvovik.storage.tile;

import com.dalvovik.storage.Config;
import com.dalvovik.storage.Content;
import com.dalvovik.storage.block.IInventoryCable;
import com.dalvovik.storage.block.InventoryConnectorBlock;
import com.dalvovik.storage.doctor.INetworkMember;
import com.dalvovik.storage.doctor.NetworkDoctor;
import com.dalvovik.storage.doctor.NetworkStats;
import com.dalvovik.storage.util.ComparatorOutput;
import com.dalvovik.storage.util.IProxy;
import com.dalvovik.storage.util.ItemHandlers;
import com.dalvovik.storage.util.MergedStorage;
import com.dalvovik.storage.util.TickerUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;
import java.util.function.IntSupplier;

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

/**
 * Exposes the inventory found through the cable network around it. All callers get the same View,
 * so the capability can stay in place while the target behind it changes.
 */
public class InventoryInterfaceBlockEntity extends BlockEntity
    implements TickerUtil.TickableServer, INetworkMember, ComparatorOutput.Source
{

    private IItemHandler inventory;
    private final View view = new View();
    private LazyOptional<IItemHandler> capability;
    private boolean tracked;

    private final ComparatorOutput comparator = new ComparatorOutput();
    /** Cached supplier of the comparator signal, handed to the comparator output on each tick. */
    private final IntSupplier fillSignal = this::getComparatorSignal;

    public InventoryInterfaceBlockEntity(BlockPos pos, BlockState state)
    {
        super(Content.invInterfaceTile.get(), pos, state);
    }

    @Override
    public int getComparatorSignal()
    {
        // Only a MergedStorage gives a fill signal; a null f_58857_, a null inventory or any other
        // handler reads as 0.
        return f_58857_ != null && inventory instanceof MergedStorage merged ? merged.getFillSignal(f_58857_) : 0;
    }

    @Override
    public boolean isOnNetwork(NetworkStats network)
    {
        // Compares the stats objects by identity, and a null network never matches.
        return network != null && NetworkDoctor.statsOf(inventory) == network;
    }

    @Override
    public void updateServer()
    {
        if (f_58857_ == null) return;
        long time = f_58857_.m_46467_();
        if (!tracked)
        {
            tracked = true;
            NetworkDoctor.track(this);
        }
        // The comparator updates one tick in five, offset by the position hash so blocks spread
        // across ticks. The mask clears the sign bit so the remainder is never negative.
        if (time % 5 == (f_58858_.hashCode() & 0x7FFFFFFF) % 5)
        {
            comparator.tick(f_58857_, f_58858_, fillSignal);
        }
        // Rescans the network once every 20 ticks, again offset by the position hash.
        if (time % 20 != Math.abs(f_58858_.hashCode()) % 20) return;

        // Replaced outright, possibly with null, which the View treats as an empty inventory.
        inventory = findConnectorInventory();
    }

    /**
     * Depth-first search along cables from this block. It returns the first connector's inventory,
     * or else the storage of the first link end passed, or else null. Since up to six positions
     * are added per pop, the checked set can pass invConnectorMaxCables by a few before the loop
     * stops.
     */
    private IItemHandler findConnectorInventory()
    {
        Stack<BlockPos> toCheck = new Stack<>();
        Set<BlockPos> checked = new HashSet<>();
        toCheck.push(f_58858_);
        checked.add(f_58858_);
        AbstractInventoryCableConnectorBlockEntity linkEnd = null;

        while (!toCheck.isEmpty() && checked.size() <= Config.get().invConnectorMaxCables)
        {
            BlockPos current = toCheck.pop();

            for (Direction dir : Direction.values())
            {
                BlockPos next = current.m_121945_(dir);
                // A position is marked when first seen, so it is inspected at most once. Positions
                // failing m_46749_ are not marked and can be seen again from another neighbour.
                if (!checked.contains(next) && f_58857_.m_46749_(next))
                {
                    checked.add(next);
                    BlockState state = f_58857_.m_8055_(next);
                    // A matching block without an InventoryConnectorBlockEntity falls through and
                    // can still count as a link end or cable.
                    if (state.m_60734_() == Content.connector.get() || state.m_60734_() instanceof InventoryConnectorBlock)
                    {
                        BlockEntity be = f_58857_.m_7702_(next);
                        if (be instanceof InventoryConnectorBlockEntity connector)
                            return connector.getInventory();
                    }
                    // Remember the first link end we pass; its storage is the fallback inventory
                    // if no connector is found.
                    if (linkEnd == null)
                        linkEnd = AbstractInventoryCableConnectorBlockEntity.linkEndAt(f_58857_, state, next);
                    // Every popped position has all six neighbours inspected, but only cable
                    // blocks push more positions, so the search spreads only along cables.
                    if (state.m_60734_() instanceof IInventoryCable inventoryCable)
                    {
                        // Returned positions are pushed unchecked; popping one again only re-reads
                        // neighbours that are already marked.
                        toCheck.addAll(inventoryCable.next(f_58857_, state, next));
                    }
                }
            }
        }

        return linkEnd != null ? linkEnd.getLinkStorage() : null;
    }

    /**
     * Each call reads the current inventory field, so it follows rescans without a new capability.
     * While null it has zero slots, hands inserts back unchanged and extracts nothing.
     */
    private class View implements IItemHandler, IProxy, ItemHandlers.Delegating
    {

        @Override
        public IItemHandler get()
        {
            return InventoryInterfaceBlockEntity.this.inventory;
        }

        @Nullable
        @Override
        public IItemHandler getDelegate()
        {
            return InventoryInterfaceBlockEntity.this.inventory;
        }

        @Override
        public int getSlots()
        {
            return inventory == null ? 0 : inventory.getSlots();
        }

        @NotNull
        @Override
        public ItemStack getStackInSlot(int slot)
        {
            return inventory == null ? ItemStack.f_41583_ : inventory.getStackInSlot(slot);
        }

        @NotNull
        @Override
        public ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate)
        {
            return inventory == null ? stack : inventory.insertItem(slot, stack, simulate);
        }

        @NotNull
        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate)
        {
            return inventory == null ? ItemStack.f_41583_ : inventory.extractItem(slot, amount, simulate);
        }

        @Override
        public int getSlotLimit(int slot)
        {
            return inventory == null ? 0 : inventory.getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack)
        {
            return inventory != null && inventory.isItemValid(slot, stack);
        }
    }

    @NotNull
    @Override
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side)
    {
        if (!this.f_58859_ && cap == ForgeCapabilities.ITEM_HANDLER)
        {
            // Created once and shared by every side until invalidateCaps.
            if (this.capability == null)
                this.capability = LazyOptional.of(() -> view);
            return this.capability.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps()
    {
        super.invalidateCaps();
        if (this.capability != null)
        {
            this.capability.invalidate();
            // Cleared so the next request builds a fresh LazyOptional instead of returning an
            // invalidated one.
            this.capability = null;
        }
    }

}
