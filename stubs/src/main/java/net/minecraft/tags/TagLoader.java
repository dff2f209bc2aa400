// Stand-in for Minecraft's tag loading: reads data/<namespace>/tags/<block|item>/<path>.json from
// every classpath folder that holds data, resolves "#tag" references, and binds the tags to the
// block, item, fluid and enchantment registries.
package net.minecraft.tags;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class TagLoader {
    public static void loadAll() {
        load(BuiltInRegistries.BLOCK, "block");
        load(BuiltInRegistries.ITEM, "item");
        load(BuiltInRegistries.FLUID, "fluid");
        load(net.minecraft.world.item.enchantment.Enchantments.REGISTRY, "enchantment");
    }

    private static <T> void load(Registry<T> registry, String folder) {
        Map<ResourceLocation, List<String>> raw = new HashMap<>();
        try {
            Enumeration<URL> roots = TagLoader.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                // In a jar (the stubs' own data) or a folder (the mod's resources).
                Path data = url.getProtocol().equals("jar")
                        ? jarRoot(url.toURI()).resolve("data") : Path.of(url.toURI());
                try (Stream<Path> namespaces = Files.list(data)) {
                    for (Path ns : namespaces.toList()) {
                        Path dir = ns.resolve("tags").resolve(folder);
                        if (!Files.isDirectory(dir)) continue;
                        try (Stream<Path> files = Files.walk(dir)) {
                            for (Path file : files.filter(p -> p.toString().endsWith(".json")).toList()) {
                                String path = dir.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
                                try (Reader r = Files.newBufferedReader(file)) {
                                    List<String> values = raw.computeIfAbsent(ResourceLocation.fromNamespaceAndPath(ns.getFileName().toString(), path.substring(0, path.length() - 5)), k -> new java.util.ArrayList<>());
                                    // Only plain string entries are read: unlike Minecraft's tag
                                    // files, "replace" is ignored and an object entry with "id"
                                    // and "required" is not accepted.
                                    for (JsonElement e : JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("values")) values.add(e.getAsString());
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        Map<TagKey<T>, Set<T>> tags = new HashMap<>();
        for (ResourceLocation id : raw.keySet()) tags.put(TagKey.create(registry.key(), id), resolve(registry, raw, id, new HashSet<>()));
        ((MappedRegistry<T>) registry).bindTags(tags);
    }

    private static <T> Set<T> resolve(Registry<T> registry, Map<ResourceLocation, List<String>> raw, ResourceLocation id, Set<ResourceLocation> seen) {
        Set<T> members = new LinkedHashSet<>();
        if (!seen.add(id)) return members;
        for (String value : raw.getOrDefault(id, List.of())) {
            // A reference or id that resolves to nothing is dropped silently, where Minecraft
            // fails to load a tag with a missing required entry.
            if (value.startsWith("#")) members.addAll(resolve(registry, raw, ResourceLocation.tryParse(value.substring(1)), seen));
            else registry.getOptional(ResourceLocation.tryParse(value)).ifPresent(members::add);
        }
        return members;
    }

    private static Path jarRoot(java.net.URI uri) throws java.io.IOException {
        String jar = uri.toString().substring(0, uri.toString().indexOf("!/"));
        try {
            return java.nio.file.FileSystems.getFileSystem(java.net.URI.create(jar)).getPath("/");
        } catch (java.nio.file.FileSystemNotFoundException e) {
            return java.nio.file.FileSystems.newFileSystem(java.net.URI.create(jar), java.util.Map.of()).getPath("/");
        }
    }
}
