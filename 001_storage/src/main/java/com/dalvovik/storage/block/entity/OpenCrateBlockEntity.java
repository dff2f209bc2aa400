/*
 * Exposes the item entities lying in the block space in front of the crate as a container. When
 * m_46467_() is a multiple of 5, updateServer rescans that space, replaces the items list and
 * ticks the comparator. Between scans every slot access reads that cached list, so its entities
 * may have died, which each read checks with m_6084_. The outer container methods forward to the
 * inner Handler, whose last slot spawns new item entities in front and appends them to the list.
 */
package com.dalvovik.storage.block.entity;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.util.ComparatorOutput;
import com.dalvovik.storage.util.RedstoneSignals;
import com.dalvovik.storage.util.TickerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

public class OpenCrateBlockEntity extends BlockEntity implements TickerUtil.TickableServer, ComparatorOutput.Source, Container {

    /**
     * Holds the result of the last scan plus entities spawned by insertion. This class reassigns
     * it rather than changing it in place. It starts empty, so before the first scan only the
     * insertion slot exists.
     */
    private List<ItemEntity> items = new ArrayList<>();

    private final ComparatorOutput comparator = new ComparatorOutput();
    /**
     * Built once so each comparator tick gets the same supplier, which reads the signal from the
     * current list.
     */
    private final IntSupplier signal = this::getComparatorSignal;

    private final Handler handler = new Handler();

    public OpenCrateBlockEntity(BlockPos pos, BlockState state) {
        super(Content.openCrateTile.get(), pos, state);
    }

    // The crate is its own container, so the item lookup's fallback reaches the handler.
    @Override public int m_6643_() { return handler.m_6643_(); }
    @Override public ItemStack m_8020_(int slot) { return handler.m_8020_(slot); }
    @Override public void m_6836_(int slot, ItemStack stack) { handler.m_6836_(slot, stack); }
    @Override public ItemStack m_7407_(int slot, int amount) { return handler.m_7407_(slot, amount); }
    @Override public boolean canPlaceItem(int slot, ItemStack stack) { return handler.canPlaceItem(slot, stack); }
    @Override public int m_6893_() { return handler.m_6893_(); }
    @Override public boolean m_7983_() { return handler.m_7983_(); }
    @Override public ItemStack m_8016_(int slot) { return handler.m_8016_(slot); }
    @Override public boolean m_6542_(Player player) { return handler.m_6542_(player); }
    @Override public void m_6211_() { handler.m_6211_(); }

    @Override
    public int getComparatorSignal() {
        return RedstoneSignals.entityFill(items);
    }

    @Override
    public void updateServer() {
        // The comparator is ticked only after the list has been replaced, so it reports the
        // freshly scanned contents.
        if (f_58857_.m_46467_() % 5 == 0) {
            BlockState state = f_58857_.m_8055_(f_58858_);
            // Unlike insertItem, this reads the facing without checking the block, so the state at
            // f_58858_ must carry BlockStateProperties.f_61372_.
            Direction facing = state.m_61143_(BlockStateProperties.f_61372_);
            BlockPos front = f_58858_.m_121945_(facing);
            items = f_58857_.m_45976_(ItemEntity.class, new AABB(front));
            comparator.tick(f_58857_, f_58858_, signal);
        }
    }

    private class Handler implements Container {
        @Override
        public int m_6643_() {
            // Slots 0 to size-1 map to the listed entities, and slot size is the insertion slot.
            // For example, with 3 entities there are 4 slots, and slot 3 is the only one that
            // accepts items.
            return items.size() + 1;
        }

        @Override
        public @NotNull ItemStack m_8020_(int slot) {
            // Out-of-range slots, the insertion slot and dead entities all read as f_41583_.
            if (slot >= 0 && slot < items.size()) {
                ItemEntity entity = items.get(slot);
                if (entity.m_6084_())
                    return entity.m_32055_();
            }
            return ItemStack.f_41583_;
        }

