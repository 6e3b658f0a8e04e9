/*
 * Records the draws from HUD and world frames, from MSDF text, and from three screens, and checks
 * them against a table of shaders and the uniforms each must declare. check walks Draws.draws,
 * validates every rhinitee shader and every texture the texture manager does not already hold, and
 * adds what it saw to a shared set. The test finally compares that set with the full list
 * expected.
 */
package org.seltanix.rhinitee.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;

import org.junit.jupiter.api.Test;

import standin.Draws;
import standin.Host;

/** Issue 6: the screens, the HUD and a world frame get every shader they ask for, and the textures they draw exist. */
class ShadersAndTexturesTest {
    /**
     * Uniforms of the round shader; the blur entry repeats them and adds Quality and
     * InputResolution.
     */
    private static final List<String> ROUND = List.of("location", "size", "radius", "thickness", "softness",
            "color1", "color2", "color3", "color4", "outlineColor");
    /** The uniforms Render2DUtil/Render3DUtil, BlurUtil, the FontRenderers and TrajectoryRenderer set. */
    private static final Map<String, List<String>> SET = Map.of(
            "rhinitee:core/round", ROUND,
            "rhinitee:core/blur", List.of("location", "size", "radius", "thickness", "softness", "color1", "color2",
                    "color3", "color4", "outlineColor", "Quality", "InputResolution"),
            "rhinitee:core/msdf_font", List.of("Range", "Thickness", "Smoothness", "Outline"),
            "rhinitee:core/trajectory_splash", List.of("Time"));

    private static void check(Host h, Set<String> seen) {
        // A draw that named a shader with no program behind it lands in nullShaders, so this list
        // must stay empty.
        assertEquals(List.of(), Draws.nullShaders, "shader keys without a program");
        for (Draws.Draw d : Draws.draws) {
            if (d.shader() != null && d.shader().method_12836().equals("rhinitee")) {
                List<String> set = SET.get(d.shader().toString());
                assertNotNull(set, "unexpected shader " + d.shader());
                // A draw may declare more uniforms than the table lists, but never fewer.
                assertTrue(d.uniforms().keySet().containsAll(set), d.shader() + " declares " + d.uniforms().keySet());
                seen.add(d.shader().toString());
            }
            // Textures already in the texture manager were made at run time. Any other identifier
            // must resolve to a class-path file at assets/<namespace>/<path>.
            if (d.texture() instanceof class_2960 id && !h.client.method_1531().textures.containsKey(id)) {
                String path = "assets/" + id.method_12836() + "/" + id.method_12832();
                assertNotNull(ShadersAndTexturesTest.class.getClassLoader().getResource(path), "no file for texture " + id);
                seen.add(id.toString());
            }
        }
    }

    @Test
    void screensHudAndWorldGetTheirShadersUniformsAndTextures() throws Exception {
        Host h = Game.fresh();
        Set<String> seen = new HashSet<>();
        // The first frames show the HUD and world with a potion held; MSDF text is then switched
        // on for three more frames and off again.
        h.run("hold", "potion");
        h.run("look", "0", "-30");
        h.run("frames", "3");
        check(h, seen);
        TrajectoryConfig.get().useMsdf = true;
        h.run("frames", "3");
        check(h, seen);
        TrajectoryConfig.get().useMsdf = false;
        h.run("hold", "none");
        SettingsScreenTest.open(h);
        check(h, seen);
        // The click at 605,204 opens TrajectoryScreen. After Esc, the click at 480,229 on the
        // preview panel opens GuiColorScreen.
        h.run("click", "605", "204");
        h.run("frames", "30");
        assertInstanceOf(TrajectoryScreen.class, h.client.field_1755);
        check(h, seen);
        h.run("key", "256");
        h.run("frames", "30");
        h.run("click", "480", "229");
        h.run("frames", "30");
        assertInstanceOf(GuiColorScreen.class, h.client.field_1755);
        check(h, seen);
        // The union over all five checks must be exactly these, so a shader or texture that no
        // view produced fails here.
        assertEquals(Set.of("rhinitee:core/round", "rhinitee:core/blur", "rhinitee:core/msdf_font",
                "rhinitee:core/trajectory_splash", "rhinitee:textures/interface/ping.png"), seen);
    }
}
