/*
 * Checks TrajectoryConfig.load on a missing, empty, partial and malformed file against Gson output
 * of a new TrajectoryConfig, and checks toHex masking.
 */
package org.seltanix.rhinitee.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

/** TrajectoryConfig rules: loading a missing, empty or partial file, and toHex wrapping. */
class ConfigTest {
    private static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("trajectory_mod.json");

    @Test
    void missingFileWritesDefaultsEmptyFileGivesDefaultsMissingKeysKeepDefaults() throws Exception {
        Game.fresh();
        // Comparing parsed JSON trees ignores spacing and key order in the written file.
        String defaults = new Gson().toJson(new TrajectoryConfig());
        Files.delete(CONFIG);
        TrajectoryConfig.load();
        assertEquals(JsonParser.parseString(defaults), JsonParser.parseString(Files.readString(CONFIG)));

        Files.writeString(CONFIG, "");
        TrajectoryConfig.load();
        assertEquals(defaults, new Gson().toJson(TrajectoryConfig.get()));

        // Only the given keys change. Missing keys, even inside projectiles where bow was set,
        // keep their defaults.
        Files.writeString(CONFIG, "{\"guiKeyCode\": 344, \"markerMode\": \"CYBER\", \"projectiles\": {\"bow\": false}}");
        TrajectoryConfig.load();
        TrajectoryConfig c = TrajectoryConfig.get();
        assertEquals(344, c.guiKeyCode);
        assertEquals(TrajectoryConfig.MarkerMode.CYBER, c.markerMode);
        assertFalse(c.projectiles.bow);
        assertTrue(c.projectiles.trident && c.projectiles.enabled && c.landingTime.bow && c.enabled);
        assertEquals(0.65f, c.guiTransparency);
        assertEquals(0x00FF00, c.getBallColor());

        Files.writeString(CONFIG, "{\"guiKeyCode\": 344,");
        TrajectoryConfig.load();
        assertEquals(defaults, new Gson().toJson(TrajectoryConfig.get()), "malformed JSON gives the defaults");
    }

    @Test
    void toHexWrapsEachChannelToEightBits() {
        assertEquals(0xFF8000, TrajectoryConfig.toHex(255, 128, 0));
        // Each channel keeps its low 8 bits: 256 gives 0x00, -1 gives 0xFF and 0x101 gives 0x01,
        // which makes 0x00FF01.
        assertEquals(0x00FF01, TrajectoryConfig.toHex(256, -1, 0x101));
    }
}
