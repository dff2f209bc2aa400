// Stand-in for Minecraft's server: a world folder with an overworld and one player (standing at the
// spawn point 0.5 65 0.5), ticked 20 times a second, with the data tags loaded at start, NeoForge's
// server lifecycle and tick events fired on the game bus, console lines read until "stop", and,
// when it stops, the client logged out and the world saved.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MinecraftServer {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final long TICK_NANOS = 50_000_000L;

    private final Path worldDir;
    private final Queue<String> consoleInput = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;
    private ServerLevel overworld;
    private ServerPlayer player;
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private Minecraft client;
    private int tickCount;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.getId()).normalize();
    }

    public ServerLevel overworld() { return overworld; }

    /** The level of the dimension; the host has the overworld alone. */
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return dimension == Level.OVERWORLD ? overworld : null; }

    public PlayerList getPlayerList() { return () -> getPlayers(); }

    public int getTickCount() { return tickCount; }

    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }

    /** The host's one player, standing in the overworld. */
    public List<ServerPlayer> getPlayers() { return List.of(player); }

    public void halt(boolean waitForShutdown) { running = false; }

    public Commands getCommands() { return commands; }

    /** Queues a console line; the server runs it on its next tick. */
    public void handleConsoleInput(String line) { consoleInput.add(line); }

    public void runServer() {
        startServer();
        long next = System.nanoTime();
        while (running) {
            tickServer();
            next += TICK_NANOS;
            long wait = next - System.nanoTime();
            if (wait > 0) LockSupport.parkNanos(wait);
        }
        stopServer();
    }

    public void startServer() {
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(this));
        try {
            Files.createDirectories(worldDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        TagLoader.loadAll();
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent(registryAccess()));
        HostCommands.register(commands.getDispatcher());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        overworld = new ServerLevel(this, worldDir);
        overworld.load();
        player = new ServerPlayer(this, overworld);
        // The world's spawn point, where the host's player stands.
        player.setPos(0.5, 65, 0.5);
        client = Minecraft.start(this);
        client.level = new ClientLevel();
        client.player = new LocalPlayer(client.level);
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
        LOGGER.info("Done! Type \"stop\" to stop the server.");
    }

    public void stopServer() {
        LOGGER.info("Stopping server");
        client.disconnect();
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        overworld.save();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    /** Runs the task on the server's next tick (payloads from the client arrive this way). */
    public void execute(Runnable task) { tasks.add(task); }

    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        for (String line; (line = consoleInput.poll()) != null; ) {
            String command = line.strip();
            if (!command.isEmpty()) commands.performPrefixedCommand(new CommandSourceStack(this, null, 4), command);
        }
        overworld.tick();
        player.doTick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        client.tick();
    }
}
