// Stand-in for Fabric Loader: game and config dirs, the mod containers, and loading the mod's entrypoints
// from its fabric.mod.json as the real loader does ("main" first, then "client").
package net.fabricmc.loader.api;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import standin.Mixins;

public class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final Path gameDir = Path.of(System.getProperty("standin.gameDir", "run")).toAbsolutePath();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return dir;
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    /** Reads fabric.mod.json from the classpath, applies its mixin configs and runs its entrypoints. */
    public void launch() throws Exception {
        mods.put("fabricloader", new ModContainer("fabricloader", "0.16.9-standin"));
        JsonObject json;
        // Only the first fabric.mod.json on the classpath is read, so one mod loads, whereas
        // Fabric Loader discovers every mod.
        try (var in = FabricLoader.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        mods.put(json.get("id").getAsString(), new ModContainer(json.get("id").getAsString(), json.get("version").getAsString()));
        if (json.has("mixins")) {
            for (JsonElement config : json.getAsJsonArray("mixins")) Mixins.load(config.getAsString());
        }
        JsonObject entrypoints = json.getAsJsonObject("entrypoints");
        for (JsonElement e : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) create(e)).onInitialize();
        }
        for (JsonElement e : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) create(e)).onInitializeClient();
        }
    }

    private static Object create(JsonElement entry) throws Exception {
        // Takes only a class name and its no-argument constructor; Fabric Loader also accepts
        // Class::member references and language adapters.
        String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
        return Class.forName(name).getDeclaredConstructor().newInstance();
    }
}
