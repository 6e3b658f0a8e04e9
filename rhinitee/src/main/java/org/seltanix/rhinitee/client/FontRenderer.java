/*
 * Draws and measures text on the client along one of two paths, chosen on every call from a
 * configuration flag and whether a signed-distance-field font loaded. The fallback path rasterizes
 * a TrueType font into 256-character texture pages on demand, queues one quad per visible glyph in
 * a batch keyed by page texture, then draws and clears that batch. When the integer window scale
 * changes, sizeCheck throws away the pages and the batch and re-rasterizes the font. Two symbol
 * fonts each get one fixed page. Blend, cull and depth state are changed before each draw and set
 * back after it.
 */
package org.seltanix.rhinitee.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_10142;
import net.minecraft.class_10149;
import net.minecraft.class_10156;
import net.minecraft.class_1043;
import net.minecraft.class_2561;
import net.minecraft.class_284;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5944;

import org.joml.Matrix4f;
import org.seltanix.rhinitee.client.msdf.MsdfFont;
import org.seltanix.rhinitee.client.provider.ResourceProvider;

@Environment(EnvType.CLIENT)
public class FontRenderer {

    /**
     * Base glyph size in pixels. The main font is rasterized at this times the window scale, so at
     * scale 2 it is 128 px and the TTF path scales quads by 8/128 = 0.0625.
     */
    private static final float SIZE_PX = 64f;

    // Масштаб и отступы
    private static final float GUI_SCALE = 0.14f;
    private static final float WORLD_SCALE = 0.35f;
    /**
     * Pixel gap between glyph cells on pages built by generateMap; the two symbol-font pages use
     * no gap.
     */
    private static final int PADDING = 5;
    /**
     * Each page covers 256 consecutive char codes starting at a multiple of 256. For example, 'A'
     * (65) falls in 0..255 and code 1046 falls in 1024..1279.
     */
    private static final int CHARS_PER_PAGE = 256;

    /**
     * Shader key for the distance-field path; its vertex format is the same one passed to every
     * buffer builder in this class.
     */
    private static final class_10156 MSDF_FONT_SHADER_KEY = new class_10156(
            ResourceProvider.getShaderIdentifier("msdf_font"),
            class_290.field_1575,
            class_10149.field_53930
    );
    /**
     * Pending TTF quads grouped by page texture id, so each texture is bound once per flush;
     * cleared after every drawStringTtf and on a scale change, because entries point at pages that
     * may be discarded.
     */
    private final Map<class_2960, List<DrawEntry>> glyphBatch = new HashMap<>();

    /**
     * Pages built for the main font, searched in order by locateGlyph; the symbol-font pages are
     * never added here.
     */
    private final List<GlyphMap> maps = new ArrayList<>();

    private Font font, closeFont, arrowsFont;
    private GlyphMap closeFontMap, arrowsFontMap;

    /**
     * Window scale the main font was rasterized at; dividing glyph pixel sizes by it gives back
     * scale-independent units. It stays 0 until initFont runs.
     */
    private int scaleMul = 0;
    /**
     * Scale that sizeCheck compares against to detect a resize.
     */
    private int previousGameScale = -1;

    private MsdfFont msdfFont;
    /**
     * Becomes true only after the builder returns without throwing; every draw and measure branch
     * also checks msdfFont for null.
     */
    private boolean useMsdf = false;

    /**
     * Cache for getCachedScaleFactor; the negative starting value forces the first computation.
     */
    private float cachedScaleFactor = -1;
    private int cachedWindowScale = -1;

    /**
     * initFont runs first and reads the window scale, so the client window must already exist when
     * this is constructed.
     */
    public FontRenderer() {
        initFont(SIZE_PX);
        initCloseFont();
        initArrowsFont();
        initMsdfFont();
    }

    /**
     * Returns early when no client instance is available, leaving both fields unchanged. Any
     * exception from the builder sets the flag false so callers fall back to TTF.
     */
    private void initMsdfFont() {
        try {
            class_310 client = class_310.method_1551();
            if (client == null) return;

            msdfFont = MsdfFont.builder()
                    .name("sf-pro-medium")
                    .data("sf-pro-medium")
                    .atlas("sf-pro-medium")
                    .build();

            useMsdf = true;
        } catch (Exception ignored) {
            useMsdf = false;
        }
    }

