/*
 * Draws rounded, tinted, blurred rectangles by sampling a copy of the current frame with a custom
 * "rhinitee:core/blur" shader. setup has to run before renderBlur: it creates or resizes the
 * offscreen copy, copies the main framebuffer into it and records that buffer's size in
 * resolution. renderBlur turns the rectangle from GUI units into window pixels, builds a quad
 * slightly larger than the rectangle, binds the copy's texture and passes geometry, colours and
 * resolution to the shader as uniforms. The uniform helpers swallow exceptions, so a uniform the
 * shader lacks is simply skipped.
 */
package org.seltanix.rhinitee.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10149;
import net.minecraft.class_10156;
import net.minecraft.class_276;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5944;
import net.minecraft.class_6367;

import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL13;

@Environment(EnvType.CLIENT)
public class BlurUtil {

    /**
     * The shader is looked up by this key on every renderBlur call, and the key also fixes the
     * vertex format that the quad in renderBlur is built with.
     */
    private static final class_10156 BLUR_SHADER_KEY = new class_10156(class_2960.method_60655("rhinitee", "core/blur"),
            class_290.field_1592, class_10149.field_53930);
    /**
     * Null until the first setup call; renderBlur returns early while it is still null.
     */
    private static class_276 inputFramebuffer;

    /**
     * Holds the main framebuffer size from the latest setup call, which renderBlur passes on as
     * InputResolution.
     */
    private static final Vector2f resolution = new Vector2f();


    public static void setup() {
        class_310 client = class_310.method_1551();
        class_276 buffer = client.method_1522();

        if (inputFramebuffer == null) {
            inputFramebuffer = new class_6367(client.method_22683().method_4486(), client.method_22683().method_4502(), false);
        }

        if (inputFramebuffer != null) {
            // Keeps the copy at the window's pixel size whenever that size changes. Resizing clears
            // it, so this comes before the copy.
            if (inputFramebuffer.field_1482 != client.method_22683().method_4489() || inputFramebuffer.field_1481 != client.method_22683().method_4506()) {
                inputFramebuffer.method_1234(client.method_22683().method_4489(), client.method_22683().method_4506());
            }
        }

        // Копируем текущий кадр во входной framebuffer
        inputFramebuffer.method_1235(false);
        buffer.method_1237(inputFramebuffer.field_1482, inputFramebuffer.field_1481);
        buffer.method_1235(false);
        // The main buffer's own size is recorded here, not the copy's.
        resolution.set(buffer.field_1482, buffer.field_1481);

    }

