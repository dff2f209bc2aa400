// Stand-in for Minecraft's player on the server, with its game mode (how it uses and breaks blocks).
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level);
        this.server = server;
    }

    public void setExperienceLevels(int level) { experienceLevel = level; }

    public void setExperiencePoints(int points) {
        float needed = getXpNeededForNextLevel();
        experienceProgress = Math.max(0F, Math.min(points / needed, (needed - 1F) / needed));
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
}
