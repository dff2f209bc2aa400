// Stand-in for Minecraft's player on the server, with its game mode (how it uses and breaks blocks).
package net.minecraft.server.level;

import java.util.OptionalInt;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    public final net.minecraft.server.network.ServerGamePacketListenerImpl connection = new net.minecraft.server.network.ServerGamePacketListenerImpl();

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level);
        this.server = server;
    }

    public void setExperienceLevels(int level) { experienceLevel = level; }

    public void setExperiencePoints(int points) {
        float needed = getXpNeededForNextLevel();
        experienceProgress = Math.max(0F, Math.min(points / needed, (needed - 1F) / needed));
    }

    private int containerCounter;
    private final net.minecraft.core.NonNullList<ItemStack> sentInventory = net.minecraft.core.NonNullList.withSize(41, ItemStack.EMPTY);

    /**
     * Opens the provider's menu: the server copy here, and on the client the copy its menu type
     * builds, with the screen registered for it; changes then go to the client on each tick.
     */
    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        Minecraft client = Minecraft.getInstance();
        int id = containerCounter;
        Component title = provider.getDisplayName();
        client.execute(() -> MenuScreens.create(menu.getType(), client, id, title));
        menu.setSynchronizer(new ContainerSynchronizer() {
            @Override
            public void sendSlotChange(AbstractContainerMenu m, int slot, ItemStack stack) {
                client.execute(() -> { if (client.player.containerMenu.containerId == id) client.player.containerMenu.setItem(slot, 0, stack); });
            }

            @Override
            public void sendCarriedChange(AbstractContainerMenu m, ItemStack stack) {
                client.execute(() -> { if (client.player.containerMenu.containerId == id) client.player.containerMenu.setCarried(stack); });
            }

            @Override
            public void sendDataChange(AbstractContainerMenu m, int dataId, int value) {
                client.execute(() -> { if (client.player.containerMenu.containerId == id) client.player.containerMenu.setData(dataId, value); });
            }
        });
        containerMenu = menu;
        menu.broadcastChanges();
        return OptionalInt.of(id);
    }

    /** Closes the open menu here and on the client. */
    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
        Minecraft client = Minecraft.getInstance();
        client.execute(() -> {
            client.player.containerMenu = client.player.inventoryMenu;
            client.setScreen(null);
        });
    }

    /** Each tick: the open menu sends its changes, or closes when it is no longer valid. */
    public void doTick() {
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) closeContainer();
        containerMenu.broadcastChanges();
        // The player's own inventory goes to the client copy as it changes, as the game's inventory menu sends it.
        Minecraft client = Minecraft.getInstance();
        for (int i = 0; i < getInventory().getContainerSize(); i++) {
            ItemStack stack = getInventory().getItem(i);
            if (ItemStack.matches(stack, sentInventory.get(i))) continue;
            ItemStack copy = stack.copy();
            sentInventory.set(i, copy);
            int slot = i;
            client.execute(() -> client.player.getInventory().setItem(slot, copy.copy()));
        }
    }

    public void resetLastActionTime() {}

    /** The host's one player stays connected while the server runs. */
    public boolean hasDisconnected() { return false; }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
}
