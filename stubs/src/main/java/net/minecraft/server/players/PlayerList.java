// Stand-in for Minecraft's list of the players on the server.
package net.minecraft.server.players;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public interface PlayerList {
    List<ServerPlayer> getPlayers();
}
