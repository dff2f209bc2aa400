/*
 * Sets a redstone output from how many items matching a filter sit in the inventory behind the
 * block. updateServer runs two staggered jobs, both phased by the position hash: every 20 ticks it
 * resolves top, either by a depth-first walk along cables to the first connector or from the block
 * directly behind; every 10 ticks, once a scan has run, it counts matching items and writes POWER
 * and POWERED into the state. Neighbours are told only when the level changes. The menu edits the
 * settings through the setters, which mark the entity changed, and m_183515_ and m_142466_ store
 * and restore them.
 */
package com.dalvovik.storage.tile;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.StorageMod;
import com.dalvovik.storage.block.IInventoryCable;
import com.dalvovik.storage.block.LevelEmitterBlock;
import com.dalvovik.storage.doctor.INetworkMember;
import com.dalvovik.storage.doctor.NetworkDoctor;
import com.dalvovik.storage.doctor.NetworkStats;
import com.dalvovik.storage.gui.LevelEmitterMenu;
import com.dalvovik.storage.util.ItemHandlers;
import com.dalvovik.storage.util.ItemKey;
import com.dalvovik.storage.util.MergedStorage;
import com.dalvovik.storage.util.RedstoneSignals;
import com.dalvovik.storage.util.StorageSnapshot;
import com.dalvovik.storage.util.TickerUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.items.IItemHandler;

public class LevelEmitterBlockEntity extends BlockEntity implements TickerUtil.TickableServer, MenuProvider, INetworkMember
{
    private ItemStack filter = ItemStack.f_41583_;

    /**
     * Threshold the count is compared with; setCount keeps it at zero or above.
     */
    private int count = 1;

    /**
     * Inventory found by the last 20-tick scan; null when none was found.
     */
    private IItemHandler top;

    /**
     * When true, the output fires below the threshold rather than above it.
     */
    private boolean lessThan;

    private boolean analog;

    private boolean tracked;

    /**
     * Key built from filter, set to null whenever filter is replaced or loaded and rebuilt on
     * demand by getFilterVariant.
     */
    private ItemKey filterVariant;

    /**
     * Holds counting back until the first 20-tick scan has had a chance to set top.
     */
    private boolean scanned;
    /** Maximum snapshot age in ticks before it is refreshed. */
    private static final int SNAPSHOT_MAX_AGE = 4;

    /**
     * Work lists for the cable walk, kept as fields and cleared before and after each walk.
     */
    private final Stack<BlockPos> toCheck = new Stack<>();
    private final Set<BlockPos> checkedBlocks = new HashSet<>();

    public LevelEmitterBlockEntity(BlockPos pos, BlockState state)
    {
        super(Content.levelEmitterTile.get(), pos, state);
    }

    @Override
    public void updateServer()
    {
        long time = f_58857_.m_46467_();
        if (!tracked)
        {
            tracked = true;
            NetworkDoctor.track(this);
        }
        // Masking the sign bit keeps the hash non-negative, so each modulo gives a valid phase; a
        // hash of 47 scans at time % 20 == 7 and counts at time % 10 == 7, which spreads emitters
        // over different ticks.
        int hash = f_58858_.hashCode() & 0x7FFFFFFF;
        if (time % 20 == hash % 20)
        {
            // Scan every 20th turn for first block
            BlockState state = f_58857_.m_8055_(f_58858_);
            Direction facing = state.m_61143_(LevelEmitterBlock.FACING);

            toCheck.clear();
            checkedBlocks.clear();

            // Marking its own position first keeps the walk from coming back through the emitter.
            checkedBlocks.add(f_58858_);

            BlockPos up = f_58858_.m_121945_(facing.m_122424_());
            state = f_58857_.m_8055_(up);

            scanned = true;

            if (state.m_60734_() instanceof IInventoryCable)
            {
                // Cleared so a network with no inventory found now stops reporting the old one.
                top = null;
                AbstractInventoryCableConnectorBlockEntity linkEnd = null;  // link end fallback

                toCheck.add(up);

                while (!toCheck.isEmpty())
                {
                    BlockPos pos = toCheck.pop();
                    // A position reachable through several cables is handled only once.
                    if (checkedBlocks.contains(pos))
                        continue;
                    checkedBlocks.add(pos);
                    if (f_58857_.m_46749_(pos))
                    {
                        state = f_58857_.m_8055_(pos);
                        if (state.m_60734_() == Content.connector.get())
                        {
                            BlockEntity te = f_58857_.m_7702_(pos);
                            if (te instanceof InventoryConnectorBlockEntity)
                            {
                                this.top = ((InventoryConnectorBlockEntity) te).getInventory();
                            }
                            // The walk ends at the first connector block, even when its block
                            // entity is not an InventoryConnectorBlockEntity; top then stays null
                            // and the link end fallback applies.
                            break;
                        }
                        // Remember the first link end we pass; its storage is the fallback inventory
                        // if no connector is found.
                        if (linkEnd == null)
                            linkEnd = AbstractInventoryCableConnectorBlockEntity.linkEndAt(f_58857_, state, pos);
                        if (state.m_60734_() instanceof IInventoryCable) {
                            toCheck.addAll(((IInventoryCable) state.m_60734_()).next(f_58857_, state, pos));
                        }
                    }
                    // The walk stops once more positions than the configured cable limit have been
                    // visited, leaving top null or the fallback.
                    if (checkedBlocks.size() > StorageMod.CONFIG.invConnectorMaxCables)
                    {
                        break;
                    }
                }

                if (this.top == null && linkEnd != null)
                    this.top = linkEnd.getLinkStorage();

                toCheck.clear();
                checkedBlocks.clear();
            }
            else
            {
                // Otherwise look for an inventory on the attached block
                this.top = ItemHandlers.find(f_58857_, up, facing);
            }
        }
        // Scan every 10th turn for updates
        if (time % 10 == hash % 10 && scanned)
        {
            BlockState state = f_58857_.m_8055_(f_58858_);
            // The power already stored in the state; the world is written only when the new value
            // differs.
            int signal = LevelEmitterBlock.signalOf(state);
            int currSignal = 0;

            // Without an inventory or with an empty filter, the signal stays 0.
            if (top != null && !getFilter().m_41619_())
            {
                NetworkStats stats = NetworkDoctor.statsOf(this.top);
                long startTime = NetworkDoctor.begin(stats);
                long counter;
                try
                {
                    counter = countMatchingItems(this.top, getFilterVariant(), count, time);
                }
                finally
                {
                    // Ending the measurement in finally records the timing even when counting
                    // throws.
                    NetworkDoctor.end(stats, time, startTime);
                }

                if (analog)
                {
                    currSignal = RedstoneSignals.emitterSignal(counter, count, lessThan);
                }
                else
                {
                    // Digital mode compares strictly: with count 64 and lessThan false, 64 items
                    // give 0 and 65 give 15; with lessThan true, 63 give 15 and 64 give 0.
                    if (lessThan ? counter < count : counter > count)
                    {
                        currSignal = 15;
                    }
                }
            }

            if (currSignal != signal)
            {
                // POWERED follows POWER, true for any level above 0.
                f_58857_.m_7731_(f_58858_, state.m_61124_(LevelEmitterBlock.POWER, currSignal).m_61124_(LevelEmitterBlock.POWERED, currSignal > 0), 3);
                Direction direction = state.m_61143_(LevelEmitterBlock.FACING);
                BlockPos blockPos = f_58858_.m_121945_(direction);
                // The block in front is told first, then the blocks around it, so they re-read the
                // new power.
                f_58857_.m_46586_(blockPos, state.m_60734_(), f_58858_);
                f_58857_.m_46590_(blockPos, state.m_60734_(), direction.m_122424_());
            }
        }
    }

