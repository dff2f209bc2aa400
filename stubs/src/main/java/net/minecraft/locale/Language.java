// Stand-in for Minecraft's language table: the en_us.json of every assets/<namespace>/lang folder
// on the classpath, read once.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class Language {
    private static Language instance;
    private final Map<String, String> table = new HashMap<>();

    /**
     * The table is built lazily on the first call and never replaced, so it stays English for the
     * whole run. In the game, the client swaps in the selected language's table whenever languages
     * reload.
     */
    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    private Language() {
        try {
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                java.nio.file.Path assets = java.nio.file.Path.of(roots.nextElement().toURI());
                try (var namespaces = java.nio.file.Files.list(assets)) {
                    for (var ns : namespaces.toList()) {
                        var file = ns.resolve("lang/en_us.json");
                        if (!java.nio.file.Files.isRegularFile(file)) continue;
                        try (Reader r = new InputStreamReader(java.nio.file.Files.newInputStream(file), StandardCharsets.UTF_8)) {
                            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) table.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getOrDefault(String key, String fallback) { return table.getOrDefault(key, fallback); }
}
