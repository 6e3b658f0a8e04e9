/*
 * Checks FontRenderer in both of its modes. With TTF, glyphs come from page textures built on
 * demand, one draw per page, and widths match Java2D metrics for SansSerif halved for the GUI
 * scale. Multi-line text measures as its widest line and one line height per line. With useMsdf
 * set and the atlas present, text is laid out from the atlas JSON and drawn with the msdf_font
 * shader; without the atlas it falls back to TTF. Rich text is drawn one styled part at a time.
 */
package org.seltanix.rhinitee.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1043;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4587;

import org.junit.jupiter.api.Test;
import org.seltanix.rhinitee.client.util.FontRenderer;

import standin.Draws;
import standin.Host;

/** Job 12: the mod's FontRenderer: TTF glyph pages, MSDF from the atlas when useMsdf is set, rich text, sizes. */
class TextTest {
    /**
     * Width of a string in GUI pixels, rounded up in device pixels before the divide by 2.
     */
    private static float ttfWidth(String s) {
        // No inter.ttf or semi.ttf ships, so the font is SansSerif rasterised at 8 px times the GUI scale (2).
        FontRenderContext frc = new FontRenderContext(null, true, true);
        return (float) Math.ceil(new Font("SansSerif", Font.PLAIN, 16).getStringBounds(s, frc).getWidth()) / 2f;
    }

    @Test
    void ttfTextIsDrawnFromGlyphPagesAndMeasuredPerLine() throws Exception {
        Host h = Game.fresh();
        FontRenderer fr = RhiniteClient.fontRenderer;
        Draws.clear();
        // The space advances the pen but adds no quad. A and b land on one page and Ж and ж on
        // another, four vertices each.
        fr.drawString(new class_4587(), "Ab Жж", 10, 20, 0xFF112233);
        assertEquals(2, Draws.draws.size());
        // One draw per glyph page, in no set order: the Latin one starts at x 10.
        boolean first = Draws.draws.get(0).positions().get(0).x == 10f;
        Draws.Draw latin = Draws.draws.get(first ? 0 : 1), cyrillic = Draws.draws.get(first ? 1 : 0);
        assertEquals(List.of(8, 8), List.of(latin.positions().size(), cyrillic.positions().size()));
        assertNotEquals(latin.texture(), cyrillic.texture());
        // The Latin page is a texture registered at run time, of type class_1043.
        assertTrue(h.client.method_1531().textures.get((class_2960) latin.texture()) instanceof class_1043);
        assertEquals(10f, latin.positions().get(0).x);
        // Vertex 4 begins the second glyph, one width of A to the right.
        assertEquals(10f + ttfWidth("A"), latin.positions().get(4).x);
        assertEquals(10f + ttfWidth("A") + ttfWidth("b") + ttfWidth(" "), cyrillic.positions().get(0).x);
        assertTrue(latin.colors().stream().allMatch(c -> c == 0xFF112233));

        assertEquals(ttfWidth("A") + ttfWidth("b"), fr.getStringWidth("Ab"));
        // A multi-line string measures as its widest line, here Жжж.
        assertEquals(fr.getStringWidth("Жжж"), fr.getStringWidth("Ab\nЖжж"));
        float line = fr.getStringHeight("A");
        assertTrue(line > 0);
        // An empty string still counts as one line, and two newlines give three lines.
        assertEquals(line, fr.getStringHeight(""));
        assertEquals(3 * line, fr.getStringHeight("A\n\nb"));

        // The last page, U+FF00 to U+FFFF (fullwidth forms), is built once and holds its chars.
        Draws.clear();
        fr.drawString(new class_4587(), "\uFF21", 0, 0, -1);
        int textures = h.client.method_1531().textures.size();
        fr.drawString(new class_4587(), "\uFF21\uFF22", 0, 0, -1);
        // Drawing two chars from that page adds no texture, and the two draws hold 4 and 8
        // vertices.
        assertEquals(textures, h.client.method_1531().textures.size());
        assertEquals(List.of(4, 8), Draws.draws.stream().map(d -> d.positions().size()).toList());
    }

    @Test
    void withTheAtlasMissingUseMsdfFallsBackToTtf() throws Exception {
        Game.fresh();
        TrajectoryConfig.get().useMsdf = true;
        Path atlas = Path.of(getClass().getClassLoader().getResource("assets/rhinitee/fonts/sf-pro-medium.json").toURI());
        Path hidden = atlas.resolveSibling("hidden-sf-pro-medium.json");
        // The atlas JSON is moved aside before a new FontRenderer is built, and moved back in
        // finally so later tests find it.
        Files.move(atlas, hidden);
        try {
            assertEquals(ttfWidth("H") + ttfWidth("i"), new FontRenderer().getStringWidth("Hi"));
        } finally {
            Files.move(hidden, atlas);
        }
    }

