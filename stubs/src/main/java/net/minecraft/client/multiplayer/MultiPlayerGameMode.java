// Stand-in for Minecraft's client game mode: menu clicks applied on the client and sent to the server,
// and recipe book clicks sent to the server.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.item.crafting.RecipeHolder;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
        if (player.containerMenu.containerId != containerId) return;
        player.containerMenu.clicked(slotId, mouseButton, clickType, player);
        MinecraftServer server = minecraft.getSingleplayerServer();
        // Minecraft sends a click packet to whatever server is connected; this stub needs the
        // singleplayer server and applies the click to that server's first player.
        server.execute(() -> {
            ServerPlayer sp = server.getPlayers().get(0);
            if (sp.containerMenu.containerId == containerId) sp.containerMenu.clicked(slotId, mouseButton, clickType, sp);
        });
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        MinecraftServer server = minecraft.getSingleplayerServer();
        server.execute(() -> {
            ServerPlayer sp = server.getPlayers().get(0);
            if (sp.containerMenu.containerId == containerId) sp.containerMenu.clickMenuButton(sp, buttonId);
        });
    }

    /** A recipe clicked in the recipe book: the server's open menu places it. */
    public void handlePlaceRecipe(int containerId, RecipeHolder<?> recipe, boolean shiftDown) {
        MinecraftServer server = minecraft.getSingleplayerServer();
        server.execute(() -> {
            ServerPlayer sp = server.getPlayers().get(0);
            if (sp.containerMenu.containerId == containerId && sp.containerMenu instanceof RecipeBookMenu<?, ?> menu) menu.handlePlacement(shiftDown, recipe, sp);
        });
    }
}
