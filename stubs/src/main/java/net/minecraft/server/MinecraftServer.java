// Stand-in for Minecraft's server: a world folder with an overworld, ticked 20 times a second, with
// NeoForge's server lifecycle and tick events fired on the game bus and console lines read until
// "stop".
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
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

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.getId()).normalize();
    }

    public ServerLevel overworld() { return overworld; }

    public void halt(boolean waitForShutdown) { running = false; }

    /** Queues a console line; the server runs it on its next tick. */
    public void handleConsoleInput(String line) { consoleInput.add(line); }

    public void runServer() {
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(this));
        try {
            Files.createDirectories(worldDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        overworld = new ServerLevel(this);
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
        LOGGER.info("Done! Type \"stop\" to stop the server.");
        long next = System.nanoTime();
        while (running) {
            tickServer();
            next += TICK_NANOS;
            long wait = next - System.nanoTime();
            if (wait > 0) LockSupport.parkNanos(wait);
        }
        LOGGER.info("Stopping server");
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (String line; (line = consoleInput.poll()) != null; ) {
            String command = line.strip();
            if (command.equals("stop")) {
                halt(false);
            } else if (!command.isEmpty()) {
                LOGGER.warn("Unknown or incomplete command: {}", command);
            }
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
