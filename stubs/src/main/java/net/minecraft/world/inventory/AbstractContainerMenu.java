// Stand-in for Minecraft's container menu: slots, synced data slots, the stack on the cursor, the
// game's click rules, and the changes sent to the client copy on each broadcast.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;
    private ItemStack remoteCarried = ItemStack.EMPTY;
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() { return menuType; }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot slot) {
        dataSlots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) addDataSlot(DataSlot.forContainer(data, i));
    }

    public Slot getSlot(int index) { return slots.get(index); }

    public ItemStack getCarried() { return carried; }

    public void setCarried(ItemStack stack) { carried = stack; }

    public void setSynchronizer(ContainerSynchronizer synchronizer) { this.synchronizer = synchronizer; }

    /** Sends what changed since the last broadcast to the client copy. */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack item = slots.get(i).getItem();
            if (!ItemStack.matches(lastSlots.get(i), item)) {
                lastSlots.set(i, item.copy());
                if (synchronizer != null) synchronizer.sendSlotChange(this, i, item.copy());
            }
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            if (dataSlots.get(i).checkAndClearUpdateFlag() && synchronizer != null) {
                // The game sends a data slot as a short.
                synchronizer.sendDataChange(this, i, (short) dataSlots.get(i).get());
            }
        }
        if (!ItemStack.matches(remoteCarried, carried)) {
            remoteCarried = carried.copy();
            if (synchronizer != null) synchronizer.sendCarriedChange(this, remoteCarried.copy());
        }
    }

    /**
     * The stateId argument is ignored in this stub, unlike Minecraft, which stores it as the
     * menu's state id after setting the slot.
     */
    public void setItem(int slot, int stateId, ItemStack stack) { getSlot(slot).set(stack); }

    public void setData(int id, int value) { dataSlots.get(id).set(value); }

    public boolean clickMenuButton(Player player, int id) { return false; }

    /** A container of the menu changed (menus with crafting inputs recompute their result). */
    public void slotsChanged(Container container) {}

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) { return true; }

    /** The menu closes: what the player carries goes back to its inventory. */
    public void removed(Player player) {
        // The carried stack always goes back into the inventory here, unlike Minecraft, which
        // drops it in the world when the player is dead or has disconnected.
        if (!carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }

    public void clicked(int slotId, int button, ClickType type, Player player) {
        // Drag clicks do nothing in this stub, unlike Minecraft, which spreads the carried stack
        // over the dragged slots.
        if (type == ClickType.QUICK_CRAFT) return;
        if (type == ClickType.PICKUP && slotId == SLOT_CLICKED_OUTSIDE) {
            if (!carried.isEmpty()) drop(player, button == 0 ? carried.split(carried.getCount()) : carried.split(1));
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        ItemStack in = slot.getItem();
        switch (type) {
            case PICKUP -> {
                if (in.isEmpty()) {
                    if (!carried.isEmpty()) setCarried(slot.safeInsert(carried, button == 0 ? carried.getCount() : 1));
                } else if (slot.mayPickup(player)) {
                    if (carried.isEmpty()) {
                        slot.tryRemove(button == 0 ? in.getCount() : (in.getCount() + 1) / 2, Integer.MAX_VALUE, player).ifPresent(taken -> {
                            setCarried(taken);
                            slot.onTake(player, taken);
                        });
                    } else if (slot.mayPlace(carried)) {
                        if (ItemStack.isSameItemSameComponents(in, carried)) {
                            setCarried(slot.safeInsert(carried, button == 0 ? carried.getCount() : 1));
                        } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                            slot.setByPlayer(carried);
                            setCarried(in);
                        }
                    } else if (ItemStack.isSameItemSameComponents(in, carried)) {
                        slot.tryRemove(in.getCount(), carried.getMaxStackSize() - carried.getCount(), player).ifPresent(taken -> {
                            carried.grow(taken.getCount());
                            slot.onTake(player, taken);
                        });
                    }
                }
                slot.setChanged();
            }
            case QUICK_MOVE -> {
                if (!slot.mayPickup(player)) return;
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) moved = quickMoveStack(player, slotId);
            }
            case SWAP -> {
                ItemStack held = player.getInventory().getItem(button);
                if (in.isEmpty() && held.isEmpty()) return;
                if (!held.isEmpty() && !slot.mayPlace(held) || !in.isEmpty() && !slot.mayPickup(player)) return;
                player.getInventory().setItem(button, in);
                slot.setByPlayer(held);
                if (!in.isEmpty()) slot.onTake(player, in);
            }
            case THROW -> {
                if (carried.isEmpty() && !in.isEmpty()) {
                    slot.tryRemove(button == 0 ? 1 : in.getCount(), Integer.MAX_VALUE, player).ifPresent(taken -> {
                        drop(player, taken);
                        slot.onTake(player, taken);
                    });
                }
            }
            case PICKUP_ALL -> {
                if (carried.isEmpty() || slot.hasItem() && slot.mayPickup(player)) return;
                // This is a single forward pass over the slots, unlike Minecraft, which makes two
                // passes (partial stacks first, then full ones) and walks backwards on button 1.
                for (Slot s : slots) {
                    if (carried.getCount() >= carried.getMaxStackSize()) break;
                    if (s.hasItem() && ItemStack.isSameItemSameComponents(s.getItem(), carried) && canTakeItemForPickAll(carried, s)) {
                        s.tryRemove(s.getItem().getCount(), carried.getMaxStackSize() - carried.getCount(), player).ifPresent(taken -> {
                            carried.grow(taken.getCount());
                            s.onTake(player, taken);
                        });
                    }
                }
            }
            // CLONE lands here and does nothing, unlike Minecraft, which gives a creative player a
            // full stack copy of the slot's item.
            default -> {
            }
        }
    }

    private static void drop(Player player, ItemStack stack) {
        player.level().addFreshEntity(new ItemEntity(player.level(), player.getX(), player.getY(), player.getZ(), stack));
    }

    /** Moves the stack into the slots from start (inclusive) to end (exclusive), merging first. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack in = slot.getItem();
                if (!in.isEmpty() && ItemStack.isSameItemSameComponents(stack, in)) {
                    int n = Math.min(stack.getCount(), slot.getMaxStackSize(in) - in.getCount());
                    if (n > 0) {
                        stack.shrink(n);
                        in.grow(n);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
            Slot slot = slots.get(i);
            if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                slot.setByPlayer(stack.split(slot.getMaxStackSize(stack)));
                moved = true;
                break;
            }
        }
        return moved;
    }

    /** 0 when empty, else 1 + 14 times how full the slots are on average. */
    public static int getRedstoneSignalFromContainer(Container container) {
        if (container == null) return 0;
        float fill = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack s = container.getItem(i);
            if (!s.isEmpty()) fill += (float) s.getCount() / container.getMaxStackSize(s);
        }
        fill /= container.getContainerSize();
        return fill > 0 ? 1 + (int) (fill * 14) : 0;
    }
}