    /**
     * Retries loading only while the flag is false and no font object exists. It runs at the start
     * of drawString, drawLandingTimePlaque and both measure methods, so a load that failed at
     * construction can succeed later.
     */
    public void ensureMsdfInitialized() {
        if (!useMsdf && msdfFont == null) {
            initMsdfFont();
        }
    }

    /**
     * Truncates the window scale to an int and rasterizes at sizePx times that scale, so page
     * bitmaps match physical pixels (scale 3 gives 192 px). A missing or unreadable resource falls
     * back to a system sans-serif at the same size.
     */
    private void initFont(float sizePx) {
        int s = (int) class_310.method_1551().method_22683().method_4495();
        previousGameScale = s;
        scaleMul = s;
        try {
            var is = getClass().getClassLoader().getResourceAsStream("assets/rhinitee/fonts/semi.ttf");
            if (is != null) {
                font = Font.createFont(Font.TRUETYPE_FONT, is).deriveFont(Font.PLAIN, sizePx * s);
                is.close();
            } else {
                font = new Font(Font.SANS_SERIF, Font.PLAIN, (int) (sizePx * s));
            }
        } catch (Exception e) {
            font = new Font(Font.SANS_SERIF, Font.PLAIN, (int) (sizePx * s));
        }
    }

    /**
     * Loads the close-symbol font at a fixed 64 px, not multiplied by the window scale, with a
     * page for codes 0..255 and no padding. The page is built only when the resource loads; the
     * fallback font leaves closeFontMap null, so drawCloseSymbol does nothing. Pixels are
     * rasterized lazily on the first getGlyph.
     */
    private void initCloseFont() {
        try {
            var is = getClass().getClassLoader().getResourceAsStream("assets/rhinitee/fonts/close.ttf");
            if (is != null) {
                closeFont = Font.createFont(Font.TRUETYPE_FONT, is).deriveFont(Font.PLAIN, 64f);
                is.close();
                closeFontMap = new GlyphMap((char) 0, CHARS_PER_PAGE, closeFont,
                        class_2960.method_60655("rhinitee", "font/close"), 0);
            } else {
                closeFont = new Font(Font.SANS_SERIF, Font.PLAIN, 64);
            }
        } catch (Exception e) {
            closeFont = new Font(Font.SANS_SERIF, Font.PLAIN, 64);
        }
    }

    /**
     * Same pattern as the close font: a fixed 64 px size, one page for codes 0..255, and a null
     * page whenever the fallback font is used.
     */
    private void initArrowsFont() {
        try {
            var is = getClass().getClassLoader().getResourceAsStream("assets/rhinitee/fonts/arrows.ttf");
            if (is != null) {
                arrowsFont = Font.createFont(Font.TRUETYPE_FONT, is).deriveFont(Font.PLAIN, 64f);
                is.close();
                arrowsFontMap = new GlyphMap((char) 0, CHARS_PER_PAGE, arrowsFont,
                        class_2960.method_60655("rhinitee", "font/arrows"), 0);
            } else {
                arrowsFont = new Font(Font.SANS_SERIF, Font.PLAIN, 64);
            }
        } catch (Exception e) {
            arrowsFont = new Font(Font.SANS_SERIF, Font.PLAIN, 64);
        }
    }

    /**
     * When the scale read here differs from the one the font was built at, every page (and its
     * texture) and the pending draw batch are dropped and the font is re-rasterized at the new size.
     */
    private void sizeCheck() {
        int gs = (int) class_310.method_1551().method_22683().method_4495();
        if (gs != previousGameScale) {
            // Each page's texture id is passed to the texture call before the list is cleared, so
            // discarded pages do not keep their textures registered.
            for (GlyphMap map : maps) class_310.method_1551().method_1531().method_4615(map.bindToTexture);
            maps.clear();
            // The batch must be cleared too, because its entries reference pages that were just
            // dropped.
            glyphBatch.clear();
            // initFont stores the new scale in previousGameScale, so this branch runs only once
            // per change.
            initFont(SIZE_PX);
        }
    }

