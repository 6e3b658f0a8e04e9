// Stand-in for blaze3d's RenderSystem: calls only set state; setShader loads a program from its shader json on the classpath.
package com.mojang.blaze3d.systems;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.GlStateManager;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_10156;
import net.minecraft.class_284;
import net.minecraft.class_2960;
import net.minecraft.class_5944;
import org.joml.Matrix4f;
import standin.Assets;
import standin.Draws;

public class RenderSystem {
    public static boolean blend, depthTest, depthMask = true, cull = true;
    public static GlStateManager.class_4535 srcFactor = GlStateManager.class_4535.SRC_ALPHA;
    public static GlStateManager.class_4534 dstFactor = GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA;
    public static final float[] shaderColor = {1, 1, 1, 1};
    public static final Object[] shaderTextures = new Object[12];
    public static class_5944 shader;
    private static final Map<class_10156, class_5944> programs = new HashMap<>();

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void defaultBlendFunc() {
        blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA);
    }

    public static void blendFunc(GlStateManager.class_4535 src, GlStateManager.class_4534 dst) {
        srcFactor = src;
        dstFactor = dst;
    }

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void disableDepthTest() {
        depthTest = false;
    }

    public static void depthMask(boolean mask) {
        depthMask = mask;
    }

    public static void enableCull() {
        cull = true;
    }

    public static void disableCull() {
        cull = false;
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    public static void setShaderTexture(int slot, class_2960 id) {
        shaderTextures[slot] = id;
    }

    public static void setShaderTexture(int slot, int glId) {
        shaderTextures[slot] = glId;
    }

    public static void bindTexture(int glId) {
        // Records the id in the active unit's shader texture slot, whereas blaze3d binds the GL
        // texture instead.
        shaderTextures[GlStateManager._getActiveTexture() - 0x84C0] = glId;
    }

    public static void recordRenderCall(Runnable call) {
        // Always runs the call at once; blaze3d does so only on the render thread and queues it
        // otherwise.
        call.run();
    }

    public static class_5944 setShader(class_10156 key) {
        Draws.shaderRequests.add(key);
        if (!programs.containsKey(key)) programs.put(key, load(key));
        shader = programs.get(key);
        if (shader == null) Draws.nullShaders.add(key);
        return shader;
    }

    private static class_5944 load(class_10156 key) {
        class_2960 id = key.configId();
        Map<String, class_284> uniforms = new LinkedHashMap<>();
        // minecraft-namespace programs get only these three uniforms, identity matrices and a
        // white modulator, not those in their shader json; no GLSL is compiled for any program.
        if (id.method_12836().equals("minecraft")) {
            uniforms.put("ModelViewMat", new class_284("ModelViewMat", new Matrix4f().get(new float[16]), null));
            uniforms.put("ProjMat", new class_284("ProjMat", new Matrix4f().get(new float[16]), null));
            uniforms.put("ColorModulator", new class_284("ColorModulator", new float[] {1, 1, 1, 1}, null));
            return new class_5944(key, uniforms);
        }
        URL url = Assets.find("assets/" + id.method_12836() + "/shaders/" + id.method_12832() + ".json");
        if (url == null) return null;
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (JsonElement element : json.has("uniforms") ? json.getAsJsonArray("uniforms") : new JsonArray()) {
                JsonObject uniform = element.getAsJsonObject();
                String name = uniform.get("name").getAsString();
                int count = uniform.get("count").getAsInt();
                JsonArray values = uniform.getAsJsonArray("values");
                boolean isInt = uniform.get("type").getAsString().equals("int");
                float[] floats = isInt ? null : new float[count];
                int[] ints = isInt ? new int[count] : null;
                for (int i = 0; i < Math.min(count, values.size()); i++) {
                    if (isInt) ints[i] = values.get(i).getAsInt();
                    else floats[i] = values.get(i).getAsFloat();
                }
                uniforms.put(name, new class_284(name, floats, ints));
            }
            return new class_5944(key, uniforms);
        } catch (Exception e) {
            return null;
        }
    }
}
