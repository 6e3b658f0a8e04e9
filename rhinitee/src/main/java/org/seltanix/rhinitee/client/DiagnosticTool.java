/*
 * Prints a diagnostic report to standard output. It covers the Java and Fabric Loader versions and
 * whether the mod's font assets can be reached through several class loaders, both stream lookup
 * styles, AWT font creation, the game's resource manager and the Fabric mod container. Most steps
 * catch their own errors and print them. An exception that escapes a step, such as Optional.get
 * throwing when the "fabricloader" container is absent, skips every later step, but the end marker
 * still prints.
 */
package org.seltanix.rhinitee.client;

import java.awt.Font;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3300;

@Environment(EnvType.CLIENT)
public class DiagnosticTool {

    public static void runFullDiagnostics() {
        System.out.println("\n=== TRAJECTORY VIEW DIAGNOSTICS ===");

        try {
            // 1. Версия Java
            System.out.println("Java Version: " + System.getProperty("java.version"));

            // 2. Версия Fabric Loader
            System.out.println("Fabric Loader Version: " +
                    FabricLoader.getInstance().getModContainer("fabricloader")
                            .get().getMetadata().getVersion());

            // 3. Проверка ClassLoader'ов
            checkClassLoaders();

            // 4. Проверка ресурсов
            checkResources();

            // 5. Проверка шрифтов
            checkFonts();

            // 6. Проверка Minecraft ResourceManager
            checkResourceManager();

            // 7. Проверка mod container
            checkModContainer();

        } catch (Exception e) {
            // Lands here only for errors that a step does not catch itself, and this stops the
            // remaining steps.
            System.err.println("Critical error during diagnostics: " + e.getMessage());
            e.printStackTrace();
        }

        System.out.println("=== END DIAGNOSTICS ===\n");
    }

    private static void checkClassLoaders() {
        System.out.println("\n--- ClassLoader Diagnostics ---");

        // Kept parallel to names by index. A null loader, as the Font entry may be, is printed as
        // BOOTSTRAP and has its resource lookups skipped.
        ClassLoader[] loaders = {
                Thread.currentThread().getContextClassLoader(),
                DiagnosticTool.class.getClassLoader(),
                ClassLoader.getSystemClassLoader(),
                Font.class.getClassLoader() // BootstrapClassLoader
        };

        String[] names = {"Thread Context", "Class", "System", "Font"};

        for (int i = 0; i < loaders.length; i++) {
            ClassLoader loader = loaders[i];
            System.out.println(names[i] + " ClassLoader: " +
                    (loader != null ? loader.toString() : "BOOTSTRAP (null)"));

            // The same three font assets are probed in each non-null loader, so their results can
            // be compared loader by loader.
            if (loader != null) {
                // Проверяем несколько путей
                String[] resources = {
                        "assets/rhinitee/fonts/semi.ttf",
                        "assets/rhinitee/fonts/sf-pro-medium.json",
                        "assets/rhinitee/fonts/sf-pro-medium.png"
                };

                for (String res : resources) {
                    try {
                        URL url = loader.getResource(res);
                        System.out.println("  " + res + " -> " +
                                (url != null ? "FOUND: " + url : "NOT FOUND"));
                    } catch (Exception e) {
                        System.out.println("  " + res + " -> ERROR: " + e.getMessage());
                    }
                }
            }
        }
    }

