// Stand-in for Cloth Config's AutoConfig: a config as JSON (Gson) in the config folder, <name>.json.
package me.shedaniel.autoconfig.serializer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.annotation.Config;
import net.neoforged.fml.loading.FMLPaths;

public class GsonConfigSerializer<T extends ConfigData> implements ConfigSerializer<T> {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path file;
    private final Class<T> configClass;

    public GsonConfigSerializer(Config definition, Class<T> configClass) {
        this.file = FMLPaths.CONFIGDIR.get().resolve(definition.name() + ".json");
        this.configClass = configClass;
    }

    @Override
    public void serialize(T config) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(config), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // I/O failures surface as UncheckedIOException in this stub, unlike Cloth Config,
            // whose serializer throws its checked SerializationException.
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public T deserialize() {
        try {
            if (Files.isRegularFile(file)) {
                return GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), configClass);
            }
            return configClass.getDeclaredConstructor().newInstance();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
    }
}
