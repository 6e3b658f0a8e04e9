/*
 * Draws filled, outlined or four-color gradient rounded rectangles in GUI space with the
 * rhinitee:core/round shader. The shape is described only by uniforms: location and size in scaled
 * pixels, y counted from the bottom, plus per-corner radii, outline thickness, edge softness and
 * five colors. The four vertices just cover the rectangle through the current pose matrix.
 * Blending is enabled before the draw and disabled after it, even when no shader is returned.
 */
package org.seltanix.rhinitee.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10149;
import net.minecraft.class_10156;
import net.minecraft.class_284;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5944;

import org.joml.Matrix4f;
import org.joml.Vector4f;

@Environment(EnvType.CLIENT)
public class Render2DUtil {
    /**
     * Same shader key as the one Render3DUtil builds, using vertex format class_290.field_1592.
     */
    private static final class_10156 ROUND_RECT_SHADER = new class_10156(
            class_2960.method_60655("rhinitee", "core/round"),
            class_290.field_1592,
            class_10149.field_53930);

    public static void drawRoundedRect(class_332 context, float x, float y, float width, float height, float radius, int color) {
        // Radii under 8 use softness 0.3, others use 1.0, before GUI scaling. With thickness 0,
        // the color also passed as the outline color draws no outline.
        float softness = radius < 8.0F ? 0.3F : 1.0F;
        drawRoundedRect(context, x, y, width, height, new Vector4f(radius), 0.0F, softness, color, color, color, color, color);
    }

    /**
     * Outline color 0 has alpha 0 and thickness is 0, so only the four-corner gradient shows.
     */
    public static void drawRoundedRectGradient(class_332 context, float x, float y, float width, float height, float radius, int colorTopLeft, int colorTopRight, int colorBottomLeft, int colorBottomRight) {
        drawRoundedRect(context, x, y, width, height, new Vector4f(radius), 0.0F, 1.0F, colorTopLeft, colorTopRight, colorBottomLeft, colorBottomRight, 0);
    }

    /**
     * Coordinates are GUI units, multiplied by method_4495 and with y flipped against method_4507.
     * For example, y 10, height 20, scale 2 and a height value of 1080 give screenY 1020.
     */
    public static void drawRoundedRect(class_332 context, float x, float y, float width, float height, Vector4f radius, float thickness, float softness, int color1, int color2, int color3, int color4, int outlineColor) {
        // The vertices go through this pose matrix but the uniforms use the raw x and y, so a
        // translated or scaled pose moves the quad without moving the shape the uniforms describe.
        Matrix4f matrix = context.method_51448().method_23760().method_23761();

        class_310 mc = class_310.method_1551();
        float scale = (float) mc.method_22683().method_4495(); 
        float screenX = x * scale;
        float screenY = mc.method_22683().method_4507() - (y + height) * scale;
        float screenWidth = width * scale;
        float screenHeight = height * scale;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // When this returns null nothing is drawn, but blending is still switched on and off.
        class_5944 shader = RenderSystem.setShader(ROUND_RECT_SHADER);

        if (shader != null) {
            setUniform2f(shader, "location", screenX, screenY);
            setUniform2f(shader, "size", screenWidth, screenHeight);
            // Radius components are passed in the order y, w, x, z, each scaled. With new
            // Vector4f(radius) all four are equal, so the order doesn't show.
            setUniform4f(shader, "radius", radius.y * scale, radius.w * scale, radius.x * scale, radius.z * scale);
            setUniform1f(shader, "thickness", thickness * scale);
            setUniform1f(shader, "softness", softness * scale);

            // Color arguments are reordered: the third goes to color1, the first to color2, the
            // fourth to color3 and the second to color4.
            setUniformColor(shader, "color1", color3);
            setUniformColor(shader, "color2", color1);
            setUniformColor(shader, "color3", color4);
            setUniformColor(shader, "color4", color2);

            setUniformColor(shader, "outlineColor", outlineColor);

            class_289 tessellator = class_289.method_1348();
            class_287 buffer = tessellator.method_60827(class_293.class_5596.field_27382,
                    class_290.field_1592);

            // Corners go in the order top-left, bottom-left, bottom-right, top-right in GUI space,
            // where y grows downward.
            buffer.method_22918(matrix, x, y, 0);
            buffer.method_22918(matrix, x, y + height, 0);
            buffer.method_22918(matrix, x + width, y + height, 0);
            buffer.method_22918(matrix, x + width, y, 0);

            class_286.method_43433(buffer.method_60800());
        }

        RenderSystem.disableBlend();
    }

    /**
     * Each setter looks the uniform up by name and skips names the shader doesn't declare.
     */
    private static void setUniform1f(class_5944 shader, String name, float value) {
        class_284 uniform = shader.method_34582(name);
        if (uniform != null) {
            uniform.method_1251(value);
        }
    }

    private static void setUniform2f(class_5944 shader, String name, float x, float y) {
        class_284 uniform = shader.method_34582(name);
        if (uniform != null) {
            uniform.method_1255(x, y);
        }
    }

    private static void setUniform4f(class_5944 shader, String name, float x, float y, float z, float w) {
        class_284 uniform = shader.method_34582(name);
        if (uniform != null) {
            uniform.method_35657(x, y, z, w);
        }
    }

    /**
     * Unpacks ARGB into 0–1 floats sent as r, g, b, a. For example, 0x80FF0000 gives (1, 0, 0,
     * about 0.502).
     */
    private static void setUniformColor(class_5944 shader, String name, int color) {
        class_284 uniform = shader.method_34582(name);
        if (uniform != null) {
            float a = ((color >> 24) & 0xFF) / 255.0F;
            float r = ((color >> 16) & 0xFF) / 255.0F;
            float g = ((color >> 8) & 0xFF) / 255.0F;
            float b = (color & 0xFF) / 255.0F;

            uniform.method_35657(r, g, b, a);
        }
    }
}
