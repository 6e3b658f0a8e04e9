/*
 * Runs a fresh game host through text commands, then checks the trajectory drawing by filtering
 * the draws recorded in Draws.draws by shader: position_color draws for path and marker, textured
 * labels, and the splash disc. The first test covers thrown and shot items, crossbow charge and
 * multishot spread, and the vertex cost of each marker mode. The second checks that markers stop
 * at a wall face. The third checks the colour changes when a player is hit or stands in splash
 * range.
 */
package org.seltanix.rhinitee.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Comparator;
import java.util.DoubleSummaryStatistics;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_293;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import standin.Draws;
import standin.Host;

/** Job 7: the held item's path drawn at world render, its marker, landing-time label, splash disc and hit colours. */
class TrajectoryTest {
    /**
     * The draws the tests treat as path and marker geometry: this draw mode through the
     * position_color shader, so label and splash draws are never counted.
     */
    static List<Draws.Draw> neon() {
        return Draws.draws.stream().filter(d -> d.mode() == class_293.class_5596.field_27379
                && String.valueOf(d.shader()).equals("minecraft:core/position_color")).toList();
    }

    /**
     * Total vertex count over those draws; 0 means nothing was drawn, and exact differences
     * between marker modes are read from it.
     */
    static int neonVertices() {
        return neon().stream().mapToInt(d -> d.positions().size()).sum();
    }

    /**
     * Masks off alpha, then dedups and sorts, so assertions compare RGB sets regardless of alpha
     * or draw order; 0x8000FF00 and 0xFF00FF00 both become 0x00FF00.
     */
    static List<Integer> rgb(List<Draws.Draw> draws) {
        return draws.stream().flatMap(d -> d.colors().stream()).map(c -> c & 0xFFFFFF).distinct().sorted().toList();
    }

    static List<Draws.Draw> splash() {
        return Draws.draws.stream().filter(d -> String.valueOf(d.shader()).equals("rhinitee:core/trajectory_splash")).toList();
    }

    /**
     * Labels are the draws through the textured position_tex_color shader; label() is true when at
     * least one exists.
     */
    static List<Draws.Draw> labels() {
        return Draws.draws.stream().filter(d -> String.valueOf(d.shader()).equals("minecraft:core/position_tex_color")).toList();
    }

    static boolean label() {
        return !labels().isEmpty();
    }

    @Test
    void heldItemsDrawPathMarkerLabelAndSplash() throws Exception {
        Host h = Game.fresh();
        RhiniteClient.interfaceModule.enabled = false;
        try {
            // Each row is the item, the second argument to look, and "label" when a landing-time
            // label is expected.
            for (String[] c : new String[][] {{"snowball", "0", ""}, {"egg", "0", ""}, {"xp", "0", ""},
                    {"pearl", "0", "label"}, {"potion", "-20", "label"}, {"trident", "0", "label"}, {"bow", "0", "label"}}) {
                h.run("hold", c[0]);
                // The potion is thrown from two blocks up, so that it lands over 7 blocks away and gets its label.
                h.run("tp", "0.5", c[0].equals("potion") ? "66" : "64", "0.5");
                h.run("look", "0", c[1]);
                h.run("use", "0");
                h.run("frames", "3");
                // Sampled before any further use, so trident and bow can be shown to draw nothing
                // on the first use.
                boolean drawn = neonVertices() > 0;
                if (c[0].equals("trident") || c[0].equals("bow")) {
                    assertFalse(drawn, c[0]);
                    // Only after this use with 20 does the trident or bow path appear.
                    h.run("use", "20");
                    h.run("frames", "3");
                }
                assertTrue(neonVertices() > 0, c[0]);
                assertEquals(c[2].equals("label"), label(), c[0]);
                // A splash disc is expected for the potion only.
                assertEquals(c[0].equals("potion"), !splash().isEmpty(), c[0]);
            }
            h.run("use", "0");
            h.run("look", "0", "0");
            h.run("hold", "crossbow");
            h.run("frames", "3");
            // An uncharged crossbow draws no path at all.
            assertEquals(0, neonVertices());
            h.run("hold", "crossbow", "charged");
            h.run("frames", "3");
            // A charged crossbow stays narrow, under 1.5 on the smaller side, and gets a label.
            assertTrue(spreadX() < 1.5 && label());
            h.run("hold", "crossbow", "charged", "multishot");
            h.run("frames", "3");
            // Multishot's side paths push both the west and east reach past 2.5.
            assertTrue(spreadX() > 2.5);
            h.run("hold", "snowball");
            // Same item and pose for every mode, so each count differs from the others only by its
            // marker.
            Map<TrajectoryConfig.MarkerMode, Integer> counts = new EnumMap<>(TrajectoryConfig.MarkerMode.class);
            for (TrajectoryConfig.MarkerMode mode : TrajectoryConfig.MarkerMode.values()) {
                TrajectoryConfig.get().markerMode = mode;
                h.run("frames", "3");
                counts.put(mode, neonVertices());
            }
            int cross = counts.get(TrajectoryConfig.MarkerMode.CROSS);
            // RIPPLE costs 228 vertices more than CROSS, and CYBER costs 192 more.
            assertEquals(228, counts.get(TrajectoryConfig.MarkerMode.RIPPLE) - cross);
            assertEquals(192, counts.get(TrajectoryConfig.MarkerMode.CYBER) - cross);
            // The +10 degree path hits a player sooner: once the fade is over, each of the three labels is drawn
            // once, with its own path's time (the nearest differs from the two others).
            h.run("player", "-3", "64", "18");
            h.run("hold", "crossbow", "charged", "multishot");
            h.run("frames", "30");
            // Sorted by the z of each label's first vertex, so index 0 is the one nearest along z.
            List<Draws.Draw> labels = labels().stream().sorted(Comparator.comparingDouble(d -> d.positions().get(0).z)).toList();
            assertEquals(3, labels.size());
            // Labels are compared by texture coordinates: a different time gives different uvs.
            assertNotEquals(labels.get(0).uvs(), labels.get(1).uvs());
            assertEquals(labels.get(1).uvs(), labels.get(2).uvs());
        } finally {
            // Restored even when an assertion fails, because the flag is static and later tests
            // expect it on.
            RhiniteClient.interfaceModule.enabled = true;
        }
    }