    @Test
    void msdfTextUsesTheAtlasShaderTextureAndWidthsWhenUseMsdfIsSet() throws Exception {
        Host h = Game.fresh();
        Path file = FabricLoader.getInstance().getConfigDir().resolve("trajectory_mod.json");
        // useMsdf is switched on through the saved file and TrajectoryConfig.load rather than by
        // setting the field.
        Files.writeString(file, Files.readString(file).replace("\"useMsdf\": false", "\"useMsdf\": true"));
        TrajectoryConfig.load();
        JsonObject json;
        try (var in = getClass().getClassLoader().getResourceAsStream("assets/rhinitee/fonts/sf-pro-medium.json")) {
            json = JsonParser.parseReader(new InputStreamReader(in)).getAsJsonObject();
        }
        float em = json.getAsJsonObject("metrics").get("emSize").getAsFloat();
        Map<Character, JsonObject> glyphs = new HashMap<>();
        for (JsonElement g : json.getAsJsonArray("glyphs")) {
            glyphs.put((char) g.getAsJsonObject().get("unicode").getAsInt(), g.getAsJsonObject());
        }
        FontRenderer fr = RhiniteClient.fontRenderer;
        // Width is the sum of the advances over emSize, times 9. Height is two lines of lineHeight
        // over emSize, times 10.
        float hi = (glyphs.get('H').get("advance").getAsFloat() + glyphs.get('i').get("advance").getAsFloat()) / em;
        assertEquals(hi * 9, fr.getStringWidth("Hi"), 1e-4, "measured at the size it is drawn at");
        float lineHeight = json.getAsJsonObject("metrics").get("lineHeight").getAsFloat() / em;
        assertEquals(2 * lineHeight * 10, fr.getStringHeight("a\nb"), 1e-4);

        h.frame();
        int atlasId = h.client.method_1531().textures.get(class_2960.method_60655("rhinitee", "msdf/sf-pro-medium")).method_4624();
        // One frame yields six draws with the msdf_font shader, and no TTF page draw carries UVs.
        List<Draws.Draw> msdf = Draws.draws.stream().filter(d -> "rhinitee:core/msdf_font".equals(String.valueOf(d.shader()))).toList();
        assertEquals(6, msdf.size());
        assertTrue(Draws.draws.stream().noneMatch(d -> String.valueOf(d.texture()).startsWith("rhinitee:font/") && !d.uvs().isEmpty()));
        Draws.Draw fps = msdf.get(0);
        assertEquals(atlasId, fps.texture());
        assertArrayEquals(new float[]{json.getAsJsonObject("atlas").get("distanceRange").getAsFloat()}, (float[]) fps.uniforms().get("Range"));
        assertEquals(0, fps.uniforms().get("Outline"));
        // The first MSDF draw is the FPS text: four vertices for each of the six chars of FPS:60.
        assertEquals(4 * "FPS:60".length(), fps.positions().size());
        JsonObject plane = glyphs.get('F').getAsJsonObject("planeBounds");
        float ascender = json.getAsJsonObject("metrics").get("ascender").getAsFloat() / em;
        // HUD text starts at (12, 7); MSDF lays it out at size 9 with y at the line's top.
        assertEquals(12 + plane.get("left").getAsFloat() / em * 9, fps.positions().get(0).x, 1e-3);
        assertEquals(7 + (ascender - plane.get("top").getAsFloat() / em) * 9, fps.positions().get(0).y, 1e-3);
    }

    @Test
    void richTextDrawsEachStyledPartInItsColourWithTheFallbackAlpha() throws Exception {
        Host h = Game.fresh();
        FontRenderer fr = RhiniteClient.fontRenderer;
        class_2561 text = class_2561.method_43473().append(class_2561.literal("ab", 0xFF0000)).append(class_2561.method_30163("c"));
        class_332 context = new class_332(h.client.method_22940().method_23000());
        Draws.clear();
        // "ab" has a colour with no alpha byte, so it takes 0x80 from the fallback; "c" has no
        // colour and takes the fallback whole.
        float advance = fr.drawRichText(context, text, 5, 6, 0x80FFFFFF);
        // The returned advance equals both getStringWidth of the plain text and getRichTextWidth,
        // and the second part starts where "ab" ends.
        assertEquals(fr.getStringWidth("abc"), advance);
        assertEquals(advance, fr.getRichTextWidth(text));
        assertEquals(2, Draws.draws.size());
        assertTrue(Draws.draws.get(0).colors().stream().allMatch(c -> c == 0x80FF0000));
        assertTrue(Draws.draws.get(1).colors().stream().allMatch(c -> c == 0x80FFFFFF));
        assertEquals(5 + fr.getStringWidth("ab"), Draws.draws.get(1).positions().get(0).x);
    }
}
