/*
 * Shares one Host across all test classes and returns it to a known state before each test. Every
 * test begins with fresh; otherwise it would see screens, items, entities and config left by
 * earlier tests.
 */
package org.seltanix.rhinitee.client;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1799;

import standin.Host;

/**
 * The one stand-in game every test shares: the start's Host, which loads the mod through fabric.mod.json once
 * per test JVM (game dir target/test-run).
 */
public final class Game {
    public static final Host HOST = start();

    private static Host start() {
        try {
            return new Host();
        } catch (Exception e) {
            // A failing Host start fails the class's static setup, so every test using Game errors
            // out.
            throw new IllegalStateException(e);
        }
    }

    /** Back in game: no screen, empty hand, no entities but the player at the spawn, a default config file. */
    public static Host fresh() throws Exception {
        Host h = HOST;
        h.client.method_1507(null);
        h.run("hold", "none");
        h.run("use", "0");
        h.run("tp", "0.5", "64", "0.5");
        h.run("look", "0", "0");
        // Other entities are collected first and despawned afterwards, so the world's entity
        // collection is not changed while it is being iterated.
        List<class_1297> others = new ArrayList<>();
        h.world.method_18112().forEach(e -> {
            if (e != h.player) others.add(e);
        });
        for (class_1297 e : others) h.run("despawn", String.valueOf(e.method_5628()));
        Files.deleteIfExists(FabricLoader.getInstance().getConfigDir().resolve("trajectory_mod.json"));
        // Loading with no file writes the defaults, as ConfigTest checks.
        TrajectoryConfig.load();
        // RhiniteClient's last-known key code is set to the freshly loaded GUI key, so a rebind
        // from an earlier test does not carry over.
        RhiniteClient.updateLastKnownKeyCode(TrajectoryConfig.get().guiKeyCode);
        return h;
    }
}
