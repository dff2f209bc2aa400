// Stand-in for the Fabric Transfer API's container item context: the stack on a player's menu cursor, for item lookups.
package net.fabricmc.fabric.api.transfer.v1.context;

import net.fabricmc.fabric.api.lookup.v1.item.ItemApiLookup;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public final class ContainerItemContext extends SnapshotParticipant<ItemStack> {
    private final Player player;
    private final AbstractContainerMenu menu;
    // The one item that takes the place of one cursor item when the outer transaction commits; empty for none.
    private ItemStack exchanged = ItemStack.EMPTY;

    private ContainerItemContext(Player player, AbstractContainerMenu menu) {
        this.player = player;
        this.menu = menu;
    }

    public static ContainerItemContext ofPlayerCursor(Player player, AbstractContainerMenu menu) {
        return new ContainerItemContext(player, menu);
    }

    /** The lookup's API for the cursor stack, or null. */
    public <A> A find(ItemApiLookup<A, ContainerItemContext> lookup) {
        return lookup.find(menu.getCarried(), this);
    }

    /** The cursor's item, as the open transactions changed it. */
    public ItemVariant getItemVariant() {
        return ItemVariant.of(exchanged.isEmpty() ? menu.getCarried() : exchanged);
    }

    /**
     * Exchanges one cursor item for one of the new variant (the stand-in exchanges at most one); returns the count
     * exchanged. On the final commit the cursor keeps the rest of its stack and the new item goes to the player's
     * inventory, or the new item replaces a cursor stack of one.
     */
    public long exchange(ItemVariant newVariant, long maxAmount, TransactionContext transaction) {
        if (maxAmount < 1 || menu.getCarried().isEmpty()) {
            return 0;
        }
        updateSnapshots(transaction);
        exchanged = newVariant.toStack();
        return 1;
    }

    @Override
    protected ItemStack createSnapshot() {
        return exchanged;
    }

    @Override
    protected void readSnapshot(ItemStack snapshot) {
        exchanged = snapshot;
    }

    @Override
    protected void onFinalCommit() {
        ItemStack carried = menu.getCarried();
        if (carried.getCount() > 1) {
            menu.setCarried(carried.copyWithCount(carried.getCount() - 1));
            player.getInventory().placeItemBackInInventory(exchanged);
        } else {
            menu.setCarried(exchanged);
        }
        exchanged = ItemStack.EMPTY;
    }
}
