/*
 * Checks the HUD bar, TPS text and notification box from the draw calls recorded after frames.
 * Widths are rebuilt with the mod's font renderer, round-shader draws give box sizes and colors,
 * and font draws give glyph counts. Config switches are flipped by editing the saved file and
 * reloading. TpsTracker's static fields are reset by reflection, because every test shares one
 * Host and one class state.
 */
package org.seltanix.rhinitee.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;
import org.seltanix.rhinitee.client.modules.InterfaceModule;
import org.seltanix.rhinitee.client.util.TpsTracker;

import standin.Draws;
import standin.Host;

/** Job 9: the HUD bar, its segments and config switches, TPS, notifications and the chat placeholder. */
class HudTest {
    private static final String PLACEHOLDER = "Здесь вы будете получать уведомления!";

    /**
     * Collects the named uniform from every draw that uses the rhinitee:core/round shader, in draw
     * order, so index 0 is the first box drawn.
     */
    private static List<float[]> rounds(String uniform) {
        List<float[]> out = new ArrayList<>();
        for (Draws.Draw d : Draws.draws) {
            if ("rhinitee:core/round".equals(String.valueOf(d.shader()))) out.add((float[]) d.uniforms().get(uniform));
        }
        return out;
    }

    private static List<Integer> glyphCounts() {
        List<Integer> out = new ArrayList<>();
        for (Draws.Draw d : Draws.draws) {
            // Only font draws with UVs count, and every glyph has four positions, so 28 positions
            // mean 7 glyphs.
            if (String.valueOf(d.texture()).startsWith("rhinitee:font/") && d.uvs().size() > 0) out.add(d.positions().size() / 4);
        }
        return out;
    }

    private static int segW(String text) {
        // A segment is its text width plus 16, and 12 more for the Ping segment.
        return (int) RhiniteClient.fontRenderer.getStringWidth(text) + 16 + (text.startsWith("Ping") ? 12 : 0);
    }

    /** The bar's background spans every segment plus a separator between each two; each text is drawn glyph by glyph. */
    private static void assertBar(String... texts) {
        // w starts at the separator count, one per gap. For example, two segments of text width 10
        // give 1 + 26 + 26 = 53, so the first round box must be 106 wide and 30 tall. Spaces draw
        // no glyph, so they are removed from the expected counts.
        int w = texts.length - 1;
        List<Integer> glyphs = new ArrayList<>();
        for (String t : texts) {
            w += segW(t);
            glyphs.add(t.replace(" ", "").length());
        }
        assertEquals(w * 2, rounds("size").get(0)[0]);
        assertEquals(30, rounds("size").get(0)[1]);
        assertEquals(glyphs, glyphCounts().subList(0, texts.length));
    }

    private static void writeConfig(String key, boolean value) throws Exception {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("trajectory_mod.json");
        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        json.addProperty(key, value);
        Files.writeString(file, json.toString());
        // Reloading right after writing makes the change visible on the next frame.
        TrajectoryConfig.load();
    }

