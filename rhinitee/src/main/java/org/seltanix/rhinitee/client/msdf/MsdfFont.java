/*
 * Loads a multi-channel distance-field font once and then turns strings into textured quads.
 * Builder.build reads the JSON layout and scales every metric by the em size. It flips atlas rows
 * when their origin is at the bottom, then copies the PNG into a texture it registers with the
 * client. The font keeps only the glyph table, metrics, distance range and the texture id that
 * getTextureId hands out.
 */
package org.seltanix.rhinitee.client.msdf;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_287;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.joml.Matrix4f;
import org.seltanix.rhinitee.client.provider.ResourceProvider;

/**
 * A distance-field font read from msdf-atlas-gen's JSON layout and its PNG atlas; metrics in em.
 */
@Environment(EnvType.CLIENT)
public class MsdfFont {
    private final Atlas atlas;
    private final Metrics metrics;
    /**
     * Keyed by the JSON unicode value. Lookups use one UTF-16 char at a time, so each half of a
     * surrogate pair is looked up on its own.
     */
    private final Map<Integer, Glyph> glyphs;
    private final int textureId;

    private MsdfFont(Atlas atlas, Metrics metrics, Map<Integer, Glyph> glyphs, int textureId) {
        this.atlas = atlas;
        this.metrics = metrics;
        this.glyphs = glyphs;
        this.textureId = textureId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getTextureId() {
        return textureId;
    }

    public Atlas getAtlas() {
        return atlas;
    }

    public Metrics getMetrics() {
        return metrics;
    }

    /**
     * Sums each known glyph's advance times size, skipping unknown chars, and leaves out kerning.
     * With advance 0.5 em and size 16, each glyph adds 8 here, while applyGlyphs with kerning 1
     * moves the pen 9.
     */
    public float getWidth(String text, float size) {
        float width = 0.0f;
        for (int i = 0; i < text.length(); i++) {
            Glyph glyph = glyphs.get((int) text.charAt(i));
            if (glyph != null) width += glyph.advance() * size;
        }
        return width;
    }

    public float getLineHeight(float size) {
        return metrics.lineHeight() * size;
    }

    /**
     * Queues one quad per visible glyph. (x, y) is the pen on the baseline; y grows downwards.
     */
    public void applyGlyphs(Matrix4f matrix, class_287 builder, String text, float size, float thickness,
                            float kerning, float x, float y, float z, int color) {
        for (int i = 0; i < text.length(); i++) {
            Glyph g = glyphs.get((int) text.charAt(i));
            // A char with no glyph is skipped outright and does not move the pen.
            if (g == null) continue;
            // Glyphs stored without bounds draw nothing but still advance the pen.
            if (g.plane() != null) {
                float x1 = x + g.plane()[0] * size, x2 = x + g.plane()[2] * size;
                // Em bounds have y pointing up while the screen's y points down, so the top edge
                // goes above the baseline. For example, top 0.7 em at size 20 and y 100 gives y1
                // 86.
                float y1 = y - g.plane()[3] * size, y2 = y - g.plane()[1] * size;
                builder.method_22918(matrix, x1, y1, z).method_22913(g.uv()[0], g.uv()[1]).method_39415(color);
                builder.method_22918(matrix, x1, y2, z).method_22913(g.uv()[0], g.uv()[3]).method_39415(color);
                builder.method_22918(matrix, x2, y2, z).method_22913(g.uv()[2], g.uv()[3]).method_39415(color);
                builder.method_22918(matrix, x2, y1, z).method_22913(g.uv()[2], g.uv()[1]).method_39415(color);
            }
            // Kerning is a fixed gap in output units added after every glyph, including the last.
            x += g.advance() * size + kerning;
        }
    }

    public record Atlas(float range) {}

    public record Metrics(float lineHeight, float baselineHeight) {}

    /** plane: left, bottom, right, top in em (y up); uv: left, top, right, bottom. */
    private record Glyph(float advance, float[] plane, float[] uv) {}

    /**
     * Each setter stores a name used in a resource path. build needs all three, since an unset one
     * becomes the text null in its path.
     */
    public static class Builder {
        private String name, data, atlas;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder data(String data) {
            this.data = data;
            return this;
        }

        public Builder atlas(String atlas) {
            this.atlas = atlas;
            return this;
        }

        public MsdfFont build() throws IOException {
            // The JSON comes through ResourceProvider by identifier, while the PNG below is read
            // straight from the class path; both are looked up under rhinitee and fonts/.
            JsonObject json = ResourceProvider.toJson(class_2960.method_60655("rhinitee", "fonts/" + data + ".json"));
            JsonObject a = json.getAsJsonObject("atlas");
            JsonObject m = json.getAsJsonObject("metrics");
            float em = m.get("emSize").getAsFloat();
            float w = a.get("width").getAsFloat(), h = a.get("height").getAsFloat();
            // A missing yOrigin counts as bottom, and then v is flipped. For example, top 412 in a
            // 512-high atlas gives 1 - 0.8047 = 0.1953.
            boolean bottom = !a.has("yOrigin") || a.get("yOrigin").getAsString().equals("bottom");

            Map<Integer, Glyph> glyphs = new HashMap<>();
            for (JsonElement e : json.getAsJsonArray("glyphs")) {
                JsonObject g = e.getAsJsonObject();
                float[] plane = null, uv = null;
                // Both bounds must be present; otherwise plane and uv stay null and the glyph only
                // advances.
                if (g.has("planeBounds") && g.has("atlasBounds")) {
                    JsonObject p = g.getAsJsonObject("planeBounds"), t = g.getAsJsonObject("atlasBounds");
                    plane = new float[]{p.get("left").getAsFloat() / em, p.get("bottom").getAsFloat() / em,
                            p.get("right").getAsFloat() / em, p.get("top").getAsFloat() / em};
                    float top = t.get("top").getAsFloat() / h, bot = t.get("bottom").getAsFloat() / h;
                    uv = new float[]{t.get("left").getAsFloat() / w, bottom ? 1.0f - top : top,
                            t.get("right").getAsFloat() / w, bottom ? 1.0f - bot : bot};
                }
                // A repeated unicode value overwrites the earlier glyph.
                glyphs.put(g.get("unicode").getAsInt(), new Glyph(g.get("advance").getAsFloat() / em, plane, uv));
            }

            BufferedImage png;
            try (InputStream in = MsdfFont.class.getClassLoader().getResourceAsStream("assets/rhinitee/fonts/" + atlas + ".png")) {
                // A missing or undecodable PNG stops the build with an IOException before any
                // texture exists.
                if (in == null) throw new IOException("MSDF atlas not found: " + atlas);
                png = ImageIO.read(in);
            }
            if (png == null) throw new IOException("MSDF atlas unreadable: " + atlas);
            // The image takes the PNG's own size, not the JSON width and height, and is filled
            // with the packed ARGB ints from getRGB.
            class_1011 image = new class_1011(class_1011.class_1012.field_4997, png.getWidth(), png.getHeight(), false);
            for (int y = 0; y < png.getHeight(); y++) {
                for (int x = 0; x < png.getWidth(); x++) {
                    image.method_61941(x, y, png.getRGB(x, y));
                }
            }
            class_1043 texture = new class_1043(image);
            texture.method_4527(true, false);
            // Registering under rhinitee:msdf/ plus the name needs the client instance, and two
            // fonts built with one name share that identifier.
            class_310.method_1551().method_1531().method_4616(class_2960.method_60655("rhinitee", "msdf/" + name), texture);

            // distanceRange is kept as read, while lineHeight and the ascender are divided by
            // emSize; the ascender becomes baselineHeight.
            return new MsdfFont(new Atlas(a.get("distanceRange").getAsFloat()),
                    new Metrics(m.get("lineHeight").getAsFloat() / em, m.get("ascender").getAsFloat() / em),
                    glyphs, texture.method_4624());
        }
    }
}
