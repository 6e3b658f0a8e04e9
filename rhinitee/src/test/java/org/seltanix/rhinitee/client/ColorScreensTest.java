/*
 * Drives the two color screens through the shared Host with clicks at fixed screen coordinates, so
 * any layout change moves these numbers. It checks that Color Settings writes sliders straight
 * into the config and saves on the way back. It also checks that GUI Color holds edits until it
 * closes and ignores clicks on groups still fading.
 */
package org.seltanix.rhinitee.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Jobs 5 and 6: the Color Settings screen (TrajectoryScreen) and the GUI Color screen, and the GUI Color rules. */
class ColorScreensTest {
    @Test
    void colorSettingsSlidersSetTheColoursAndTheBackArrowReturns() throws Exception {
        Host h = Game.fresh();
        TrajectoryConfig c = TrajectoryConfig.get();
        PreviewScreen settings = SettingsScreenTest.open(h);
        // (605, 204) opens Color Settings; the 30 frames let it finish opening before the slider
        // clicks.
        h.run("click", "605", "204");
        assertInstanceOf(TrajectoryScreen.class, h.client.field_1755);
        h.run("frames", "30");
        // These three clicks set marker red to 0, ball green to 127 and splash blue to 255.
        h.run("click", "275", "194");
        h.run("click", "365", "291");
        h.run("click", "455", "388");
        assertEquals(0, c.markerColorR);
        assertEquals(127, c.ballColorG);
        assertEquals(255, c.splashColorB);
        // Only marker red moved, so with green and blue at their default 255 the color is
        // 0x00FFFF.
        assertEquals(0xFFFF, c.getMarkerColor());
        Path file = FabricLoader.getInstance().getConfigDir().resolve("trajectory_mod.json");
        // Deleting the file first shows that the back arrow at (270, 125) writes it anew.
        Files.delete(file);
        h.run("click", "270", "125");
        h.run("frames", "5");
        // assertSame checks that the very same settings screen returns, not a new one.
        assertSame(settings, h.client.field_1755);
        assertTrue(Files.readString(file).contains("\"markerColorR\": 0,"), "saved on the way back");
    }

    private static PreviewScreen openGuiColor(Host h) throws Exception {
        PreviewScreen settings = SettingsScreenTest.open(h);
        // (480, 229) opens GUI Color, and 30 frames let it finish opening.
        h.run("click", "480", "229");
        assertInstanceOf(GuiColorScreen.class, h.client.field_1755);
        h.run("frames", "30");
        return settings;
    }

    @Test
    void guiColorSlidersModesAndSidesAreSavedWhenItCloses() throws Exception {
        Host h = Game.fresh();
        TrajectoryConfig c = TrajectoryConfig.get();
        PreviewScreen settings = openGuiColor(h);
        h.run("click", "370", "167");
        h.run("click", "480", "187");
        h.run("click", "395", "325");
        h.run("click", "315", "285");
        h.run("frames", "30");
        h.run("click", "480", "310");
        h.run("click", "315", "285");
        h.run("frames", "30");
        h.run("click", "645", "285");
        h.run("frames", "30");
        h.run("click", "390", "345");
        // guiButtonColorR is still its default 250 although sliders moved, because edits stay in
        // the screen until it closes.
        assertEquals(250, c.guiButtonColorR, "nothing reaches the config before closing");
        Files.delete(FabricLoader.getInstance().getConfigDir().resolve("trajectory_mod.json"));
        // With the file gone, Esc (256) must both apply the edits and write them.
        h.run("key", "256");
        h.run("frames", "10");
        assertSame(settings, h.client.field_1755);
        assertEquals(127, c.guiButtonColorR);
        assertEquals(127, c.guiTextColorG);
        assertEquals(127, c.guiBgColorR);
        assertEquals(TrajectoryConfig.GuiColorMode.GRADIENT, c.guiColorMode);
        assertTrue(c.guiGradient2Sides);
        assertEquals(127, c.guiGradientTopLeftR);
        assertEquals(51, c.guiGradientTopLeftG);
        assertEquals(51, c.guiGradientTopRightG);
        String saved = Files.readString(FabricLoader.getInstance().getConfigDir().resolve("trajectory_mod.json"));
        assertTrue(saved.contains("\"guiGradient2Sides\": true"), saved);
    }

    @Test
    void twoSidesKeepCornersEqualAndFadingGroupsTakeNoClicks() throws Exception {
        Host h = Game.fresh();
        TrajectoryConfig c = TrajectoryConfig.get();
        openGuiColor(h);
        h.run("click", "315", "285");
        h.run("frames", "1");
        // Only one frame passes after the click at (315, 285), so both groups are mid-fade. The
        // click at (395, 325) therefore changes neither the Default slider nor the corner slider,
        // as the two labelled asserts below show.
        h.run("click", "395", "325");
        h.run("frames", "30");
        h.run("click", "315", "285");
        h.run("frames", "30");
        h.run("click", "645", "285");
        h.run("frames", "30");
        h.run("key", "256");
        h.run("frames", "10");
        assertEquals(0, c.guiBgColorG, "the Default slider was half faded in");
        assertEquals(166, c.guiGradientTopLeftR, "the corner slider was half faded out");
        // With two sides on, the right corners copy the left ones, so top-right and bottom-right
        // red both equal top-left's 166.
        assertEquals(166, c.guiGradientTopRightR, "two sides copy the left corner to the right");
        assertEquals(0, c.guiGradientTopRightG);
        assertEquals(166, c.guiGradientBottomRightR);
    }
}
