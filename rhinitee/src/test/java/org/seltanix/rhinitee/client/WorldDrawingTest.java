/*
 * Checks world particles, HUD rounded rects, the blur panel and queued 3D quads through the draws
 * and uniforms in Draws.draws. The tests run at 1920×1080, where GUI units are doubled and y is
 * flipped for the shaders' location uniform. Render3DUtil.QUAD and the particle list are static
 * queues, so tests either drain them with a frame or clear them in finally.
 */
package org.seltanix.rhinitee.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_332;

import org.joml.Vector3f;
import org.joml.Vector4f;
import org.junit.jupiter.api.Test;
import org.seltanix.rhinitee.client.data.WorldParticle;

import standin.Draws;
import standin.Host;

/** Job 10: world particles; job 13: rounded rects, the blur panel and queued 3D quads. */
class WorldDrawingTest {
    private static List<Draws.Draw> withShader(String shader) {
        return Draws.draws.stream().filter(d -> String.valueOf(d.shader()).equals(shader)).toList();
    }

    /**
     * Casts the uniform value to float[]; an int uniform here throws ClassCastException.
     */
    private static float[] f(Draws.Draw d, String uniform) {
        return (float[]) d.uniforms().get(uniform);
    }

    @Test
    void aQueuedParticleIsDrawnFacingTheCameraWithItsTypesTexture() throws Exception {
        Host h = Game.fresh();
        // A HEART particle of size 0.25 at eye height, four blocks ahead of the camera on z.
        WorldParticle p = new WorldParticle(TrajectoryConfig.ParticleType.HEART, 0.25f, 20, new class_243(0.5, 65.62, 4.5));
        p.life = 10;
        RhiniteClient.particlesModule.particles.add(p);
        try {
            h.frame();
            List<Draws.Draw> hearts = withShader("minecraft:core/position_tex_color").stream()
                    .filter(d -> String.valueOf(d.texture()).equals("rhinitee:textures/heart.png")).toList();
            assertEquals(1, hearts.size());
            // Camera-relative corners at ±0.25 in x and y with z 4 (4.5 minus the camera's 0.5)
            // show a quad in the plane facing the camera.
            for (Vector3f v : hearts.get(0).positions()) {
                assertEquals(0.25, Math.abs(v.x), 1e-4);
                assertEquals(0.25, Math.abs(v.y), 1e-4);
                assertEquals(4, v.z, 1e-4);
            }
            // Every vertex carries the same colour: white with alpha 0x7F.
            assertEquals(List.of(0x7FFFFFFF), hearts.get(0).colors().stream().distinct().toList());
        } finally {
            // The particle list is static, so it is emptied even if an assertion fails.
            RhiniteClient.particlesModule.particles.clear();
        }
    }

    @Test
    void hudRectsSettingsBlurAndQueuedQuadsAreDrawnWhereTheShaderExpects() throws Exception {
        Host h = Game.fresh();
        h.run("frames", "10");
        List<Draws.Draw> rects = withShader("rhinitee:core/round");
        assertFalse(rects.isEmpty());
        for (Draws.Draw d : rects) {
            float[] box = bounds(d);
            // Location is the rect's lower-left corner in pixels: x doubled, y as 1080 minus twice
            // the bottom edge. A rect from y 20 to 60 gives 1080 - 120 = 960.
            assertArrayEquals(new float[] {2 * box[0], 1080 - 2 * box[3]}, f(d, "location"), 1e-3f);
            // Size is the GUI width and height, each doubled.
            assertArrayEquals(new float[] {2 * (box[2] - box[0]), 2 * (box[3] - box[1])}, f(d, "size"), 1e-3f);
        }

        TrajectoryConfig c = TrajectoryConfig.get();
        c.guiGradientTopLeftR = 10;
        c.guiGradientTopRightR = 20;
        c.guiGradientBottomLeftR = 30;
        c.guiGradientBottomRightR = 40;
        h.run("key", "297");
        h.run("frames", "30");
        Draws.Draw blur = withShader("rhinitee:core/blur").get(0);
        assertArrayEquals(new float[] {1920, 1080}, f(blur, "InputResolution"));
        // The blur samples an int texture id that differs from the one
        // h.client.method_1522().method_30277() returns.
        assertTrue(blur.texture() instanceof Integer);
        assertNotEquals(h.client.method_1522().method_30277(), blur.texture());
        // color1 to color4 take the reds set for bottom-left, top-left, bottom-right and
        // top-right, in that order; color1 is 30/255, about 0.118.
        int[] corners = {30, 10, 40, 20};
        for (int i = 0; i < 4; i++) assertEquals(corners[i] / 255f, f(blur, "color" + (i + 1))[0], 1e-6f);

        Vector3f[] v = {new Vector3f(1, 2, 3), new Vector3f(1, 3, 3), new Vector3f(2, 3, 3), new Vector3f(2, 2, 3)};
        Render3DUtil.QUAD.add(new Render3DUtil.Quad(null, v[0], v[1], v[2], v[3], 0x80FF8000));
        h.frame();
        List<Draws.Draw> quads = Draws.draws.stream().filter(d -> d.colors().contains(0x80FF8000)).toList();
        assertEquals(1, quads.size());
        // The quad is drawn once with its four corners in order, and the frame drains the queue.
        assertEquals(List.of(v), quads.get(0).positions());
        assertTrue(Render3DUtil.QUAD.isEmpty());

        // Before any world render there is no matrix for a quad without its own: it is dropped, not drawn.
        Render3DUtil.lastWorldSpaceMatrix = null;
        Render3DUtil.QUAD.add(new Render3DUtil.Quad(null, v[0], v[1], v[2], v[3], 0x80FF8000));
        Render3DUtil.onWorldRender();
        // Dropping the quad still leaves depth test and culling on afterwards.
        assertTrue(Render3DUtil.QUAD.isEmpty() && RenderSystem.depthTest && RenderSystem.cull);
    }

