// Stand-in for the host launcher (Minecraft's dedicated server with NeoForge's loader): finds the
// mod class by its @Mod annotation, builds it with the mod bus, then runs a server in the game
// folder (--gameDir, default the working directory) that reads console lines from standard input.
// The registration events fire on the mod bus after the mods are built, before any server starts;
// the mods' @EventBusSubscriber classes are registered on their bus.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Main {
    private static final Logger LOGGER = LogManager.getLogger();
    private static boolean modsLoaded;

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(".");
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) gameDir = Path.of(args[i + 1]);
        }
        MinecraftServer server = createServer(gameDir);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = console.readLine()) != null; ) server.handleConsoleInput(line);
            } catch (Exception e) {
                LOGGER.error("Exception handling console input", e);
            }
            // The end of the input stops the server, as "stop" does.
            server.handleConsoleInput("stop");
        }, "Server console handler");
        reader.setDaemon(true);
        reader.start();
        server.runServer();
    }

    /**
     * Sets the game folder, loads the mods (once a process, as the game does), and makes a server
     * for the world in the folder; {@link MinecraftServer#startServer()} starts it.
     */
    public static MinecraftServer createServer(Path gameDir) throws Exception {
        FMLPaths.loadAbsolutePaths(gameDir);
        if (!modsLoaded) {
            modsLoaded = true;
            IEventBus modBus = BusBuilder.builder().build();
            host.ExperienceTank.init();
            loadMods(modBus);
            for (Registry<?> registry : BuiltInRegistries.all()) modBus.post(new RegisterEvent(registry));
            modBus.post(new RegisterEvent(NeoForgeRegistries.ATTACHMENT_TYPES));
            // The host has a client in the process, so the client registrations follow.
            modBus.post(new RegisterKeyMappingsEvent());
            modBus.post(new RegisterMenuScreensEvent());
        }
        return new MinecraftServer(FMLPaths.GAMEDIR.get().resolve("world"));
    }

    /** Builds every class annotated with @Mod in the places that hold a META-INF/neoforge.mods.toml. */
    static void loadMods(IEventBus modBus) throws Exception {
        ClassLoader loader = Main.class.getClassLoader();
        Enumeration<java.net.URL> metadata = loader.getResources("META-INF/neoforge.mods.toml");
        while (metadata.hasMoreElements()) {
            URI uri = metadata.nextElement().toURI();
            Path root = uri.getScheme().equals("jar")
                    ? FileSystems.newFileSystem(uri, Map.of()).getPath("/")
                    : Path.of(uri).getParent().getParent();
            List<Path> classes;
            try (Stream<Path> walk = Files.walk(root)) {
                classes = walk.filter(p -> p.toString().endsWith(".class") && !p.endsWith("module-info.class")).toList();
            }
            List<Class<?>> all = new java.util.ArrayList<>();
            List<Class<?>> mods = new java.util.ArrayList<>();
            List<Class<?>> subscribers = new java.util.ArrayList<>();
            for (Path file : classes) {
                String name = root.relativize(file).toString().replace(root.getFileSystem().getSeparator(), ".");
                Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()), false, loader);
                all.add(type);
                if (type.getAnnotation(Mod.class) != null) mods.add(type);
                if (type.getAnnotation(EventBusSubscriber.class) != null) subscribers.add(type);
            }
            // As NeoForge does, the common entry class is built before the client-only one.
            mods.sort(java.util.Comparator.comparing(t -> t.getAnnotation(Mod.class).dist().length == 1));
            for (Class<?> type : mods) ModList.get().add(type.getAnnotation(Mod.class).value());
            // The claims mod's stand-in (no claims until one is made) is on the class path too.
            ModList.get().add("openpartiesandclaims");
            for (Class<?> type : mods) {
                if (type.getAnnotation(Mod.class).dist().length > 1) LOGGER.info("Loading mod {}", type.getAnnotation(Mod.class).value());
                type.getConstructor(IEventBus.class).newInstance(modBus);
            }
            // As NeoForge does, the subscriber classes' static handlers go on their bus.
            for (Class<?> type : subscribers) {
                (type.getAnnotation(EventBusSubscriber.class).bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
            }
            // The recipe viewers and Jade, whose stand-ins are on the class path, load the mods' plug-ins.
            mezz.jei.library.load.PluginLoader.load(all);
            me.shedaniel.rei.impl.ClientPluginLoader.load(all);
            snownee.jade.impl.WailaRegistry.load(all);
        }
    }
}