    @Test
    void ripplesAndCrossesLieOnTheEastFaceOfAWall() throws Exception {
        Host h = Game.fresh();
        // Three stacked blocks at x -5 form the wall the level snowball path runs into.
        for (int y = 64; y <= 66; y++) h.run("block", "-5", String.valueOf(y), "0");
        h.run("hold", "snowball");
        h.run("look", "90", "0");
        for (TrajectoryConfig.MarkerMode mode : List.of(TrajectoryConfig.MarkerMode.RIPPLE, TrajectoryConfig.MarkerMode.CROSS)) {
            TrajectoryConfig.get().markerMode = mode;
            h.run("frames", "3");
            // The face is at x -4, 4.5 west of the camera: nothing is drawn inside the block.
            double minX = neon().stream().flatMap(d -> d.positions().stream()).mapToDouble(p -> p.x).min().orElseThrow();
            assertEquals(-4.5, minX, 0.01, mode.name());
        }
    }

    /**
     * Takes the smaller of the west reach (-min x) and the east reach (max x), so the value is
     * large only when geometry spreads to both sides. A single path at min -0.3 and max 0.3 gives
     * 0.3; paths at -3 and 2.8 give 2.8.
     */
    private static double spreadX() {
        DoubleSummaryStatistics x = neon().stream().flatMap(d -> d.positions().stream()).mapToDouble(p -> p.x).summaryStatistics();
        return Math.min(-x.getMin(), x.getMax());
    }

    @Test
    void playerHitsAndPlayersInSplashRangeSwapTheColours() throws Exception {
        Host h = Game.fresh();
        RhiniteClient.interfaceModule.enabled = false;
        try {
            TrajectoryConfig c = TrajectoryConfig.get();
            h.run("hold", "snowball");
            h.run("frames", "3");
            // By default the snowball path uses exactly two colours, green and white.
            assertEquals(List.of(0x00FF00, 0xFFFFFF), rgb(neon()));
            h.run("player", "0.5", "64", "6.5");
            h.run("frames", "3");
            // With a player standing on the path at z 6.5, every path vertex turns red.
            assertEquals(List.of(0xFF0000), rgb(neon()));
            c.ballColorG = c.markerColorG = c.markerColorB = 0;
            c.ballColorR = 255;
            h.run("frames", "3");
            // After these channel changes, the hit is drawn green only, not the red it used
            // before.
            assertEquals(List.of(0x00FF00), rgb(neon()));

            h = Game.fresh();
            h.run("hold", "potion");
            h.run("look", "0", "30");
            h.run("frames", "3");
            // With no player near, the disc is white.
            assertEquals(List.of(0xFFFFFF), rgb(splash()));
            h.run("look", "0", "0");
            h.run("frames", "3");
            assertFalse(label());
            // Moves the disc's first vertex into the coordinates the player command takes, by
            // adding 0.5 on x and z.
            Vector3f hit = splash().get(0).positions().get(0);
            double x = hit.x + 0.5, z = hit.z + 0.5;
            // At 4.3 east the disc stays white, but at 4.0 west it turns red: the range edge lies
            // between those distances.
            h.run("player", String.valueOf(x + 4.3), "64", String.valueOf(z));
            h.run("frames", "3");
            assertEquals(List.of(0xFFFFFF), rgb(splash()));
            h.run("player", String.valueOf(x - 4.0), "64", String.valueOf(z));
            h.run("frames", "3");
            assertEquals(List.of(0xFF0000), rgb(splash()));
        } finally {
            RhiniteClient.interfaceModule.enabled = true;
        }
    }
}