    /**
     * Runs sizeCheck first so a lookup never returns a glyph from a stale page. If no existing
     * page covers the char, it builds the page for that char's 256-block and returns the glyph
     * from it.
     */
    private Glyph locateGlyph(char glyph) {
        sizeCheck();
        for (GlyphMap map : maps) {
            if (map.contains(glyph)) {
                return map.getGlyph(glyph);
            }
        }
        // For example, code 300 gives floor(300/256)*256 = 256, so a page for 256..511 is
        // generated.
        char base = (char) floorNearestMulN(glyph, CHARS_PER_PAGE);
        GlyphMap gm = generateMap(base, base + CHARS_PER_PAGE);
        return gm.getGlyph(glyph);
    }

    /**
     * A random UUID path gives every page a distinct texture id, so pages rebuilt after a scale
     * change never reuse an old id.
     */
    private GlyphMap generateMap(char from, int to) {
        GlyphMap gm = new GlyphMap(from, to, font,
                class_2960.method_60655("rhinitee", "font/" + UUID.randomUUID()), PADDING);
        maps.add(gm);
        return gm;
    }

    /**
     * Rounds x down to a multiple of n using floor division. For example, x=511 with n=256 gives
     * 256.
     */
    private static int floorNearestMulN(int x, int n) {
        return n * (int) Math.floor((double) x / n);
    }

    public void drawLandingTimePlaque(class_4587 matrices, class_4597 consumers, String text) {
        // Full-opacity overload.
        drawLandingTimePlaque(matrices, consumers, text, 1.0F);
    }

