/*
 * After Game.fresh() the default config file holds guiKeyCode 297, the GUI bind sits on key 297,
 * and configKey's name is key.keyboard.f8, which ties 297 to F8.
 */
package org.seltanix.rhinitee.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

/** Job 1: the start loads the mod's entrypoints, writes the default config and binds the GUI key to F8. */
class StartTest {
    @Test
    void startLoadsTheModWritesTheConfigAndBindsF8() throws Exception {
        Game.fresh();
        Path config = FabricLoader.getInstance().getConfigDir().resolve("trajectory_mod.json");
        assertTrue(Files.readString(config).contains("\"guiKeyCode\": 297"));
        assertEquals(297, RhiniteClient.bindManager.getKey("GUI"));
        assertEquals("key.keyboard.f8", RhiniteClient.configKey.method_1428());
    }
}