        public @NotNull ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
            // we only allow insertion on the last slot
            if (slot == items.size() && !stack.m_41619_() && f_58857_ != null) {
                // At most m_41741_() items are spawned per call. A count of 100 with a limit of 64
                // spawns 64 and returns a copy of 36. Simulation returns the same remainder
                // without spawning.
                int amount = Math.min(stack.m_41613_(), stack.m_41741_());
                if (!simulate) {
                    BlockState state = f_58857_.m_8055_(f_58858_);
                    Direction facing = Direction.UP;
                    // Falls back to UP when the block at f_58858_ is no longer this entity's
                    // block, so no facing is read from another block's state.
                    if (state.m_60734_() == m_58900_().m_60734_()) {
                        facing = state.m_61143_(BlockStateProperties.f_61372_);
                    }
                    BlockPos front = f_58858_.m_121945_(facing);

                    ItemEntity entityItem = new ItemEntity(f_58857_, front.m_123341_() + 0.5, front.m_123342_() + 0.5, front.m_123343_() + 0.5, stack.m_255036_(amount));
                    entityItem.m_32060_();
                    entityItem.m_20256_(Vec3.f_82478_);
                    f_58857_.m_7967_(entityItem);
                    // Appends to a copy so the new entity becomes a slot at once, before the next
                    // scan replaces the list.
                    List<ItemEntity> list = new ArrayList<>(items);
                    list.add(entityItem);
                    items = list;
                }
                return amount == stack.m_41613_() ? ItemStack.f_41583_ : stack.m_255036_(stack.m_41613_() - amount);
            }
            return stack;
        }

        public @NotNull ItemStack extractItem(int slot, int amount, boolean simulate) {
            if (amount < 1 || slot < 0 || slot >= items.size())
                return ItemStack.f_41583_;
            ItemEntity ent = items.get(slot);
            if (!ent.m_6084_())
                return ItemStack.f_41583_;
            ItemStack inStack = ent.m_32055_();
            if (inStack.m_41619_())
                return ItemStack.f_41583_;
            // Takes at most what the entity holds: asking for 4 from 10 returns 4 and leaves 6.
            // Simulation returns a copy and leaves the entity untouched.
            int count = Math.min(amount, inStack.m_41613_());
            if (simulate)
                return inStack.m_255036_(count);
            ItemStack out = inStack.m_41620_(count);
            // An emptied stack calls m_146870_ on the entity; otherwise the shrunk stack is
            // written back with m_32045_.
            if (inStack.m_41619_()) {
                ent.m_146870_();
            } else {
                ent.m_32045_(inStack);
            }
            return out;
        }

        @Override
        public int m_6893_() {
            return 64;
        }

        @Override
        public boolean canPlaceItem(int slot, @NotNull ItemStack stack) {
            // Accepts any stack, but only on the insertion slot.
            return slot == items.size();
        }

        @Override
        public ItemStack m_7407_(int slot, int amount) {
            return extractItem(slot, amount, false);
        }

        @Override
        public void m_6836_(int slot, ItemStack stack) {
            // An entity's slot writes the stack back to the entity, and an empty stack removes it.
            // The last slot spawns the stack as an insertion does.
            if (slot == items.size()) {
                insertItem(slot, stack, false);
            } else if (slot >= 0 && slot < items.size()) {
                if (stack.m_41619_()) items.get(slot).m_146870_();
                else items.get(slot).m_32045_(stack);
            }
        }

        @Override
        public void m_6596_() {
        }

        @Override
        public boolean m_7983_() {
            // Empty unless some live entity holds a non-empty stack; an empty list counts as
            // empty.
            for (ItemEntity entity : items) {
                if (entity.m_6084_() && !entity.m_32055_().m_41619_())
                    return false;
            }
            return true;
        }

        @Override
        public ItemStack m_8016_(int slot) {
            // Takes the slot's whole count. For the insertion slot or a dead entity that count is
            // 0, so extractItem returns f_41583_.
            return extractItem(slot, m_8020_(slot).m_41613_(), false);
        }

        @Override
        public boolean m_6542_(Player player) {
            return true;
        }

        @Override
        public void m_6211_() {
            // Only live entities get m_146870_. The list itself is kept until the next scan
            // replaces it.
            for (ItemEntity entity : items) {
                if (entity.m_6084_())
                    entity.m_146870_();
            }
        }
    }

}