    public void drawLandingTimePlaque(class_4587 matrices, class_4597 consumers, String text, float alpha) {
        TrajectoryConfig config = TrajectoryConfig.getInstance();

        ensureMsdfInitialized();

        // Uses the distance-field path only when the configuration allows it and the font loaded.
        // Otherwise it centers the TTF string on the origin with depth test and depth writes off,
        // so the plaque shows through geometry.
        if (config.useMsdf && useMsdf && msdfFont != null) {
            drawLandingTimePlaqueMsdf(matrices, text, alpha);
        } else {
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);

            float xPos = -getStringWidth(text) / 2.0F;

            // Alpha is clamped to 0..255 before packing. For example, 0.5 gives 127 and a color of
            // 0x7FFFFFFF.
            int alphaValue = Math.max(0, Math.min(255, (int)(alpha * 255)));
            int color = (alphaValue << 24) | 0xFFFFFF;

            // Passing seeThrough also toggles depth inside drawStringTtf; both places set depth
            // back to enabled afterwards.
            drawString(matrices, text, xPos, 0, color, true);

            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
        }
    }

    /**
     * The font size is 0.14 × (2 / window scale) × 80, so it is 11.2 at scale 2 and 5.6 at scale
     * 4. Every early return pops the matrix pushed below, which keeps push and pop balanced.
     */
    private void drawLandingTimePlaqueMsdf(class_4587 matrices, String text, float alpha) {
        if (text == null || text.isEmpty() || msdfFont == null) return;

        float scaleFactor = getCachedScaleFactor();
        float fontSize = GUI_SCALE * scaleFactor * 80.0f;

        matrices.method_22903();

        int textureId = msdfFont.getTextureId();
        // A texture id of 0 or below is treated as not loaded, and nothing is drawn.
        if (textureId <= 0) {
            matrices.method_22909();
            return;
        }

        class_5944 shader = RenderSystem.setShader(MSDF_FONT_SHADER_KEY);
        if (shader == null) {
            matrices.method_22909();
            return;
        }

        RenderSystem.setShaderTexture(0, textureId);

        TrajectoryConfig config = TrajectoryConfig.get();
        // A failure while setting any uniform abandons the draw before any render state has been
        // changed.
        try {
            shader.method_34582("Range").method_1251(msdfFont.getAtlas().range());
            shader.method_34582("Thickness").method_1251(config.msdfThickness);
            shader.method_34582("Smoothness").method_1251(config.msdfSmoothness);

            boolean outline = config.msdfOutlineThickness > 0.0f;
            shader.method_34582("Outline").method_35649(outline ? 1 : 0);

            if (outline) {
                shader.method_34582("OutlineThickness").method_1251(config.msdfOutlineThickness);

                // The outline color is unpacked as ARGB into 0..1 components; for example,
                // 0x80FF0000 gives r=1, g=0, b=0, a≈0.5.
                int outlineColor = config.msdfOutlineColor;
                float r = ((outlineColor >> 16) & 0xFF) / 255.0f;
                float g = ((outlineColor >> 8) & 0xFF) / 255.0f;
                float b = (outlineColor & 0xFF) / 255.0f;
                float a = ((outlineColor >> 24) & 0xFF) / 255.0f;
                shader.method_34582("OutlineColor").method_35657(r, g, b, a);
            }
        } catch (Exception e) {
            matrices.method_22909();
            return;
        }

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();

        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);

        // Матрица трансформации
        Matrix4f matrix = matrices.method_23760().method_23761();

        // Построитель вершин
        class_287 builder = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1575);

        // Рендерим текст
        float textWidth = msdfFont.getWidth(text, fontSize);
        // Starting at minus half the width centers the text horizontally on the origin.
        float startX = -textWidth / 2.0f; // По центру
        // Shifting by the baseline height times the size makes y=0 the top of the line.
        float startY = msdfFont.getMetrics().baselineHeight() * fontSize;

        float thickness = config.msdfThickness;
        float kerning = 0.0f;

        // Тень
        int shadowColor = (int) (0xAA * alpha) << 24;
        msdfFont.applyGlyphs(matrix, builder, text, fontSize, thickness, kerning,
                startX + 1.0f, startY + 1.0f, 0.0f, shadowColor);

        // Основной текст
        int textColor = ((int) (255 * alpha) << 24) | 0xFFFFFF;
        // Both runs share one builder and one draw call.
        msdfFont.applyGlyphs(matrix, builder, text, fontSize, thickness, kerning,
                startX, startY, 0.0f, textColor);

        // Отрисовка
        class_286.method_43433(builder.method_60800());

        matrices.method_22909();

        // Unbinds the texture and restores cull, blend and depth state changed before the draw.
        RenderSystem.setShaderTexture(0, 0);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();

        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    private boolean setupMsdfShader() {
        try {
            class_5944 shader = RenderSystem.setShader(MSDF_FONT_SHADER_KEY);
            if (shader == null) return false;

            TrajectoryConfig config = TrajectoryConfig.getInstance();

            float range = msdfFont.getAtlas().range();

            setUniform(shader, "Range", range);
            setUniform(shader, "Thickness", config.msdfThickness);
            setUniform(shader, "Smoothness", config.msdfSmoothness);

            boolean outline = config.msdfOutlineThickness > 0.0f;
            setUniform(shader, "Outline", outline ? 1.0f : 0.0f);

            if (outline) {
                setUniform(shader, "OutlineThickness", config.msdfOutlineThickness);
                setUniformColor(shader, "OutlineColor", config.msdfOutlineColor);
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void setUniform(class_5944 shader, String name, float value) {
        class_284 uniform = shader.method_34582(name);
        if (uniform != null) {
            try {
                uniform.method_1251(value);
            } catch (Exception ignored) {}
        }
    }

    private void setUniformColor(class_5944 shader, String name, int color) {
        class_284 uniform = shader.method_34582(name);
        if (uniform != null) {
            float a = ((color >> 24) & 0xFF) / 255.0f;
            float r = ((color >> 16) & 0xFF) / 255.0f;
            float g = ((color >> 8) & 0xFF) / 255.0f;
            float b = (color & 0xFF) / 255.0f;
            try {
                uniform.method_35657(r, g, b, a);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Subtracts half of getStringWidth from x. That width uses the same path choice as drawString,
     * so the centering matches whichever path draws the text.
     */
    public void drawGuiCenteredText(class_332 context, String text, int x, int y, int color) {
        float w = getStringWidth(text);
        drawString(context.method_51448(), text, x - w / 2f, y, color, false);
    }

    public void drawGuiText(class_332 context, String text, float x, float y, int color) {
        drawString(context.method_51448(), text, x, y, color, false);
    }

    public void drawString(class_4587 stack, String text, double x, double y, int color) {
        drawString(stack, text, x, y, color, false);
    }

    /**
     * Chooses the path again on every call, so changing the configuration takes effect on the next
     * frame.
     */
    public void drawString(class_4587 stack, String text, double x, double y, int color, boolean seeThrough) {
        ensureMsdfInitialized();

        TrajectoryConfig config = TrajectoryConfig.get();

        if (config.useMsdf && useMsdf && msdfFont != null) {
            drawStringMsdf(stack, text, x, y, color, seeThrough);
        } else {
            drawStringTtf(stack, text, x, y, color, seeThrough);
        }
    }

    /**
     * Draws at a fixed size of 9 units whatever the window scale, with y moved down by the
     * baseline so y is the top of the line. If the shader is null nothing is drawn, but texture,
     * cull and blend are still set back.
     */
    private void drawStringMsdf(class_4587 stack, String text, double x, double y, int color, boolean seeThrough) {
        if (text == null || text.isEmpty() || msdfFont == null) return;

        final float TARGET_SIZE = 9.0f;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.setShaderTexture(0, msdfFont.getTextureId());

        class_5944 shader = RenderSystem.setShader(MSDF_FONT_SHADER_KEY);
        if (shader != null) {
            TrajectoryConfig config = TrajectoryConfig.get();
            try {
                shader.method_34582("Range").method_1251(msdfFont.getAtlas().range());
                shader.method_34582("Thickness").method_1251(config.msdfThickness);
                shader.method_34582("Smoothness").method_1251(config.msdfSmoothness);
                boolean outline = config.msdfOutlineThickness > 0.0f;
                shader.method_34582("Outline").method_35649(outline ? 1 : 0);
                if (outline) {
                    shader.method_34582("OutlineThickness").method_1251(config.msdfOutlineThickness);
                    int outlineColor = config.msdfOutlineColor;
                    float r = ((outlineColor >> 16) & 0xFF) / 255.0f;
                    float g = ((outlineColor >> 8) & 0xFF) / 255.0f;
                    float b = (outlineColor & 0xFF) / 255.0f;
                    float a = ((outlineColor >> 24) & 0xFF) / 255.0f;
                    shader.method_34582("OutlineColor").method_35657(r, g, b, a);
                }
            } catch (Exception ignored) {}

            if (seeThrough) {
                RenderSystem.disableDepthTest();
                RenderSystem.depthMask(false);
            }

            // Теперь рендерим с преобразованиями
            stack.method_22903();

            // Матрица трансформации
            Matrix4f matrix = stack.method_23760().method_23761();

            // Построитель вершин
            class_287 builder = class_289.method_1348()
                    .method_60827(class_293.class_5596.field_27382, class_290.field_1575);

            // Рендерим текст
            float fs = TARGET_SIZE;
            float thickness = config.msdfThickness;
            float kerning = 0.0f;

            msdfFont.applyGlyphs(matrix, builder, text, fs, thickness, kerning,
                    (float)x, (float)y + msdfFont.getMetrics().baselineHeight() * fs,
                    0.0f, color);

            // Отрисовка
            class_286.method_43433(builder.method_60800());

            stack.method_22909();

            if (seeThrough) {
                RenderSystem.depthMask(true);
                RenderSystem.enableDepthTest();
            }
        }

        RenderSystem.setShaderTexture(0, 0);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /**
     * The scale maps raster pixels back to 8 units. At window scale 2 the font is 128 px and the
     * scale is 0.0625, so a glyph 70 px wide advances 4.375 units. Offsets accumulate in raster
     * pixels before the stack scale is applied.
     */
    private void drawStringTtf(class_4587 stack, String text, double x, double y, int color, boolean seeThrough) {
        sizeCheck();

        final float TARGET_SIZE = 8.0f;
        float scale = TARGET_SIZE / (SIZE_PX * scaleMul);

        stack.method_22903();
        stack.method_22904(x, y, 0);
        stack.method_22905(scale, scale, scale);

        RenderSystem.enableBlend();
        RenderSystem.setShader(class_10142.field_53880);
        Matrix4f matrix = stack.method_23760().method_23761();

        char[] chars = text.toCharArray();
        float xOffset = 0;
        float yOffset = 0;

        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            // A newline moves down by the height of the space glyph, or by the raster font size if
            // it has none, and returns x to the line start.
            if (c == '\n') {
                Glyph sp = locateGlyph(' ');
                yOffset += (sp != null ? sp.height() : SIZE_PX * scaleMul);
                xOffset = 0;
            } else {
                Glyph g = locateGlyph(c);
                if (g != null) {
                    // Spaces advance the cursor but add no quad.
                    if (g.value() != ' ') {
                        glyphBatch.computeIfAbsent(g.owner().bindToTexture, k -> new ArrayList<>())
                                .add(new DrawEntry(xOffset, yOffset, color, g));
                    }
                    // The advance is the glyph's measured bounds width, without page padding.
                    xOffset += g.width();
                }
            }
        }

        if (seeThrough) {
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
        }

        drawGlyphs(matrix);

        // Clearing here keeps the next call from drawing these quads again.
        glyphBatch.clear();

        if (seeThrough) {
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
        }

        stack.method_22909();
    }

    /**
     * Issues one draw per page texture. UVs are the glyph's pixel rectangle divided by the page
     * size; for example, u=70 and width=35 on a 512-wide page give u from 0.137 to 0.205. Vertices
     * run bottom-left, bottom-right, top-right, top-left, with y growing downward.
     */
    private void drawGlyphs(Matrix4f matrix) {
        for (class_2960 id : glyphBatch.keySet()) {
            RenderSystem.setShaderTexture(0, id);
            class_287 builder = class_289.method_1348()
                    .method_60827(class_293.class_5596.field_27382, class_290.field_1575);
            for (DrawEntry e : glyphBatch.get(id)) {
                Glyph g = e.toDraw();
                float u1 = (float) g.u / (float) g.owner.width;
                float v1 = (float) g.v / (float) g.owner.height;
                float u2 = (float) (g.u + g.width) / (float) g.owner.width;
                float v2 = (float) (g.v + g.height) / (float) g.owner.height;

                builder.method_22918(matrix, e.atX, e.atY + g.height, 0).method_22913(u1, v2).method_39415(e.color);
                builder.method_22918(matrix, e.atX + g.width, e.atY + g.height, 0).method_22913(u2, v2).method_39415(e.color);
                builder.method_22918(matrix, e.atX + g.width, e.atY, 0).method_22913(u2, v1).method_39415(e.color);
                builder.method_22918(matrix, e.atX, e.atY, 0).method_22913(u1, v1).method_39415(e.color);
            }
            class_286.method_43433(builder.method_60800());
        }
    }

    /**
     * Returns 2 divided by the integer window scale (1.0 at scale 2, about 0.667 at scale 3), and
     * recomputes it only when that scale changes.
     */
    private float getCachedScaleFactor() {
        int windowScale = (int) class_310.method_1551().method_22683().method_4495();
        if (cachedWindowScale != windowScale || cachedScaleFactor < 0) {
            cachedScaleFactor = 2.0f / windowScale;
            cachedWindowScale = windowScale;
        }

        return cachedScaleFactor;
    }

    public float getStringWidth(String text) {
        ensureMsdfInitialized();

        // The distance-field width is taken at size 9, the same size drawStringMsdf draws at.
        if (TrajectoryConfig.get().useMsdf && useMsdf && msdfFont != null) {
            return msdfFont.getWidth(text, 9.0f);
        }

        sizeCheck();

        // The TTF width is the widest line: the sum of glyph widths times the pixel-to-unit scale.
        // For example, "ab\nc" returns the larger of width(a)+width(b) and width(c).
        final float TARGET_SIZE = 8.0f;
        float scale = TARGET_SIZE / (SIZE_PX * scaleMul);

        float lineWidth = 0.0F;
        float maxWidth = 0.0F;

        for (char c1 : text.toCharArray()) {
            if (c1 == '\n') {
                maxWidth = Math.max(lineWidth, maxWidth);
                lineWidth = 0.0F;
            } else {
                Glyph g = locateGlyph(c1);
                lineWidth += g == null ? 0.0F : g.width * scale;
            }
        }

        return Math.max(lineWidth, maxWidth);
    }

    /**
     * A null component measures as zero width.
     */
    public float getStringWidth(class_2561 text) {
        return text != null ? getStringWidth(text.getString()) : 0f;
    }

    public float getStringHeight(String text) {
        ensureMsdfInitialized();

        if (TrajectoryConfig.get().useMsdf && useMsdf && msdfFont != null) {
            // The distance-field height is the line height at size 10 times the number of lines.
            // String.split drops trailing empty strings, so "a\n" counts as one line.
            return msdfFont.getLineHeight(10.0f) * text.split("\n").length;
        }
        sizeCheck();

        final float TARGET_SIZE = 8.0f;
        float scale = TARGET_SIZE / (SIZE_PX * scaleMul);

        float lineHeight = 0.0F;
        float totalHeight = 0.0F;

        // Empty text is measured as a single space, so the height is never zero.
        char[] c = text.isEmpty() ? new char[]{' '} : text.toCharArray();

        for (char c1 : c) {
            if (c1 == '\n') {
                // An empty line takes the space glyph's height, or 8 units if there is none.
                if (lineHeight == 0.0F) {
                    Glyph sp = locateGlyph(' ');
                    lineHeight = sp != null ? (sp.height() * scale) : TARGET_SIZE;
                }
                totalHeight += lineHeight;
                lineHeight = 0.0F;
            } else {
                Glyph g = locateGlyph(c1);
                lineHeight = Math.max(g == null ? 0.0F : g.height * scale, lineHeight);
            }
        }

        // The last line has no newline after it, so its height is added here.
        return lineHeight + totalHeight;
    }

    /**
     * Draws a page glyph in red at the given alpha; it does nothing when the close font did not
     * load.
     */
    public void drawCloseSymbol(class_332 context, float x, float y, float size, float alpha, char symbol) {
        if (closeFontMap == null) return;
        drawSymbolFromFont(context, closeFont, closeFontMap, symbol, x, y, size, alpha, 0xFF0000);
    }

    /**
     * Same as the close symbol, but drawn in black from the arrows page.
     */
    public void drawArrowSymbol(class_332 context, float x, float y, float size, float alpha, char symbol) {
        if (arrowsFontMap == null) return;
        drawSymbolFromFont(context, arrowsFont, arrowsFontMap, symbol, x, y, size, alpha, 0);
    }

    /**
     * The quad size is the glyph pixel size ÷ scaleMul × the cached scale factor × size/64. For
     * example, a 64 px glyph with scaleMul 2, window scale 2 and size 16 gives 64/2 × 1 × 0.25 = 8
     * units. Exceptions are swallowed, so a failed symbol draws nothing.
     */
    private void drawSymbolFromFont(class_332 context, Font fontToUse, GlyphMap glyphMap, char symbol,
                                    float x, float y, float size, float alpha, int baseColor) {
        try {
            if (glyphMap == null) return;

            Glyph glyph = glyphMap.getGlyph(symbol);
            if (glyph == null) return;

            // Alpha is scaled to 0..255 and masked to its low 8 bits, then combined with the RGB
            // of baseColor.
            int a = ((int)(alpha * 255)) & 0xFF;
            int r = (baseColor >> 16) & 0xFF;
            int g = (baseColor >> 8) & 0xFF;
            int b = baseColor & 0xFF;

            int color = (a << 24) | (r << 16) | (g << 8) | b;

            float scale = size / SIZE_PX;
            float glyphWidth = (float) glyph.width / scaleMul * getCachedScaleFactor() * scale;
            float glyphHeight = (float) glyph.height / scaleMul * getCachedScaleFactor() * scale;

            context.method_51448().method_22903();

            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShader(class_10142.field_53880);
            RenderSystem.setShaderTexture(0, glyph.owner().bindToTexture);

            Matrix4f matrix = context.method_51448().method_23760().method_23761();

            class_287 builder = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1575);

            float u1 = (float) glyph.u / (float) glyph.owner().width;
            float v1 = (float) glyph.v / (float) glyph.owner().height;
            float u2 = (float) (glyph.u + glyph.width) / (float) glyph.owner().width;
            float v2 = (float) (glyph.v + glyph.height) / (float) glyph.owner().height;

            builder.method_22918(matrix, x, y + glyphHeight, 0).method_22913(u1, v2).method_39415(color);
            builder.method_22918(matrix, x + glyphWidth, y + glyphHeight, 0).method_22913(u2, v2).method_39415(color);
            builder.method_22918(matrix, x + glyphWidth, y, 0).method_22913(u2, v1).method_39415(color);
            builder.method_22918(matrix, x, y, 0).method_22913(u1, v1).method_39415(color);

            class_286.method_43433(builder.method_60800());

            context.method_51448().method_22909();
        } catch (Exception e) {}
    }

    /**
     * Quad position in raster pixels relative to the string start, before the stack scale is
     * applied.
     */
    @Environment(EnvType.CLIENT)
    private record DrawEntry(float atX, float atY, int color, Glyph toDraw) {
    }

    /**
     * Top-left pixel (u, v) and pixel size of a glyph on its page; owner supplies the texture id
     * and page size used to compute UVs.
     */
    @Environment(EnvType.CLIENT)
    private record Glyph(int u, int v, int width, int height, char value, GlyphMap owner) {
    }

    /**
     * A texture page covering chars from fromIncl up to but not including toExcl. It is rasterized
     * lazily on the first getGlyph, and width and height are only valid after generate.
     */
    @Environment(EnvType.CLIENT)
    private static class GlyphMap {
        final char fromIncl;
        final int toExcl;
        final Font font;
        final class_2960 bindToTexture;
        final int pixelPadding;
        private final Map<Character, Glyph> glyphs = new HashMap<>();
        int width;
        int height;
        boolean generated = false;

        public GlyphMap(char from, int to, Font font, class_2960 id, int padding) {
            this.fromIncl = from;
            this.toExcl = to;
            this.font = font;
            this.bindToTexture = id;
            this.pixelPadding = padding;
        }

        /**
         * Builds the page on first use. Chars outside the page's range were never stored, so they
         * return null.
         */
        public Glyph getGlyph(char c) {
            if (!generated) {
                generate();
            }
            return glyphs.get(c);
        }

        public boolean contains(char c) {
            return c >= fromIncl && c < toExcl;
        }

        /**
         * Lays glyphs out in rows of columns = ceil(sqrt(range)) × 1.5, which is 24 per row for
         * 256 chars. The cursor advances by glyph width plus padding, and each new row starts
         * below the previous row's tallest glyph plus padding. The image size is the furthest
         * extent plus one.
         */
        public void generate() {
            if (generated) return;

            int range = toExcl - fromIncl;
            int columns = (int) (Math.ceil(Math.sqrt(range)) * 1.5);
            int cursorX = 0, cursorY = 0, rowMaxHeight = 0;
            int maxX = 0, maxY = 0;
            int countInRow = 0;

            List<Glyph> list = new ArrayList<>();
            var frc = new FontRenderContext(new AffineTransform(), true, false);

            for (int i = 0; i < range; i++) {
                char ch = (char) (fromIncl + i);
                Rectangle2D bounds = font.getStringBounds(String.valueOf(ch), frc);
                int w = (int) Math.ceil(bounds.getWidth());
                int h = (int) Math.ceil(bounds.getHeight());

                if (countInRow >= columns) {
                    cursorX = 0;
                    cursorY += rowMaxHeight + pixelPadding;
                    countInRow = 0;
                    rowMaxHeight = 0;
                }

                rowMaxHeight = Math.max(rowMaxHeight, h);
                list.add(new Glyph(cursorX, cursorY, w, h, ch, this));
                maxX = Math.max(maxX, cursorX + w);
                maxY = Math.max(maxY, cursorY + h);
                cursorX += w + pixelPadding;
                countInRow++;
            }

            // At least 1×1, even if every glyph measures zero.
            BufferedImage bi = new BufferedImage(Math.max(maxX + 1, 1), Math.max(maxY + 1, 1), BufferedImage.TYPE_INT_ARGB);
            width = bi.getWidth();
            height = bi.getHeight();
            Graphics2D g2d = bi.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            for (Glyph g : list) {
                g2d.setFont(font);
                // Drawing at v plus the ascent puts the baseline so that the glyph's top lines up
                // with the cell top.
                g2d.drawString(String.valueOf(g.value), g.u, g.v + g2d.getFontMetrics().getAscent());
                glyphs.put(g.value(), g);
            }

            registerBufferedImageTexture(bindToTexture, bi);
            generated = true;
        }

        /**
         * Copies pixels one at a time, swapping the red and blue bytes so ARGB becomes ABGR with
         * alpha kept in the top byte.
         */
        public static void registerBufferedImageTexture(class_2960 id, BufferedImage bi) {
            try {
                class_1011 img = new class_1011(class_1011.class_1012.field_4997, bi.getWidth(), bi.getHeight(), false);
                for (int y = 0; y < bi.getHeight(); y++) {
                    for (int x = 0; x < bi.getWidth(); x++) {
                        int argb = bi.getRGB(x, y);
                        img.method_61941(x, y,
                                ((argb >> 24) & 0xFF) << 24 | (argb & 0xFF) << 16 | ((argb >> 8) & 0xFF) << 8 | ((argb >> 16) & 0xFF));
                    }
                }
                class_1043 tex = new class_1043(img);
                // Registration is queued with recordRenderCall, so the texture exists only after
                // that queued call runs; the page is still marked generated even if the copy
                // failed.
                RenderSystem.recordRenderCall(() -> class_310.method_1551().method_1531().method_4616(id, tex));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