    private static String time() {
        return "Time: " + LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    private static String tps() {
        float tps = TpsTracker.getTps();
        // Builds the expected text: one decimal place, or N/A while the tracker is negative.
        return "TPS: " + (tps >= 0 ? String.format("%.1f", tps) : "N/A");
    }

    /** Two samples a quarter second apart with the player standing still bring BPS to exactly 0. */
    private static void standStill(Host h) throws Exception {
        for (int i = 0; i < 2; i++) {
            Thread.sleep(250);
            h.frame();
        }
    }

    @Test
    void barShowsEverySegmentAndLeavesOutOnesTurnedOffInTheConfigFile() throws Exception {
        Host h = Game.fresh();
        // Joining localhost adds the Player user segment; FPS 60 and Ping 42 are the values Host
        // reports.
        h.run("join", "localhost");
        standStill(h);
        assertBar("FPS: 60", "Ping: 42", tps(), "BPS: 0.0", time(), "Player");

        // Switching interfaceUser off removes the last segment, and interfacePing then removes the
        // second; the width check shifts with them.
        writeConfig("interfaceUser", false);
        h.frame();
        assertBar("FPS: 60", "Ping: 42", tps(), "BPS: 0.0", time());
        writeConfig("interfacePing", false);
        h.frame();
        assertBar("FPS: 60", tps(), "BPS: 0.0", time());
    }

    @Test
    void tpsReadsNotAvailableUntilTwoWorldTimeUpdatesThenTheirRate() throws Exception {
        Host h = Game.fresh();
        for (String f : new String[]{"lastUpdate", "tps"}) {
            Field field = TpsTracker.class.getDeclaredField(f);
            field.setAccessible(true);
            // Both statics go back to -1 so this test inherits no interval from earlier updates.
            // The boxing gives a Float for tps and a Long for lastUpdate, matching the field
            // types.
            field.set(null, f.equals("tps") ? (Object) (-1f) : (Object) (-1L));
        }
        // Every other segment is switched off, so the bar holds TPS alone.
        for (String seg : new String[]{"Fps", "Ping", "Bps", "Time", "User"}) writeConfig("interface" + seg, false);
        long t0 = System.currentTimeMillis();
        h.run("time");
        long t1 = System.currentTimeMillis();
        h.run("frames", "75");
        // Seventy-five frames after a single update the value is still -1, because one update
        // gives no interval.
        assertEquals(-1f, TpsTracker.getTps());
        assertBar("TPS: N/A");

        long t2 = System.currentTimeMillis();
        h.run("time");
        long t3 = System.currentTimeMillis();
        float tps = TpsTracker.getTps();
        // The real gap lies between t2 - t1 and t3 - t0, so tps is bounded by 20 divided by each
        // in seconds. For example, gaps of 2.0 s and 2.1 s give bounds of 10.0 and 9.52.
        assertTrue(tps >= 20f / ((t3 - t0) / 1000f) && tps <= 20f / ((t2 - t1) / 1000f), "tps " + tps);
        h.frame();
        assertBar(String.format("TPS: %.1f", tps));
    }

    @Test
    void notificationFadesInAndIsGoneAfterItsLifeAndChatShowsThePlaceholderMeanwhile() throws Exception {
        Host h = Game.fresh();
        InterfaceModule module = RhiniteClient.interfaceModule;
        h.frame();
        // No box 28 high is drawn outside chat.
        assertTrue(rounds("size").stream().noneMatch(s -> s[1] == 28));

        h.run("chat");
        h.frame();
        int pw = (int) RhiniteClient.fontRenderer.getStringWidth(PLACEHOLDER) + 16;
        // The placeholder is centred on x 480 at y 300, with the same 16 padding as bar segments;
        // the round size is twice the stored 14-high bounds.
        assertEquals(List.of(480 - pw / 2, 300, pw, 14),
                List.of(module.lastPlaceholderX, module.lastPlaceholderY, module.lastPlaceholderW, module.lastPlaceholderH));
        assertTrue(rounds("size").stream().anyMatch(s -> s[0] == pw * 2 && s[1] == 28));

        module.notifications.add(new InterfaceModule.Notification("hi", null));
        h.frame();
        int nw = (int) RhiniteClient.fontRenderer.getStringWidth("hi") + 16;
        // A notification takes the placeholder's place, so the stored width becomes that of "hi".
        assertEquals(nw, module.lastPlaceholderW);
        float[] color = rounds("color1").get(rounds("color1").size() - 1);
        // The newest round draw is the notification box: below half alpha on its first frame, and
        // full alpha after 30 more frames.
        assertTrue(color[3] < 0.5f, "alpha " + color[3]);
        h.run("frames", "30");
        assertEquals(1f, rounds("color1").get(rounds("color1").size() - 1)[3]);

        h.run("frames", "70");
        // After 70 more frames its 1500 ms life has run out and tick has removed it, so the
        // placeholder width is back.
        assertTrue(module.notifications.isEmpty());
        assertEquals(pw, module.lastPlaceholderW);
    }
}
