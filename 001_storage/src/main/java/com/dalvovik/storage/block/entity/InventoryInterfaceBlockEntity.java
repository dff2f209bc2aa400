package com.dalvovik.storage.block.entity;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.doctor.INetworkMember;
import com.dalvovik.storage.doctor.NetworkDoctor;
import com.dalvovik.storage.doctor.NetworkStats;
import com.dalvovik.storage.inventory.IInventoryAccess;
import com.dalvovik.storage.inventory.IProxy;
import com.dalvovik.storage.inventory.InventoryCableNetwork;
import com.dalvovik.storage.inventory.InventorySlot;
import com.dalvovik.storage.util.ComparatorOutput;
import com.dalvovik.storage.util.RedstoneSignals;
import com.dalvovik.storage.util.TickerUtil;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.function.IntSupplier;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Exposes the inventory found through the cable network around it. All callers get the same View,
 * so the item storage found through the lookup stays valid while the target behind it changes.
 */
public class InventoryInterfaceBlockEntity extends BlockEntity
    implements TickerUtil.TickableServer, INetworkMember, ComparatorOutput.Source
{

    private IInventoryAccess inventory;
    private final View view = new View();
    private boolean tracked;

    private final ComparatorOutput comparator = new ComparatorOutput();
    /** Cached supplier of the comparator signal, handed to the comparator output on each tick. */
    private final IntSupplier fillSignal = this::getComparatorSignal;

    public InventoryInterfaceBlockEntity(BlockPos pos, BlockState state)
    {
        super(Content.invInterfaceTile.get(), pos, state);
    }

    /**
     * Offers the View of every block entity of this type as its item storage, the same one on
     * every side.
     */
    public static void registerStorage(BlockEntityType<InventoryInterfaceBlockEntity> type)
    {
        ItemStorage.SIDED.registerFallback((level, pos, state, be, side) ->
            be instanceof InventoryInterfaceBlockEntity inter && be.getType() == type ? inter.view : null);
    }

    @Override
    public int getComparatorSignal()
    {
        // The filled slots of the inventory weighed against all its slots; a null f_58857_ or a
        // null inventory reads as 0.
        if (f_58857_ == null || inventory == null) return 0;
        IInventoryAccess.IInventoryChangeTracker tracker = inventory.tracker();
        float sum = 0f;
        boolean any = false;
        for (InventorySlot slot = tracker.findSlotAfter(null, null, false, false); slot != null; slot = tracker.findSlotAfter(slot, null, false, false))
        {
            ItemStack stack = slot.getStack();
            any = true;
            sum += RedstoneSignals.slotFill(stack.m_41613_(), stack.m_41741_());
        }
        return RedstoneSignals.fill(sum, any, inventory.getSlotCount());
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
     * Walks the nodes of the cable network holding this block, nearest first, and returns the
     * first connector's merged inventory, or else null.
     */
    private IInventoryAccess findConnectorInventory()
    {
        for (BlockPos pos : InventoryCableNetwork.getNetwork(f_58857_).getNetworkNodes(f_58858_))
        {
            if (f_58857_.m_7702_(pos) instanceof InventoryConnectorBlockEntity connector)
                return connector.getMergedHandler();
        }
        return null;
    }

    /**
     * Each call reads the current inventory field, so it follows rescans without a new lookup.
     * While there is no inventory, or its storage is none, it has no views, takes no inserts and
     * extracts nothing.
     */
    private class View implements Storage<ItemVariant>, IProxy
    {

        @SuppressWarnings("unchecked")
        private Storage<ItemVariant> get()
        {
            IInventoryAccess inv = InventoryInterfaceBlockEntity.this.inventory;
            return inv != null && inv.get() instanceof Storage<?> storage ? (Storage<ItemVariant>) storage : null;
        }

        @Override
        public IInventoryAccess getRootHandler(Set<IProxy> proxies)
        {
            IInventoryAccess inv = InventoryInterfaceBlockEntity.this.inventory;
            return inv == null ? null : inv.getRootHandler(proxies);
        }

        @Override
        public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction)
        {
            Storage<ItemVariant> storage = get();
            return storage == null ? 0 : storage.insert(resource, maxAmount, transaction);
        }

        @Override
        public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction)
        {
            Storage<ItemVariant> storage = get();
            return storage == null ? 0 : storage.extract(resource, maxAmount, transaction);
        }

        @Override
        public Iterator<StorageView<ItemVariant>> iterator()
        {
            Storage<ItemVariant> storage = get();
            return storage == null ? Collections.emptyIterator() : storage.iterator();
        }
    }

}
