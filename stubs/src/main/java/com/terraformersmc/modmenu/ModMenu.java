// Stand-in for Mod Menu itself: it reads the "modmenu" entry points that the mods declare in their
// fabric.mod.json, builds them, and keeps each mod's config screen factory.
package com.terraformersmc.modmenu;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class ModMenu {
    private static Map<String, ConfigScreenFactory<?>> factories;

    private ModMenu() {}

    /** The mod's config screen factory, or null for a mod with none. */
    public static synchronized ConfigScreenFactory<?> getConfigScreenFactory(String modId) {
        if (factories == null) factories = load();
        return factories.get(modId);
    }

    private static Map<String, ConfigScreenFactory<?>> load() {
        Map<String, ConfigScreenFactory<?>> out = new HashMap<>();
        try {
            Enumeration<URL> files = ModMenu.class.getClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                try (Reader r = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(r).getAsJsonObject();
                    JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                    if (entrypoints == null || !entrypoints.has("modmenu")) continue;
                    for (JsonElement e : entrypoints.getAsJsonArray("modmenu")) {
                        // Each entry must be a plain class name with a public no-argument
                        // constructor, while Fabric Loader, through which Mod Menu reads these
                        // entry points, also accepts object entries and member references such as
                        // a class name followed by "::field".
                        ModMenuApi api = (ModMenuApi) Class.forName(e.getAsString()).getConstructor().newInstance();
                        out.put(mod.get("id").getAsString(), api.getModConfigScreenFactory());
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not load the modmenu entry points", e);
        }
        return out;
    }
}