    /**
     * Colours are ARGB ints; their alpha byte is multiplied by alpha, and the four corner colours
     * are handed to the shader as separate uniforms.
     */
    public static void renderBlur(class_332 context, float x, float y, float width, float height,
                                  float radius, int colorTopLeft, int colorTopRight, int colorBottomLeft, int colorBottomRight, float alpha) {
        if (inputFramebuffer == null) return;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();

        class_310 mc = class_310.method_1551();
        // Multiplying by the GUI scale turns GUI units into window pixels; at scale 2 with an
        // identity matrix, x = 10 becomes a pixel position of 20.
        float guiScale = (float) mc.method_22683().method_4495();
        Matrix4f matrix4f = context.method_51448().method_23760().method_23761();

        // Преобразуем координаты и размеры элемента
        Vector3f pos = matrix4f.transformPosition(x, y, 0, new Vector3f()).mul(guiScale);
        // The matrix scale sizes the rectangle and radius in pixels, so a width of 100 at scale 2
        // gives a scaledWidth of 200.
        Vector3f sizeVec = matrix4f.getScale(new Vector3f()).mul(guiScale);

        // All four corners share one radius scaled by the vertical factor, so radius 4 at scale 2
        // gives 8 pixels per corner.
        Vector4f round = new Vector4f(radius).mul(sizeVec.y);

        // Зафиксированные параметры
        float quality = 12.0f;
        float softness = 1.0f;
        float thickness = 0.0f;

        float scaledWidth = width * sizeVec.x;
        float scaledHeight = height * sizeVec.y;

        class_289 tessellator = class_289.method_1348();
        class_287 buffer = tessellator.method_60827(
                class_293.class_5596.field_27382,
                class_290.field_1592
        );

        // Each vertex is pushed out by half the softness, 0.5 units, so the quad covers slightly
        // more than the rectangle the shader shapes.
        buffer.method_22918(matrix4f, x - softness / 2, y - softness / 2, 0.0f);
        buffer.method_22918(matrix4f, x - softness / 2, y + height + softness / 2, 0.0f);
        buffer.method_22918(matrix4f, x + width + softness / 2, y + height + softness / 2, 0.0f);
        buffer.method_22918(matrix4f, x + width + softness / 2, y - softness / 2, 0.0f);

        // Используем framebuffer только для размытия
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        // The copy's texture goes on unit 0 so the shader samples the copied frame and not the
        // buffer being drawn into.
        RenderSystem.bindTexture(inputFramebuffer.method_30277());

        // Получаем шейдер размытия по его ключу
        class_5944 shader = RenderSystem.setShader(BLUR_SHADER_KEY);
        if (shader == null) {
            // Without the shader, the quad is still submitted and blending is turned off, so the
            // built vertices are never left pending.
            class_286.method_43433(buffer.method_60800());
            RenderSystem.disableBlend();
            return;
        }

        try {

            safeSetUniform2f(shader, "size", scaledWidth, scaledHeight);
            // Y is flipped to count from the bottom edge: with a window height of 1080, pos.y 100
            // and scaledHeight 200, location.y is 780.
            safeSetUniform2f(shader, "location", pos.x, mc.method_22683().method_4507() - scaledHeight - pos.y);
            // All four components are equal, so their order here does not change the result.
            safeSetUniform4f(shader, "radius", round.y, round.w, round.x, round.z);
            safeSetUniform1f(shader, "softness", softness);
            safeSetUniform1f(shader, "thickness", thickness);
            safeSetUniform1f(shader, "Quality", quality);


            // Цвета
            setColorUniformSafe(shader, "color1", colorBottomLeft, alpha);
            setColorUniformSafe(shader, "color2", colorTopLeft, alpha);
            setColorUniformSafe(shader, "color3", colorBottomRight, alpha);
            setColorUniformSafe(shader, "color4", colorTopRight, alpha);
            safeSetUniform4f(shader, "outlineColor", 0.0f, 0.0f, 0.0f, 0.0f);

            // Специальные uniform для blur
            safeSetUniform2f(shader, "InputResolution", resolution.x, resolution.y);

        } catch (Exception e) {
            // Failures outside the helpers land here and still end with the quad submitted and
            // blending disabled.
            class_286.method_43433(buffer.method_60800());
            RenderSystem.disableBlend();
            return;
        }

        class_286.method_43433(buffer.method_60800());
        RenderSystem.disableBlend();
    }

    // Вспомогательные методы с безопасной установкой
    private static void safeSetUniform1f(class_5944 shader, String name, float value) {
        try {
            shader.method_35785(name).method_1251(value);
        } catch (Exception e) {
            // Игнорируем отсутствующие uniform
        }
    }

    private static void safeSetUniform2f(class_5944 shader, String name, float v0, float v1) {
        try {
            shader.method_35785(name).method_1255(v0, v1);
        } catch (Exception e) {
            // Игнорируем отсутствующие uniform
        }
    }

    private static void safeSetUniform4f(class_5944 shader, String name, float v0, float v1, float v2, float v3) {
        try {
            shader.method_35785(name).method_35657(v0, v1, v2, v3);
        } catch (Exception e) {
            // Игнорируем отсутствующие uniform
        }
    }

    /**
     * Unpacks ARGB: 0x80FF0000 with alpha 0.5 gives r 1, g 0, b 0 and a ≈ 0.251, while a colour
     * written without an alpha byte, such as 0xFF0000, comes out fully transparent.
     */
    private static void setColorUniformSafe(class_5944 shader, String name, int color, float alpha) {
        try {
            float r = (color >> 16 & 255) / 255.0f;
            float g = (color >> 8 & 255) / 255.0f;
            float b = (color & 255) / 255.0f;
            float a = (color >> 24 & 255) / 255.0f * alpha;
            shader.method_35785(name).method_35657(r, g, b, a);
        } catch (Exception e) {
            // Игнорируем отсутствующие uniform
        }
    }

}
