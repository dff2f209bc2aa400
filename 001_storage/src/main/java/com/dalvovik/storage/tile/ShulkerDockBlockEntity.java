package com.dalvovik.storage.tile;

import com.dalvovik.storage.Content;
import com.dalvovik.storage.StorageMod;
import com.dalvovik.storage.block.ShulkerDockBlock;
import com.dalvovik.storage.util.ComparatorOutput;
import com.dalvovik.storage.util.ITidyExempt;
import com.dalvovik.storage.util.RedstoneSignals;
import com.dalvovik.storage.util.ShulkerDockContainer;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * The block entity powering the dock block.
 */
public class ShulkerDockBlockEntity extends BlockEntity implements ComparatorOutput.Source, ITidyExempt {

    /**
     * Items that can be placed in the dock.
     */
    public static final TagKey<Item> DOCKABLE = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("simple_storage_remastered", "dockable"));

    private static final String BOX_TAG = "Box";
    private static final String BE_TAG = "BlockEntityTag";
    private static final String ITEMS = "Items";
    private static final String LOOT_TABLE = "LootTable";

    // Items in the box
    private final ShulkerDockContainer inv = new ShulkerDockContainer(this);

    // The box in the dock. If empty, there is no box in the dock.
    private ItemStack box = ItemStack.f_41583_;

    // Whether the box had an Items tag when it was put into the dock.
    private boolean boxHadItems;

    // The cached comparator signal. If negative, the signal's value is stale.
    private int comparator = -1;

    public ShulkerDockBlockEntity(BlockPos pos, BlockState state) {
        super(Content.shulkerDockTile.get(), pos, state);
    }

    public static boolean isDockable(ItemStack stack) {
        if (stack.m_41619_())
            return false;
        if (!stack.m_204117_(DOCKABLE))
            return false;
        CompoundTag blockEntityTag = BlockItem.m_186336_(stack);
        if (blockEntityTag == null)
            return true;
        if (blockEntityTag.m_128441_(LOOT_TABLE))
            return false;
        if (!blockEntityTag.m_128441_(ITEMS))
            return true;
        if (!blockEntityTag.m_128425_(ITEMS, 9))
            return false;
        // An empty list has no element type and is allowed. A non-empty list of non-compounds
        // would read as empty and then be stripped, losing its data.
        if (blockEntityTag.m_128423_(ITEMS) instanceof ListTag raw && !raw.isEmpty() && raw.m_7264_() != 10)
            return false;
        ListTag list = blockEntityTag.m_128437_(ITEMS, 10);
        boolean[] used = new boolean[27];
        for (int i = 0; i < list.size(); i++) {
            // The & 255 makes the byte unsigned, so a Slot of -1 becomes 255 and fails the range
            // check instead of indexing the array.
            int slot = list.m_128728_(i).m_128445_("Slot") & 255;
            // Slots must fit the 27-slot inventory and be unique. A repeated slot would let one
            // stack overwrite another on load.
            if (slot >= 27 || used[slot])
                return false;
            used[slot] = true;
        }
        return true;
    }

    public boolean hasBox() {
        return !box.m_41619_();
    }

    public Container getInv() {
        return inv;
    }

    /**
     * Returns a copy of the dock box with the dock's inventory written in, without changing the dock itself.
     */
    public ItemStack peekBox() {
        return hasBox() ? withContents() : ItemStack.f_41583_;
    }

    /**
     * If there is no box in the dock, sets the dock's box and inventory to the ones in {@code stack}
     * and returns true. Otherwise returns false.
     */
    public boolean dock(ItemStack stack) {
        // Only a single unit can be docked, and only into an empty dock.
        if (hasBox() || stack.m_41613_() != 1 || !isDockable(stack))
            return false;
        // The caller's stack is left unchanged. Contents are read before stripping so they move
        // into inv and are not kept twice.
        ItemStack copy = stack.m_41777_();
        // If the box has container contents, record and strip them.
        NonNullList<ItemStack> items = NonNullList.m_122780_(27, ItemStack.f_41583_);
        boolean had = readContents(copy, items);
        stripContents(copy);
        inv.load(items);
        box = copy;
        // Remembering an Items tag that existed but held nothing lets undock write that empty list
        // back, so a round trip leaves the box as it was.
        boxHadItems = had;
        changed();
        return true;
    }

    /**
     * Pops the dock's box if present.
     *
     * @return The dock's box or an empty stack.
     */
    public ItemStack undock() {
        if (!hasBox())
            return ItemStack.f_41583_;
        ItemStack out = withContents();
        box = ItemStack.f_41583_;
        boxHadItems = false;
        inv.clearDock();
        changed();
        return out;
    }

    public void insertFromHand(Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        if (!isDockable(held))
            return;
        // The old box is taken out before docking. If docking fails it is put back, and the hand
        // shrinks only on success.
        ItemStack one = held.m_255036_(1);
        ItemStack old = undock();
        if (!dock(one)) {
            if (!old.m_41619_())
                dock(old);
            return;
        }
        held.m_41774_(1);
        if (!old.m_41619_())
            give(player, hand, old);
        playSound(true);
    }

    public void takeOutToHand(Player player) {
        ItemStack out = undock();
        if (out.m_41619_())
            return;
        give(player, InteractionHand.MAIN_HAND, out);
        playSound(false);
    }

    public void dropBox() {
        ItemStack out = undock();
        if (out.m_41619_() || f_58857_ == null)
            return;
        Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5, out);
    }

    /**
     * Drops an item that was written while no box is docked into the world so it isn't silently removed, and warns.
     */
    public void rescue(ItemStack stack) {
        StorageMod.LOGGER.warn("Shulker Dock at {}: an item was written while no box is docked, dropping {}", f_58858_, stack);
        // The drop is skipped when f_46443_ is set. It spawns one block above the dock.
        if (f_58857_ != null && !f_58857_.f_46443_)
            Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 1, f_58858_.m_123343_() + 0.5, stack.m_41777_());
    }

    private static void give(Player player, InteractionHand hand, ItemStack stack) {
        // An empty hand takes the stack directly. Otherwise it goes through m_36054_, with
        // m_36176_ as the fallback when that returns false.
        if (player.m_21120_(hand).m_41619_()) {
            player.m_21008_(hand, stack);
        } else if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }

    private void playSound(boolean opening) {
        if (f_58857_ == null)
            return;
        f_58857_.m_5594_(null, f_58858_, opening ? SoundEvents.f_12408_ : SoundEvents.f_12409_, SoundSource.BLOCKS, 0.5F, 1.1F);
    }

    private ItemStack withContents() {
        ItemStack out = box.m_41777_();
        writeContents(out, inv.items(), boxHadItems);
        return out;
    }

    /**
     * Reads an item stack's block entity tag's {@code Items} tag into {@code items}.
     *
     * @param stack A shulker box stack.
     * @param items The output list.
     * @return Whether the shulker box stack had an {@code Items} tag.
     */
    private static boolean readContents(ItemStack stack, NonNullList<ItemStack> items) {
        CompoundTag blockEntityTag = BlockItem.m_186336_(stack);
        if (blockEntityTag != null && blockEntityTag.m_128425_(ITEMS, 9)) {
            ContainerHelper.m_18980_(blockEntityTag, items);
            return true;
        }
        return false;
    }

    /**
     * Writes {@code items} into the block entity of {@code stack}.
     *
     * @param stack          The output shulker box stack.
     * @param items          The list of items to write.
     * @param keepEmptyList  If enabled, will always write an {@code Items} tag. If disabled, the {@code Items} tag
     *                       will be removed if all stacks are empty.
     */
    private static void writeContents(ItemStack stack, List<ItemStack> items, boolean keepEmptyList) {
        // With keepEmptyList false, an all-empty inventory removes the Items tag instead of
        // writing an empty list.
        if (items.stream().allMatch(ItemStack::m_41619_) && !keepEmptyList) {
            stripContents(stack);
            return;
        }
        // Only a tag this call creates gets the shulker box id, so an id already in the stack is
        // kept.
        boolean created = BlockItem.m_186336_(stack) == null;
        CompoundTag blockEntityTag = stack.m_41698_(BE_TAG);
        // The copy is needed because m_18976_ takes a NonNullList. Passing true writes the list
        // even when every stack is empty.
        NonNullList<ItemStack> list = NonNullList.m_122780_(items.size(), ItemStack.f_41583_);
        for (int i = 0; i < items.size(); i++) {
            list.set(i, items.get(i));
        }
        ContainerHelper.m_18976_(blockEntityTag, list, true);
        // A freshly created tag on a shulker box item gets the shulker box block entity id.
        if (created && stack.m_41720_() instanceof BlockItem bi && bi.m_40614_() instanceof ShulkerBoxBlock) {
            blockEntityTag.m_128359_("id", String.valueOf(BlockEntityType.m_58954_(BlockEntityType.f_58939_)));
        }
    }

    /**
     * Strips box contents from {@code stack}.
     */
    private static void stripContents(ItemStack stack) {
        CompoundTag blockEntityTag = BlockItem.m_186336_(stack);
        if (blockEntityTag != null) {
            blockEntityTag.m_128473_(ITEMS);
        }
    }

    /**
     * Sets the block state, calls {@link #m_6596_}, etc.
     */
    private void changed() {
        comparator = -1;
        m_6596_();
        // Block state is not touched on the client side, after m_58901_, or when another block
        // entity now sits at this position.
        if (f_58857_ == null || f_58857_.f_46443_ || m_58901_())
            return;
        BlockState state = f_58857_.m_8055_(f_58858_);
        if (!(state.m_60734_() instanceof ShulkerDockBlock) || f_58857_.m_7702_(f_58858_) != this)
            return;
        ShulkerDockBlock.Box boxType = ShulkerDockBlock.Box.of(box);
        // The state is set only when the box type actually differs, which avoids a block update on
        // every inventory change.
        if (state.m_61143_(ShulkerDockBlock.BOX) != boxType) {
            f_58857_.m_7731_(f_58858_, state.m_61124_(ShulkerDockBlock.BOX, boxType), 3);
        }
        f_58857_.m_142346_(null, GameEvent.f_157792_, f_58858_);
    }

    public void invalidateComparator() {
        comparator = -1;
    }

    @Override
    public void m_6596_() {
        comparator = -1;
        super.m_6596_();
    }

    @Override
    public int getComparatorSignal() {
        if (comparator < 0) {
            if (!hasBox()) {
                comparator = 0;
            } else {
                float sum = 0.0f;
                boolean any = false;
                for (ItemStack item : inv.items()) {
                    if (item.m_41619_())
                        continue;
                    any = true;
                    // Each slot is measured against the smaller of the container limit and the
                    // item's own limit before being scaled over 27 slots.
                    sum += RedstoneSignals.slotFill(item.m_41613_(), Math.min(inv.m_6893_(), item.m_41741_()));
                }
                comparator = RedstoneSignals.fill(sum, any, 27);
            }
        }
        return comparator;
    }

    /**
     * Vanilla comparator signal of the docked inventory.
     */
    public int vanillaComparatorSignal() {
        return hasBox() ? AbstractContainerMenu.m_38938_(inv) : 0;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (hasBox()) {
            // The saved stack carries the inventory inside it, so the tag alone is enough to
            // restore the dock.
            tag.m_128365_(BOX_TAG, withContents().m_41739_(new CompoundTag()));
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        ItemStack loaded = tag.m_128425_(BOX_TAG, 10) ? ItemStack.m_41712_(tag.m_128469_(BOX_TAG)) : ItemStack.f_41583_;
        // The dock is cleared first, so a tag without a Box entry leaves it empty rather than
        // keeping the old box.
        box = ItemStack.f_41583_;
        boxHadItems = false;
        inv.clearDock();
        if (!loaded.m_41619_()) {
            NonNullList<ItemStack> items = NonNullList.m_122780_(27, ItemStack.f_41583_);
            boolean had = readContents(loaded, items);
            // The count is forced to 1 to keep the single-unit rule that dock enforces.
            loaded.m_41764_(1);
            stripContents(loaded);
            inv.load(items);
            box = loaded;
            boxHadItems = had;
        }
        comparator = -1;
        // changed() runs only on the server side with a level present, bringing the BOX state
        // property in line with the loaded box.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            changed();
        }
    }
}