    private static void checkResources() {
        System.out.println("\n--- Resource Access Diagnostics ---");

        // The two forms behave differently by API. ClassLoader lookups take names without a
        // leading slash. Class lookups resolve a name without one against the class's package, so
        // the second path resolves to org/seltanix/rhinitee/client/assets/rhinitee/fonts/semi.ttf.
        String[] testPaths = {
                "/assets/rhinitee/fonts/semi.ttf",
                "assets/rhinitee/fonts/semi.ttf"
        };

        for (String path : testPaths) {
            System.out.println("\nTesting path: " + path);

            // Метод 1: ClassLoader.getResourceAsStream
            try {
                InputStream is1 = DiagnosticTool.class.getClassLoader().getResourceAsStream(path);
                // available() reports bytes readable without blocking, which is an estimate and
                // not necessarily the file's full size.
                System.out.println("  ClassLoader stream: " +
                        (is1 != null ? is1.available() + " bytes" : "null"));
                if (is1 != null) is1.close();
            } catch (Exception e) {
                System.out.println("  ClassLoader error: " + e.getMessage());
            }

            // Метод 2: Class.getResourceAsStream
            try {
                InputStream is2 = DiagnosticTool.class.getResourceAsStream(path);
                System.out.println("  Class stream: " +
                        (is2 != null ? is2.available() + " bytes" : "null"));
                if (is2 != null) is2.close();
            } catch (Exception e) {
                System.out.println("  Class error: " + e.getMessage());
            }
        }
    }

    private static void checkFonts() {
        System.out.println("\n--- Font Creation Diagnostics ---");

        try {
            ClassLoader cl = DiagnosticTool.class.getClassLoader();
            InputStream fontStream = cl.getResourceAsStream("assets/rhinitee/fonts/semi.ttf");

            // Retries with a leading slash in case the first ClassLoader lookup returned null.
            if (fontStream == null) {
                // Пробуем альтернативный путь
                fontStream = cl.getResourceAsStream("/assets/rhinitee/fonts/semi.ttf");
            }

            if (fontStream == null) {
                System.out.println("Font stream is NULL (tried both paths)!");
                return;
            }

            System.out.println("Font stream available: " + fontStream.available() + " bytes");

            // The finally block closes the stream whether or not createFont succeeds.
            try {
                Font font = Font.createFont(Font.TRUETYPE_FONT, fontStream);
                System.out.println("Font created successfully: " + font.getFontName());
            } finally {
                fontStream.close();
            }

        } catch (Exception e) {
            // Printing the exception itself shows its class as well as its message.
            System.out.println("Font creation error: " + e);
        }
    }

    private static void checkResourceManager() {
        System.out.println("\n--- Minecraft ResourceManager Diagnostics ---");

        class_310 client = class_310.method_1551();
        // Returns early when the client or its resource manager is not available yet.
        if (client == null || client.method_1478() == null) {
            System.out.println("ResourceManager not available yet");
            return;
        }

        class_3300 rm = client.method_1478();

        // Проверяем идентификаторы, которые используются в шрифтах
        class_2960[] testIds = {
                class_2960.method_60655("rhinitee", "fonts/semi.ttf"),
                class_2960.method_60655("rhinitee", "fonts/sf-pro-medium.json")
        };

        for (class_2960 id : testIds) {
            try {
                // Looks up identifiers in the "rhinitee" namespace, and the returned Optional
                // being present counts as found.
                boolean exists = rm.method_14486(id).isPresent();
                System.out.println(id + " -> " + (exists ? "FOUND" : "NOT FOUND"));
            } catch (Exception e) {
                System.out.println(id + " -> ERROR: " + e.getMessage());
            }
        }
    }

    private static void checkModContainer() {
        System.out.println("\n--- Mod Container Diagnostics ---");

        try {
            FabricLoader loader = FabricLoader.getInstance();
            Optional<ModContainer> mod = loader.getModContainer("rhinitee");

            if (mod.isPresent()) {
                System.out.println("Mod ID 'rhinitee' found.");
                // Пытаемся получить файл через ModContainer
                Optional<Path> pathOpt = mod.get().findPath("assets/rhinitee/fonts/semi.ttf");
                pathOpt.ifPresent(path ->
                        System.out.println("Path to semi.ttf in JAR: " + path));
            } else {
                System.out.println("Mod ID 'rhinitee' NOT FOUND in FabricLoader!");
            }
        } catch (Exception e) {
            System.out.println("Mod container error: " + e);
        }
    }
}
