/*
 * Loads text resources for the rhinitee mod by building an assets path from a class_2960
 * identifier and reading it as UTF-8. The text is offered as a joined string, a parsed JsonObject
 * or a Gson-mapped object. Each public reader funnels into toString(identifier, delimiter), which
 * opens the stream through loadResource and wraps any IOException in a RuntimeException.
 * loadResource tries four sources in order: the mod container path, the class loader, the object
 * from class_310.method_1551().method_1478(), and a class-loader path with its first two segments
 * removed.
 */
package org.seltanix.rhinitee.client.provider;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3300;

@Environment(EnvType.CLIENT)
public final class ResourceProvider {
    private static final Gson GSON = new Gson();

    /**
     * For example, name "blur" gives method_60655("rhinitee", "core/blur").
     */
    public static class_2960 getShaderIdentifier(String name) {
        return class_2960.method_60655("rhinitee", "core/" + name);
    }

    /**
     * Throws if the text is not a JSON object, so a top-level array fails in getAsJsonObject.
     */
    public static JsonObject toJson(class_2960 identifier) {
        return JsonParser.parseString(toString(identifier)).getAsJsonObject();
    }

    public static <T> T fromJsonToInstance(class_2960 identifier, Class<T> clazz) {
        return GSON.fromJson(toString(identifier), clazz);
    }

    public static String toString(class_2960 identifier) {
        return toString(identifier, "\n");
    }

    /**
     * lines() drops line terminators and the joiner puts delimiter between lines, so a trailing
     * newline is lost; try-with-resources closes the stream on both success and failure.
     */
    public static String toString(class_2960 identifier, String delimiter) {
        try (InputStream inputStream = loadResource(identifier);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            return reader.lines().collect(Collectors.joining(delimiter));
        } catch (IOException ex) {
            throw new RuntimeException("Failed to load resource: " + identifier, ex);
        }
    }

    // Tries the mod container, the class loader, the resource manager and finally a path without the assets prefix
    private static InputStream loadResource(class_2960 identifier) throws IOException {
        // Built as assets/<method_12836 result>/<method_12832 result>, and reused by every source
        // below except the resource manager.
        String resourcePath = "assets/" + identifier.method_12836() + "/" + identifier.method_12832();

        // Holds the cause from the mod container or resource manager step for the final exception,
        // and a later failure overwrites an earlier one.
        IOException lastException = null;

        try {
            Optional<ModContainer> modContainer = FabricLoader.getInstance().getModContainer("rhinitee");
            if (modContainer.isPresent()) {
                Optional<Path> resourcePathOpt = modContainer.get().findPath(resourcePath);
                if (resourcePathOpt.isPresent()) {
                    Path path = resourcePathOpt.get();
                    // A missing or zero-length file falls through to the next source instead of
                    // returning an empty stream.
                    if (Files.exists(path) && Files.size(path) > 0) {
                        return Files.newInputStream(path);
                    }
                }
            }
        } catch (Exception e) {
            lastException = new IOException("Fabric Loader API failed", e);
        }

        InputStream stream = ResourceProvider.class.getClassLoader().getResourceAsStream(resourcePath);
        if (stream != null) {
            // Without mark support the probe byte could not be pushed back, so the stream is
            // returned unchecked and may be empty.
            if (!stream.markSupported()) {
                return stream;
            }

            try {
                // Reads one byte and resets so the caller still sees it; a result of -1 means the
                // resource is empty, so the stream is closed and the search moves on.
                stream.mark(1);
                int firstByte = stream.read();
                stream.reset();

                if (firstByte != -1) {
                    return stream;
                }
                stream.close();
            } catch (Exception e) {
                stream.close();
                // If the probe threw, a fresh stream is opened from the start and returned without
                // being checked.
                stream = ResourceProvider.class.getClassLoader().getResourceAsStream(resourcePath);
                if (stream != null) {
                    return stream;
                }
            }
        }

        // A null result or a thrown exception from open moves the search on, and the exception is
        // recorded in lastException.
        class_3300 rm = class_310.method_1551().method_1478();
        if (rm != null) {
            try {
                stream = rm.open(identifier);
                if (stream != null) {
                    return stream;
                }
            } catch (Exception e) {
                lastException = new IOException("ResourceManager failed", e);
            }
        }

        // For example, "assets/rhinitee/core/blur" becomes "core/blur", which is then probed the
        // same way.
        String altPath = resourcePath.replaceFirst("^assets/[^/]+/", "");
        stream = ResourceProvider.class.getClassLoader().getResourceAsStream(altPath);
        if (stream != null) {
            if (!stream.markSupported()) {
                return stream;
            }

            try {
                stream.mark(1);
                int firstByte = stream.read();
                stream.reset();

                if (firstByte != -1) {
                    return stream;
                }
                stream.close();
            } catch (Exception ignored) {
                stream.close();
            }
        }

        // Reached when no source gave a usable stream; the cause is the last recorded failure, or
        // null if no recorded step threw.
        throw new IOException("Failed to load resource: " + resourcePath + " (identifier: " + identifier + ")", lastException);
    }
}
