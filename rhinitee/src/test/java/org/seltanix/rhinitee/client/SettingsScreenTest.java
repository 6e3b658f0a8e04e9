/*
 * Drives the settings screen through the host's key, click and frame commands and checks the
 * config it changes. open presses key 297, waits for guiOpenAnim to reach 1 and returns the
 * screen; ShadersAndTexturesTest reuses it. Clicks are screen coordinates inside the panel. An
 * optional third argument picks the mouse button: button 1 on a row opens its list, and a later
 * plain click picks a row in that list.
 */
package org.seltanix.rhinitee.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.Gson;
import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Jobs 2 and 3: the settings screen (PreviewScreen, panel 400x280 at 280,130 once open) and its toggles. */
class SettingsScreenTest {
    /**
     * The saved config file; tests delete it or read it back to see when a save happened.
     */
    private static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("trajectory_mod.json");

    static PreviewScreen open(Host h) throws Exception {
        h.run("key", "297");
        PreviewScreen s = assertInstanceOf(PreviewScreen.class, h.client.field_1755);
        // The equality below needs the open animation finished before the screen is handed back.
        h.run("frames", "30");
        assertEquals(1f, s.guiOpenAnim);
        return s;
    }

    @Test
    void f8OpensAndEscF8OrTheCloseBoxFadeItOutAndSave() throws Exception {
        Host h = Game.fresh();
        // The three ways to close: key 256, key 297 again, and a click at 666,146. That point lies
        // inside the panel's top right corner, since the panel spans x 280 to 680 and y 130 to
        // 410.
        for (String[] close : new String[][] {{"key", "256"}, {"key", "297"}, {"click", "666", "146"}}) {
            PreviewScreen s = open(h);
            // Deleting the file first proves that closing writes it back.
            Files.delete(CONFIG);
            h.run(close);
            // Right after the close the same screen is still current; five frames later it is
            // gone.
            assertSame(s, h.client.field_1755, "closing waits for the fade");
            h.run("frames", "5");
            assertNull(h.client.field_1755);
            assertTrue(Files.readString(CONFIG).contains("\"guiKeyCode\": 297"));
        }
    }

    @Test
    void keysInTheFirst200MsDoNotClose() throws Exception {
        Host h = Game.fresh();
        // Keys 256 and 297 pressed before any frame has run leave the screen open and animating
        // in.
        h.run("key", "297");
        h.run("key", "256");
        h.run("key", "297");
        h.run("frames", "30");
        PreviewScreen s = assertInstanceOf(PreviewScreen.class, h.client.field_1755);
        assertEquals(1f, s.guiOpenAnim);
    }

    @Test
    void togglesAndListsChangeTheConfig() throws Exception {
        Host h = Game.fresh();
        TrajectoryConfig c = TrajectoryConfig.get();
        open(h);
        // A plain click on the first column's first row turns the master switch off. The other
        // columns sit 125 pixels apart at x 480 and 605, with the rows below in steps of 25.
        h.run("click", "355", "179");
        assertFalse(c.enabled);
        h.run("click", "480", "179", "1");
        h.run("frames", "10");
        h.run("click", "480", "253");
        h.run("click", "605", "179", "1");
        h.run("frames", "10");
        h.run("click", "605", "275");
        h.run("click", "355", "204", "1");
        h.run("frames", "10");
        h.run("click", "355", "388");
        h.run("click", "480", "204", "1");
        h.run("frames", "10");
        h.run("click", "480", "278");
        assertFalse(c.landingTime.bow);
        assertFalse(c.trajectoryInWorld.enderPearl);
        assertFalse(c.projectiles.expBottle);
        assertEquals(TrajectoryConfig.MarkerMode.CYBER, c.markerMode);
        // Everything the clicks changed is set back by hand. If the JSON then matches a new
        // default config, no other field was touched.
        String untouched = new Gson().toJson(new TrajectoryConfig());
        c.enabled = true;
        c.landingTime.bow = c.trajectoryInWorld.enderPearl = c.projectiles.expBottle = true;
        c.markerMode = TrajectoryConfig.MarkerMode.RIPPLE;
        assertEquals(untouched, new Gson().toJson(c), "only the clicked rows changed");
    }

    @Test
    void clicksInAnOpenListMapToRowsAndNeverReachTheButtonsBelow() throws Exception {
        Host h = Game.fresh();
        TrajectoryConfig c = TrajectoryConfig.get();
        open(h);
        h.run("click", "480", "179", "1");
        // y 194 is above the first row, yet it still picks row 0, the trident.
        h.run("click", "480", "194");
        assertFalse(c.landingTime.trident, "the strip above the first row is row 0");
        h.run("click", "480", "229");
        assertFalse(c.landingTime.crossbow);
        assertInstanceOf(PreviewScreen.class, h.client.field_1755, "GUI Color under the list is not clicked");
        String before = new Gson().toJson(c);
        // y 309 is past the last row, so the config stays as it was.
        h.run("click", "480", "309");
        assertEquals(before, new Gson().toJson(c), "below the last row nothing toggles");
        h.run("click", "355", "204", "1");
        // Button 2 at y 229 lands on row 0 of the projectiles list, not on the Bind GUI button
        // under it.
        h.run("click", "355", "229", "2");
        assertFalse(c.projectiles.trident, "middle click on Bind GUI under the list hits row 0");
        // Key 344 afterwards leaves guiKeyCode at 297, so no rebind took place.
        h.run("key", "344");
        assertEquals(297, c.guiKeyCode);
    }
}