    private ItemKey getFilterVariant()
    {
        if (filterVariant == null)
        {
            filterVariant = ItemKey.of(filter);
        }

        return filterVariant;
    }

    /**
     * Counts items matching variant — reads from the cached {@link StorageSnapshot} when the storage is a
     * {@link MergedStorage} and otherwise does a live scan capped at one more than {@code threshold}.
     */
    private static long countMatchingItems(IItemHandler storage, ItemKey variant, int threshold, long time)
    {
        // A blank filter key never matches, so nothing is counted.
        if (storage == null || variant.isBlank())
        {
            return 0;
        }
        if (storage instanceof MergedStorage merged)
        {
            StorageSnapshot snapshot = merged.getSnapshot();
            // refresh is given the tick and SNAPSHOT_MAX_AGE, so a snapshot under 4 ticks old is
            // read without a rescan.
            snapshot.refresh(merged, time, SNAPSHOT_MAX_AGE);
            return snapshot.getCount(variant);
        }
        // The limit is built as a long so a threshold of Integer.MAX_VALUE cannot overflow; with
        // count 64 the scan limit is 65, which is enough to decide "more than 64".
        return ItemHandlers.count(storage, variant, threshold + 1L);
    }

    @Override
    public void m_183515_(CompoundTag compound)
    {
        compound.m_128365_("Filter", getFilter().m_41739_(new CompoundTag()));
        compound.m_128405_("Count", count);
        compound.m_128379_("lessThan", lessThan);
        compound.m_128379_("analog", analog);
    }

    @Override
    public void m_142466_(CompoundTag nbtIn)
    {
        super.m_142466_(nbtIn);
        this.filter = ItemStack.m_41712_(nbtIn.m_128469_("Filter"));
        // Dropping the cached key makes the next count use the loaded filter.
        this.filterVariant = null;
        this.count = nbtIn.m_128451_("Count");
        this.lessThan = nbtIn.m_128471_("lessThan");
        this.analog = nbtIn.m_128471_("analog");
    }

    public void setFilter(ItemStack filter)
    {
        this.filter = filter;
        this.filterVariant = null;
        m_6596_();
    }

    public ItemStack getFilter()
    {
        return this.filter;
    }

    public void setCount(int count)
    {
        // A negative count is stored as 0.
        this.count = Math.max(0, count);
        m_6596_();
    }

    public int getCount()
    {
        return this.count;
    }

    public void setLessThan(boolean lessThan)
    {
        this.lessThan = lessThan;
        m_6596_();
    }

    public boolean isLessThan()
    {
        return lessThan;
    }

    /** Toggle between threshold behaviour (0 / 15) and analog output. */
    public void setAnalog(boolean analog)
    {
        this.analog = analog;
        m_6596_();
    }

    public boolean isAnalog()
    {
        return analog;
    }

    @Override
    public boolean isOnNetwork(NetworkStats network)
    {
        return network != null && NetworkDoctor.statsOf(this.top) == network;
    }

    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player)
    {
        return new LevelEmitterMenu(containerId, playerInventory, this);
    }

    @Override
    public Component m_5446_()
    {
        return Component.m_237115_("menu.simple_storage_remastered.level_emitter");
    }

    public boolean stillValid(Player player)
    {
        // The menu closes once another block entity, or none, stands at this position.
        if (f_58857_.m_7702_(f_58858_) != this)
        {
            return false;
        }
        else
        {
            // Otherwise the player stays valid while m_20275_ to the block centre is at most 64.
            return !(player.m_20275_(f_58858_.m_123341_() + .5, f_58858_.m_123342_() + .5, f_58858_.m_123343_() + .5) > 64D);
        }
    }
}