    private static float[] bounds(Draws.Draw d) {
        // Starts inverted so the first vertex sets all four bounds; a draw with no vertices keeps
        // the inverted values.
        float[] b = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (Vector3f p : d.positions()) {
            b[0] = Math.min(b[0], p.x);
            b[1] = Math.min(b[1], p.y);
            b[2] = Math.max(b[2], p.x);
            b[3] = Math.max(b[3], p.y);
        }
        return b;
    }

    @Test
    void roundedRectAndBlurFlipYAndPassRadiiAndCornerColoursInTheShadersOrder() throws Exception {
        Host h = Game.fresh();
        // Cleared so get(0) below finds the draws made here, not those from the fresh host's
        // frames.
        Draws.clear();
        // Box at x 10, y 20, width 30, height 40, radii 1, 2, 3, 4, thickness 1, four corner
        // colours and an outline colour.
        Render2DUtil.drawRoundedRect(new class_332(h.client.method_22940().method_23000()), 10, 20, 30, 40,
                new Vector4f(1, 2, 3, 4), 0.5f, 1, 0xFF010000, 0xFF020000, 0xFF030000, 0xFF040000, 0x80050000);
        // setup runs before renderBlur in this test.
        BlurUtil.setup();
        BlurUtil.renderBlur(new class_332(h.client.method_22940().method_23000()), 10, 20, 30, 40, 5, 0, 0, 0, 0, 1);
        // Both shaders get the same location: 2 × 10 = 20 and 1080 - 2 × (20 + 40) = 960.
        assertArrayEquals(new float[] {20, 960}, f(withShader("rhinitee:core/blur").get(0), "location"));
        Draws.Draw d = withShader("rhinitee:core/round").get(0);
        assertArrayEquals(new float[] {20, 960}, f(d, "location"));
        // Each radius is doubled and reordered as the 2nd, 4th, 1st, then 3rd value: (1, 2, 3, 4)
        // becomes (4, 8, 2, 6).
        assertArrayEquals(new float[] {4, 8, 2, 6}, f(d, "radius"));
        assertArrayEquals(new float[] {1}, f(d, "thickness"));
        int[] corners = {3, 1, 4, 2};
        // The shader colours take the 3rd, 1st, 4th and 2nd corner arguments; red 1 to 4 maps to
        // 1/255 to 4/255, with alpha 1 from 0xFF.
        for (int i = 0; i < 4; i++) assertArrayEquals(new float[] {corners[i] / 255f, 0, 0, 1}, f(d, "color" + (i + 1)));
        // Outline 0x80050000 splits to red 5/255 and alpha 128/255.
        assertArrayEquals(new float[] {5 / 255f, 0, 0, 128 / 255f}, f(d, "outlineColor"));
    }
}
