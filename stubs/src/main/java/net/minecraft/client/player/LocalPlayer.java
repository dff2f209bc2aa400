// Stand-in for Minecraft's player on the client: the client copy of the host's player.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    public LocalPlayer(Level level) {
        super(level);
    }

    /** Closes the open menu: the server's copy on its next tick, and the screen here. */
    public void closeContainer() {
        int id = containerMenu.containerId;
        MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
        server.execute(() -> {
            ServerPlayer sp = server.getPlayers().get(0);
            if (sp.containerMenu.containerId == id) sp.closeContainer();
        });
        containerMenu = inventoryMenu;
        Minecraft.getInstance().setScreen(null);
    }
}
