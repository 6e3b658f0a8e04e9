/*
 * Renders the particles module's particles in the world as textured quads that always face the
 * camera. getTexture picks the texture for each particle type. render draws each particle as its
 * own quad with its own draw call, because the texture changes from particle to particle. Each
 * particle's position is interpolated between its previous and current position by the partial
 * tick and placed relative to the camera. Alpha fades with remaining life.
 */
package org.seltanix.rhinitee.client.render;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_10142;
import net.minecraft.class_243;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_4587;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.seltanix.rhinitee.client.RhiniteClient;
import org.seltanix.rhinitee.client.TrajectoryConfig;
import org.seltanix.rhinitee.client.data.WorldParticle;

@Environment(EnvType.CLIENT)
public class ParticlesRenderer {

    public static class_2960 getTexture(TrajectoryConfig.ParticleType type) {
        // This switch expression has no default, so it must list each ParticleType constant to
        // compile.
        return switch (type) {
            case STARS  -> class_2960.method_60655("rhinitee", "textures/star.png");
            case DOLLAR -> class_2960.method_60655("rhinitee", "textures/dollar.png");
            case HEART  -> class_2960.method_60655("rhinitee", "textures/heart.png");
            case BALLS  -> class_2960.method_60655("rhinitee", "textures/glow.png");
            case SNOWFLAKE -> class_2960.method_60655("rhinitee", "textures/snowflake.png");
        };
    }

    public static void render(WorldRenderContext context) {
        var particlesModule = RhiniteClient.particlesModule;
        if (particlesModule == null || !particlesModule.enabled || particlesModule.particles.isEmpty()) return;

        class_243 cameraPos     = context.camera().method_19326();
        Quaternionf cameraRotation = context.camera().method_23767();
        class_4587 matrices = context.matrixStack();
        float tickDelta     = context.tickCounter().method_60637(true);

        // Rotating the unit X and Y axes by the camera rotation gives screen-right and screen-up
        // in world space, which keeps each quad facing the camera.
        Vector3f right = new Vector3f(1, 0, 0).rotate(cameraRotation);
        Vector3f up    = new Vector3f(0, 1, 0).rotate(cameraRotation);

        matrices.method_22903();
        Matrix4f mat = matrices.method_23760().method_23761();

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
        // Depth writes are turned off so overlapping translucent quads do not cut each other out,
        // while depth testing still hides them behind terrain; the mask is turned back on after
        // the loop.
        RenderSystem.depthMask(false);
        RenderSystem.setShader(class_10142.field_53880);

        for (WorldParticle p : particlesModule.particles) {
            RenderSystem.setShaderTexture(0, getTexture(p.type));

            class_287 buf = class_289.method_1348()
                    .method_60827(class_293.class_5596.field_27382, class_290.field_1575);

            float s = p.size;
            // Alpha is the life fraction, clamped to 0..255: life 30 of 60 gives 127.
            int a = Math.max(0, Math.min(255, (int)(p.life / p.maxLife * 255f)));

            // Interpolated world position
            double ix = p.prevPos.field_1352 + (p.pos.field_1352 - p.prevPos.field_1352) * tickDelta;
            double iy = p.prevPos.field_1351 + (p.pos.field_1351 - p.prevPos.field_1351) * tickDelta;
            double iz = p.prevPos.field_1350 + (p.pos.field_1350 - p.prevPos.field_1350) * tickDelta;

            // Subtracting the camera position gives camera-relative coordinates, which is what the
            // matrix from the context's matrix stack is applied to.
            float px = (float)(ix - cameraPos.field_1352);
            float py = (float)(iy - cameraPos.field_1351);
            float pz = (float)(iz - cameraPos.field_1350);

            // Corners are center ± right ± up times s, so the quad's side is 2 * s; the texture
            // coordinates run from (0,1) at the bottom left to (0,0) at the top left, which keeps
            // the texture upright.
            buf.method_22918(mat, px + (-right.x - up.x) * s, py + (-right.y - up.y) * s, pz + (-right.z - up.z) * s)
               .method_22913(0, 1).method_1336(255, 255, 255, a);

            buf.method_22918(mat, px + ( right.x - up.x) * s, py + ( right.y - up.y) * s, pz + ( right.z - up.z) * s)
               .method_22913(1, 1).method_1336(255, 255, 255, a);

            buf.method_22918(mat, px + ( right.x + up.x) * s, py + ( right.y + up.y) * s, pz + ( right.z + up.z) * s)
               .method_22913(1, 0).method_1336(255, 255, 255, a);

            buf.method_22918(mat, px + (-right.x + up.x) * s, py + (-right.y + up.y) * s, pz + (-right.z + up.z) * s)
               .method_22913(0, 0).method_1336(255, 255, 255, a);

            // Ends and draws this particle's buffer before the next particle switches the texture.
            class_286.method_43433(buf.method_60800());
        }

        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
        matrices.method_22909();
    }
}
