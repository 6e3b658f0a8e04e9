/*
 * Draws text and symbol glyphs in one of two ways: through an MSDF atlas and its shader, or
 * through TTF pages that AWT rasterises and uploads as textures. The choice is made on each call
 * from TrajectoryConfig's useMsdf flag and whether the MSDF font loaded. On the TTF path,
 * locateGlyph finds or lazily builds the 256-char GlyphMap page holding a char, drawStringTtf
 * queues one DrawEntry per visible glyph in glyphBatch keyed by page texture, and drawGlyphs then
 * emits one quad batch per texture before the batch is cleared. sizeCheck runs before glyph lookup
 * so pages match the current game scale, and the width and height queries follow the same two-way
 * split.
 */
package org.seltanix.rhinitee.client.util;

import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_10142;
import net.minecraft.class_10149;
import net.minecraft.class_10156;
import net.minecraft.class_1043;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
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
import net.minecraft.class_5251;
import net.minecraft.class_5944;

import org.joml.Matrix4f;
import org.seltanix.rhinitee.client.TrajectoryConfig;
import org.seltanix.rhinitee.client.msdf.MsdfFont;
import org.seltanix.rhinitee.client.provider.ResourceProvider;

@Environment(EnvType.CLIENT)
public class FontRenderer {
    /**
     * Base point size of the TTF font; initFont multiplies it by scaleMul, so at a game scale of 3
     * the AWT font is derived at 24 pt.
     */
    private static final float SIZE_PX = 8.0F;
    /**
     * Used only by the MSDF plaque, where fontSize = 0.14 * scaleFactor * 80, so at a scale factor
     * of 1.0 the plaque is drawn at size 11.2.
     */
    private static final float GUI_SCALE = 0.14F;
    private static final float WORLD_SCALE = 0.35F;
    /**
     * Gap in pixels between neighbouring glyphs on text pages, both along a row and between rows;
     * symbol pages are built with 0 instead.
     */
    private static final int PADDING = 5;
    /**
     * A text page covers [base, base + 256), where base is the char rounded down to a multiple of
     * 256, e.g. 'é' (233) falls in the page at 0 and 'Ж' (1046) in the page at 1024.
     */
    private static final int CHARS_PER_PAGE = 256;
    /**
     * Shader key built with the same vertex format, class_290.field_1575, that the MSDF quad
     * builders below use.
     */
    private static final class_10156 MSDF_FONT_SHADER_KEY = new class_10156(ResourceProvider.getShaderIdentifier("msdf_font"), class_290.field_1575, class_10149.field_53930);
    /**
     * Pending glyph quads grouped by page texture id; filled and emptied within one drawStringTtf
     * call, and also cleared by sizeCheck when pages are rebuilt.
     */
    private final Map<class_2960, List<DrawEntry>> glyphBatch = new HashMap<>();
    /**
     * Text pages created so far, searched in order by locateGlyph; the symbol maps are kept
     * separately and never added here.
     */
    private final List<GlyphMap> maps = new ArrayList<>();
    private Font font;
    private Font closeFont;
    private Font arrowsFont;
    private GlyphMap closeFontMap;
    private GlyphMap arrowsFontMap;
    /**
     * Game scale clamped to at least 1. Glyph pixel sizes are divided by it when drawn, so the
     * atlas resolution grows with the scale while the drawn size in layout units stays the same.
     */
    private int scaleMul = 0;
    /**
     * Scale the current font and pages were built for, compared by sizeCheck; -1 until initFont
     * runs.
     */
    private int previousGameScale = -1;
    private MsdfFont msdfFont;
    /**
     * Set true only once the MSDF builder has returned without throwing.
     */
    private boolean useMsdf = false;
    /**
     * Together with cachedWindowScale, holds the last result of getCachedScaleFactor and the
     * truncated window scale it was computed for; -1 marks both as unset.
     */
    private float cachedScaleFactor = -1.0F;
    private int cachedWindowScale = -1;

    /**
     * Loads all fonts up front, but no glyph image is rasterised here: every page, symbol maps
     * included, builds its texture on its first glyph lookup.
     */
    public FontRenderer() {
        this.initFont(SIZE_PX);
        this.initCloseFont();
        this.initArrowsFont();
        this.initMsdfFont();
    }

    /**
     * Builds the MSDF font from bundled data and atlas resources. If class_310.method_1551()
     * returns null nothing is loaded, and any exception leaves useMsdf false.
     */
    private void initMsdfFont() {
        try {
            class_310 client = class_310.method_1551();
            if (client == null) {
                return;
            }

            this.msdfFont = MsdfFont.builder()
                    .name("sf-pro-medium")
                    .data("sf-pro-medium")
                    .atlas("sf-pro-medium")
                    .build();

            this.useMsdf = true;
        } catch (Exception e) {
            this.useMsdf = false;
        }
    }

    /**
     * Retries the MSDF load for as long as it has not succeeded. Every draw and measure entry
     * point calls this first, so the MSDF path becomes available once a later attempt succeeds.
     */
    public void ensureMsdfInitialized() {
        if (!this.useMsdf && this.msdfFont == null) {
            this.initMsdfFont();
        }
    }

    /**
     * Derives the TTF font at sizePx * scaleMul. It tries the primary bundled TTF, then a fallback
     * TTF, then the logical SansSerif font, and records the scale it used for sizeCheck.
     */
    private void initFont(float sizePx) {
        // The scale is truncated to an int, e.g. 2.5 becomes 2.
        int gs = (int)class_310.method_1551().method_22683().method_4495();
        this.previousGameScale = gs;
        this.scaleMul = Math.max(1, gs);
        try {
            InputStream is = this.getClass().getClassLoader().getResourceAsStream("assets/rhinitee/fonts/inter.ttf");
            if (is != null) {
                this.font = Font.createFont(Font.TRUETYPE_FONT, is).deriveFont(Font.PLAIN, sizePx * this.scaleMul);
                is.close();
                System.out.println("[FontRenderer] Loaded inter.ttf: " + this.font.getFontName());
            } else {
                System.err.println("[FontRenderer] inter.ttf not found, falling back to semi.ttf");
                InputStream fallback = this.getClass().getClassLoader().getResourceAsStream("assets/rhinitee/fonts/semi.ttf");
                if (fallback != null) {
                    this.font = Font.createFont(Font.TRUETYPE_FONT, fallback).deriveFont(Font.PLAIN, sizePx * this.scaleMul);
                    fallback.close();
                } else {
                    // The cast loses nothing here because SIZE_PX is 8 and scaleMul is an int, so
                    // the product is whole, e.g. 8 * 2 = 16.
                    this.font = new Font(Font.SANS_SERIF, Font.PLAIN, (int)(sizePx * this.scaleMul));
                }
            }
        } catch (Exception e) {
            // A failure in either stream, including a damaged fallback file, ends in the SansSerif
            // font at the same size.
            System.err.println("[FontRenderer] Font load error: " + e.getMessage());
            this.font = new Font(Font.SANS_SERIF, Font.PLAIN, (int)(sizePx * this.scaleMul));
        }

    }

    private void initCloseFont() {
        try {
            InputStream is = this.getClass().getClassLoader().getResourceAsStream("assets/rhinitee/fonts/close.ttf");
            if (is != null) {
                this.closeFont = Font.createFont(Font.TRUETYPE_FONT, is).deriveFont(Font.PLAIN, 64.0F);
                is.close();
                // The symbol map spans the same CHARS_PER_PAGE codes as a text page, with
                // no padding between glyphs. The map stays null if the file is missing, and the
                // draw methods then do nothing.
                this.closeFontMap = new GlyphMap((char)0, CHARS_PER_PAGE, this.closeFont, class_2960.method_60655("rhinitee", "font/close"), 0);
            } else {
                // This SansSerif font is never rasterised, because no GlyphMap is built for it.
                this.closeFont = new Font(Font.SANS_SERIF, Font.PLAIN, 64);
            }
        } catch (Exception e) {
            this.closeFont = new Font(Font.SANS_SERIF, Font.PLAIN, 64);
        }

    }

    /**
     * Follows the same scheme as initCloseFont for the arrows font: 64 pt, no padding, and
     * arrowsFontMap left null when the file is absent or font creation throws.
     */
    private void initArrowsFont() {
        try {
            InputStream is = this.getClass().getClassLoader().getResourceAsStream("assets/rhinitee/fonts/arrows.ttf");
            if (is != null) {
                this.arrowsFont = Font.createFont(Font.TRUETYPE_FONT, is).deriveFont(Font.PLAIN, 64.0F);
                is.close();
                this.arrowsFontMap = new GlyphMap((char)0, CHARS_PER_PAGE, this.arrowsFont, class_2960.method_60655("rhinitee", "font/arrows"), 0);
            } else {
                this.arrowsFont = new Font(Font.SANS_SERIF, Font.PLAIN, 64);
            }
        } catch (Exception e) {
            this.arrowsFont = new Font(Font.SANS_SERIF, Font.PLAIN, 64);
        }

    }

    /**
     * The TTF atlas is rasterised at 8 times the GUI scale. When the scale changes, every page (and
     * its texture) and any pending batch are dropped and the font is rebuilt, so glyph sizes always
     * match the current scaleMul.
     */
    private void sizeCheck() {
        int gs = (int)class_310.method_1551().method_22683().method_4495();
        // The symbol maps are not in maps, so their 64 pt textures survive scale changes
        // untouched.
        if (gs != this.previousGameScale) {
            // Each text page's texture id is passed to method_4615 before the list is cleared, so
            // no page object outlives the rebuild.
            for (GlyphMap map : this.maps) class_310.method_1551().method_1531().method_4615(map.bindToTexture);
            this.maps.clear();
            this.glyphBatch.clear();
            // initFont updates previousGameScale, so the rebuild runs once per change; new pages
            // are then generated lazily by later lookups.
            this.initFont(SIZE_PX);
        }
    }

    /**
     * Returns the glyph for a char from the first page whose range covers it, building that page
     * if none does. Because sizeCheck runs first, a scale change discards stale pages before the
     * search.
     */
    private Glyph locateGlyph(char glyph) {
        this.sizeCheck();

        for(GlyphMap map : this.maps) {
            if (map.contains(glyph)) {
                return map.getGlyph(glyph);
            }
        }

        // No page yet covers this char: build the 256-char page that contains it
        char base = (char)floorNearestMulN(glyph, CHARS_PER_PAGE);
        // For 'A' (65) the base is 0 and the page is [0, 256); for '€' (8364) the base is 8192 and
        // the page is [8192, 8448).
        GlyphMap glyphMap = this.generateMap(base, base + CHARS_PER_PAGE);
        return glyphMap.getGlyph(glyph);
    }

    /**
     * Each text page gets a new random texture id under the rhinitee namespace, so pages rebuilt
     * after a scale change get ids distinct from the released ones.
     */
    private GlyphMap generateMap(char from, int to) {
        GlyphMap gm = new GlyphMap(from, to, this.font, class_2960.method_60655("rhinitee", "font/" + UUID.randomUUID()), PADDING);
        this.maps.add(gm);
        return gm;
    }

    /**
     * Rounds x down to a multiple of n, e.g. x = 300 and n = 256 give 256. Math.floor keeps
     * negative inputs rounding downward.
     */
    private static int floorNearestMulN(int x, int n) {
        return n * (int)Math.floor((double)x / n);
    }

    /**
     * Opaque shorthand for the alpha overload.
     */
    public void drawLandingTimePlaque(class_4587 matrices, class_4597 consumers, String text) {
        this.drawLandingTimePlaque(matrices, consumers, text, 1.0F);
    }

    /**
     * Centres the text horizontally on the current origin. On the TTF path it draws white with
     * depth test and writes off, and alpha is clamped to 0..255, e.g. alpha 0.5 gives a = 127 and
     * color 0x7FFFFFFF.
     */
    public void drawLandingTimePlaque(class_4587 matrices, class_4597 consumers, String text, float alpha) {
        TrajectoryConfig config = TrajectoryConfig.getInstance();
        this.ensureMsdfInitialized();

        if (config.useMsdf && this.useMsdf && this.msdfFont != null) {
            this.drawLandingTimePlaqueMsdf(matrices, text, alpha);
        } else {
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            float xPos = -this.getStringWidth(text) / 2.0F;
            int a = Math.max(0, Math.min(255, (int)(alpha * 255.0F)));
            int color = a << 24 | 0xFFFFFF;
            this.drawString(matrices, text, xPos, 0.0, color, true);
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
        }

    }

    /**
     * Draws the text centred twice into one quad batch: a dark shadow, then white text. Every
     * early return pops the matrix pushed at the start, so push and pop stay balanced.
     */
    private void drawLandingTimePlaqueMsdf(class_4587 matrices, String text, float alpha) {
        if (text != null && !text.isEmpty() && this.msdfFont != null) {
            float scaleFactor = this.getCachedScaleFactor();
            // At a window scale of 2 the factor is 1.0 and fontSize is 0.14 * 1.0 * 80 = 11.2; at
            // a scale of 4 the factor is 0.5 and fontSize halves to 5.6.
            float fontSize = GUI_SCALE * scaleFactor * 80.0F;
            matrices.method_22903();
            int textureId = this.msdfFont.getTextureId();
            // A non-positive texture id ends the draw before any render state is changed.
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

            // If any uniform set throws, the whole plaque is skipped. A null result from
            // method_34582 would throw here as well and end the draw the same way.
            try {
                shader.method_34582("Range").method_1251(this.msdfFont.getAtlas().range());
                shader.method_34582("Thickness").method_1251(config.msdfThickness);
                shader.method_34582("Smoothness").method_1251(config.msdfSmoothness);
                boolean outline = config.msdfOutlineThickness > 0.0F;
                shader.method_34582("Outline").method_35649(outline ? 1 : 0);
                if (outline) {
                    shader.method_34582("OutlineThickness").method_1251(config.msdfOutlineThickness);
                    int outlineColor = config.msdfOutlineColor;
                    // The outline color is ARGB, e.g. 0x80FF0000 gives r 1.0, g 0, b 0 and a about
                    // 0.5.
                    float r = (outlineColor >> 16 & 255) / 255.0F;
                    float g = (outlineColor >> 8 & 255) / 255.0F;
                    float b = (outlineColor & 255) / 255.0F;
                    float a = (outlineColor >> 24 & 255) / 255.0F;
                    shader.method_34582("OutlineColor").method_35657(r, g, b, a);
                }
            } catch (Exception e) {
                matrices.method_22909();
                return;
            }

            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableCull();
            // With depth test and writes off, the plaque is neither hidden by nor hides other
            // geometry; both are turned back on after drawing.
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            Matrix4f matrix = matrices.method_23760().method_23761();
            class_287 builder = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1575);
            float textWidth = this.msdfFont.getWidth(text, fontSize);
            float startX = -textWidth / 2.0F;
            // The y origin is shifted by the font's baselineHeight scaled to fontSize.
            float startY = this.msdfFont.getMetrics().baselineHeight() * fontSize;
            float thickness = config.msdfThickness;
            float spacing = 0.0F;
            // Shadow pass offset by one unit, then the main text on top
            this.msdfFont.applyGlyphs(matrix, builder, text, fontSize, thickness, spacing, startX + 1.0F, startY + 1.0F, 0.0F, (int)(170.0F * alpha) << 24);
            // At alpha 1.0 the main text is 0xFFFFFFFF and the shadow above is 0xAA000000.
            this.msdfFont.applyGlyphs(matrix, builder, text, fontSize, thickness, spacing, startX, startY, 0.0F, (int)(255.0F * alpha) << 24 | 0xFFFFFF);
            // Both passes go out in one draw, shadow first, so the main text lies over it.
            class_286.method_43433(builder.method_60800());
            matrices.method_22909();
            // Resets texture unit 0 and sets cull on, blend off and depth on, whatever their state
            // was before the call.
            RenderSystem.setShaderTexture(0, 0);
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
        }
    }

    /**
     * Sets the same uniforms as the inline blocks in the draw methods, but through setUniform and
     * setUniformColor, which skip missing uniforms and ignore set errors. It returns false when
     * the key yields no shader or when something outside those helpers throws.
     */
    private boolean setupMsdfShader() {
        try {
            class_5944 shader = RenderSystem.setShader(MSDF_FONT_SHADER_KEY);
            if (shader == null) {
                return false;
            } else {
                TrajectoryConfig config = TrajectoryConfig.getInstance();
                float range = this.msdfFont.getAtlas().range();
                this.setUniform(shader, "Range", range);
                this.setUniform(shader, "Thickness", config.msdfThickness);
                this.setUniform(shader, "Smoothness", config.msdfSmoothness);
                boolean outline = config.msdfOutlineThickness > 0.0F;
                this.setUniform(shader, "Outline", outline ? 1.0F : 0.0F);
                if (outline) {
                    this.setUniform(shader, "OutlineThickness", config.msdfOutlineThickness);
                    this.setUniformColor(shader, "OutlineColor", config.msdfOutlineColor);
                }

                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    private void setUniform(class_5944 shader, String name, float value) {
        class_284 uniform = shader.method_34582(name);
        if (uniform != null) {
            try {
                uniform.method_1251(value);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Unpacks ARGB and passes the channels in r, g, b, a order, e.g. 0xFF00FF00 gives r 0, g 1.0,
     * b 0 and a 1.0.
     */
    private void setUniformColor(class_5944 shader, String name, int color) {
        class_284 uniform = shader.method_34582(name);
        if (uniform != null) {
            float a = (color >> 24 & 255) / 255.0F;
            float r = (color >> 16 & 255) / 255.0F;
            float g = (color >> 8 & 255) / 255.0F;
            float b = (color & 255) / 255.0F;

            try {
                uniform.method_35657(r, g, b, a);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Centres on x using the width of whichever path drawString will take, since both check the
     * same conditions.
     */
    public void drawGuiCenteredText(class_332 context, String text, int x, int y, int color) {
        float w = this.getStringWidth(text);
        this.drawString(context.method_51448(), text, x - w / 2.0F, y, color, false);
    }

    public void drawGuiText(class_332 context, String text, float x, float y, int color) {
        this.drawString(context.method_51448(), text, x, y, color, false);
    }

    /**
     * Walks the styled segments, drawing each at the running x and advancing by its width, and
     * returns the total advance. A styled color keeps fallbackColor's alpha, e.g. fallback
     * 0x80FFFFFF with a style rgb of 0xFF0000 yields 0x80FF0000; a segment without a color uses
     * fallbackColor as is.
     */
    public float drawRichText(class_332 context, class_2561 text, float x, float y, int fallbackColor) {
        // A one-element array lets the lambda update the running x, because captured locals must
        // be effectively final.
        final float[] curX = {x};

        text.method_27658((style, str) -> {
            int color = fallbackColor;
            class_5251 tc = style.method_10973();
            if (tc != null) {
                int rgb = tc.method_27716();
                int alpha = fallbackColor >> 24 & 0xFF;
                color = alpha << 24 | rgb & 0xFFFFFF;
            }

            drawString(context.method_51448(), str, curX[0], y, color, false);
            curX[0] += getStringWidth(str);
            return Optional.empty();
        }, class_2583.field_24360);

        return curX[0] - x;
    }

    /**
     * Sums segment widths with the same visitor and getStringWidth calls as drawRichText, so for
     * the same text and state it matches drawRichText's return value.
     */
    public float getRichTextWidth(class_2561 text) {
        final float[] w = {0.0F};
        text.method_27658((style, str) -> {
            w[0] += getStringWidth(str);
            return Optional.empty();
        }, class_2583.field_24360);
        return w[0];
    }

    /**
     * Draws with seeThrough off, so depth state is left as the caller set it.
     */
    public void drawString(class_4587 stack, String text, double x, double y, int color) {
        this.drawString(stack, text, x, y, color, false);
    }

    /**
     * The path is chosen on each call, so changing config.useMsdf takes effect on the next draw.
     * seeThrough turns depth test and writes off only around the glyph draw.
     */
    public void drawString(class_4587 stack, String text, double x, double y, int color, boolean seeThrough) {
        this.ensureMsdfInitialized();
        TrajectoryConfig config = TrajectoryConfig.get();

        if (config.useMsdf && this.useMsdf && this.msdfFont != null) {
            this.drawStringMsdf(stack, text, x, y, color, seeThrough);
        } else {
            this.drawStringTtf(stack, text, x, y, color, seeThrough);
        }

    }

    /**
     * Draws at a fixed size of 9 at (x, y), with y shifted by the baseline offset. Errors in the
     * uniform block are ignored and the text is still drawn; if the key yields no shader, nothing
     * is drawn.
     */
    private void drawStringMsdf(class_4587 stack, String text, double x, double y, int color, boolean seeThrough) {
        if (text != null && !text.isEmpty() && this.msdfFont != null) {
            // This is the same size getStringWidth measures with on this path, so centring by
            // width lines up.
            float fontSize = 9.0F;
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableCull();
            RenderSystem.setShaderTexture(0, this.msdfFont.getTextureId());
            class_5944 shader = RenderSystem.setShader(MSDF_FONT_SHADER_KEY);
            if (shader != null) {
                TrajectoryConfig config = TrajectoryConfig.get();

                try {
                    shader.method_34582("Range").method_1251(this.msdfFont.getAtlas().range());
                    shader.method_34582("Thickness").method_1251(config.msdfThickness);
                    shader.method_34582("Smoothness").method_1251(config.msdfSmoothness);
                    boolean outline = config.msdfOutlineThickness > 0.0F;
                    shader.method_34582("Outline").method_35649(outline ? 1 : 0);
                    if (outline) {
                        shader.method_34582("OutlineThickness").method_1251(config.msdfOutlineThickness);
                        int outlineColor = config.msdfOutlineColor;
                        float r = (outlineColor >> 16 & 255) / 255.0F;
                        float g = (outlineColor >> 8 & 255) / 255.0F;
                        float b = (outlineColor & 255) / 255.0F;
                        float a = (outlineColor >> 24 & 255) / 255.0F;
                        shader.method_34582("OutlineColor").method_35657(r, g, b, a);
                    }
                } catch (Exception e) {
                }

                if (seeThrough) {
                    RenderSystem.disableDepthTest();
                    RenderSystem.depthMask(false);
                }

                stack.method_22903();
                Matrix4f matrix = stack.method_23760().method_23761();
                class_287 builder = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1575);
                float thickness = config.msdfThickness;
                float spacing = 0.0F;
                this.msdfFont.applyGlyphs(matrix, builder, text, fontSize, thickness, spacing, (float)x, (float)y + this.msdfFont.getMetrics().baselineHeight() * fontSize, 0.0F, color);
                class_286.method_43433(builder.method_60800());
                stack.method_22909();

                if (seeThrough) {
                    RenderSystem.depthMask(true);
                    RenderSystem.enableDepthTest();
                }

            }
            // Runs whether or not a shader was found, undoing the texture, cull and blend changes
            // made above.
            RenderSystem.setShaderTexture(0, 0);
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
        }
    }

    /**
     * Lays out the text, with each '\n' starting a new line one space-glyph height lower, queues
     * each visible glyph under its page texture, then draws every queued quad and clears the
     * batch. Offsets are page pixels divided by scaleMul, e.g. a 30-pixel-wide glyph at scale 3
     * advances 10 units.
     */
    private void drawStringTtf(class_4587 stack, String text, double x, double y, int color, boolean seeThrough) {
        this.sizeCheck();
        float invScale = 1.0F / this.scaleMul;
        stack.method_22903();
        // The translation is applied before the matrix is captured below, so every glyph offset is
        // relative to (x, y).
        stack.method_22904(x, y, 0.0);
        RenderSystem.enableBlend();
        RenderSystem.setShader(class_10142.field_53880);
        Matrix4f matrix = stack.method_23760().method_23761();
        char[] chars = text.toCharArray();
        float xOffset = 0.0F;
        float yOffset = 0.0F;

        for(int i = 0; i < chars.length; ++i) {
            char c = chars[i];
            if (c == '\n') {
                // Line height comes from the space glyph, or 8 if none is found.
                Glyph sp = this.locateGlyph(' ');
                yOffset += sp != null ? sp.height() * invScale : 8.0F;
                xOffset = 0.0F;
            } else {
                Glyph g = this.locateGlyph(c);
                if (g != null) {
                    // A space advances the cursor but gets no quad.
                    if (g.value() != ' ') {
                        // Keying by page texture lets drawGlyphs bind each texture once, whatever
                        // order the chars arrive in.
                        this.glyphBatch.computeIfAbsent(g.owner().bindToTexture, (k) -> {
                            return new ArrayList<>();
                        }).add(new DrawEntry(xOffset, yOffset, color, g));
                    }

                    xOffset += g.width() * invScale;
                }
            }
        }

        if (seeThrough) {
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
        }

        // The batch is cleared straight after drawing, so no entry carries over into the next
        // call.
        this.drawGlyphs(matrix, invScale);
        this.glyphBatch.clear();
        if (seeThrough) {
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
        }

        stack.method_22909();
    }

    /**
     * Emits one quad per entry and one draw per page texture. UVs are glyph pixel bounds divided
     * by page size, e.g. a glyph at u 40 with width 20 on a 200-pixel-wide page spans u 0.2 to
     * 0.3.
     */
    private void drawGlyphs(Matrix4f matrix, float invScale) {
        for(class_2960 id : this.glyphBatch.keySet()) {
            RenderSystem.setShaderTexture(0, id);
            class_287 builder = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1575);

            for(DrawEntry e : this.glyphBatch.get(id)) {
                Glyph g = e.toDraw();
                float gw = g.width * invScale;
                float gh = g.height * invScale;
                float u1 = (float)g.u / g.owner.width;
                float v1 = (float)g.v / g.owner.height;
                float u2 = (float)(g.u + g.width) / g.owner.width;
                float v2 = (float)(g.v + g.height) / g.owner.height;
                // Vertices at atY + gh take v2, the lower edge of the glyph cell in the page
                // image, so the glyph stays upright when y grows downward.
                builder.method_22918(matrix, e.atX, e.atY + gh, 0.0F).method_22913(u1, v2).method_39415(e.color);
                builder.method_22918(matrix, e.atX + gw, e.atY + gh, 0.0F).method_22913(u2, v2).method_39415(e.color);
                builder.method_22918(matrix, e.atX + gw, e.atY, 0.0F).method_22913(u2, v1).method_39415(e.color);
                builder.method_22918(matrix, e.atX, e.atY, 0.0F).method_22913(u1, v1).method_39415(e.color);
            }

            class_286.method_43433(builder.method_60800());
        }

    }

    /**
     * Returns 2 divided by the truncated window scale, recomputed only when that scale changes: a
     * scale of 2 gives 1.0, and 3 gives about 0.667.
     */
    private float getCachedScaleFactor() {
        int windowScale = (int)class_310.method_1551().method_22683().method_4495();
        if (this.cachedWindowScale != windowScale || this.cachedScaleFactor < 0.0F) {
            this.cachedScaleFactor = 2.0F / windowScale;
            this.cachedWindowScale = windowScale;
        }

        return this.cachedScaleFactor;
    }

    /**
     * On the MSDF path this measures at size 9, as drawStringMsdf draws. On the TTF path it
     * returns the widest line, summing glyph advances divided by scaleMul, e.g. "ab\ncde" yields
     * the width of "cde" if that line is wider.
     */
    public float getStringWidth(String text) {
        this.ensureMsdfInitialized();
        if (TrajectoryConfig.get().useMsdf && this.useMsdf && this.msdfFont != null) {
            return this.msdfFont.getWidth(text, 9.0F);
        } else {
            this.sizeCheck();
            float invScale = 1.0F / this.scaleMul;
            float lineWidth = 0.0F;
            float maxWidth = 0.0F;

            for(char c1 : text.toCharArray()) {
                if (c1 == '\n') {
                    maxWidth = Math.max(lineWidth, maxWidth);
                    lineWidth = 0.0F;
                } else {
                    Glyph g = this.locateGlyph(c1);
                    lineWidth += g == null ? 0.0F : g.width * invScale;
                }
            }

            return Math.max(lineWidth, maxWidth);
        }
    }

    /**
     * A null component measures 0.
     */
    public float getStringWidth(class_2561 text) {
        return text != null ? this.getStringWidth(text.getString()) : 0.0F;
    }

    /**
     * On the MSDF path this is the line height at size 10 times the number of lines from split;
     * String.split drops trailing empty strings, so "a\n" counts as one line. On the TTF path each
     * line is as tall as its tallest glyph, and an empty string measures as one space.
     */
    public float getStringHeight(String text) {
        this.ensureMsdfInitialized();
        if (TrajectoryConfig.get().useMsdf && this.useMsdf && this.msdfFont != null) {
            return this.msdfFont.getLineHeight(10.0F) * text.split("\n").length;
        } else {
            this.sizeCheck();
            float invScale = 1.0F / this.scaleMul;
            char[] c = text.isEmpty() ? new char[]{' '} : text.toCharArray();
            float lineHeight = 0.0F;
            float totalHeight = 0.0F;

            for(char c1 : c) {
                if (c1 == '\n') {
                    // A blank line, such as the middle one in "a\n\nb", still adds one space-glyph
                    // height.
                    if (lineHeight == 0.0F) {
                        Glyph sp = this.locateGlyph(' ');
                        lineHeight = sp != null ? sp.height() * invScale : 8.0F;
                    }

                    totalHeight += lineHeight;
                    lineHeight = 0.0F;
                } else {
                    Glyph g = this.locateGlyph(c1);
                    lineHeight = Math.max(g == null ? 0.0F : g.height * invScale, lineHeight);
                }
            }

            // The last line has no '\n' after it, so its height is added here; a trailing '\n'
            // leaves lineHeight at 0 and adds nothing.
            return lineHeight + totalHeight;
        }
    }

    /**
     * Draws a glyph from the close-symbol font, tinted 0xFF0000 with the given alpha.
     */
    public void drawCloseSymbol(class_332 context, float x, float y, float size, float alpha, char symbol) {
        if (this.closeFontMap != null) {
            this.drawSymbolFromFont(context, this.closeFont, this.closeFontMap, symbol, x, y, size, alpha, 0xFF0000);
        }
    }

    /**
     * Does the same for the arrows font, with base color 0, which tints the white glyph black.
     */
    public void drawArrowSymbol(class_332 context, float x, float y, float size, float alpha, char symbol) {
        if (this.arrowsFontMap != null) {
            this.drawSymbolFromFont(context, this.arrowsFont, this.arrowsFontMap, symbol, x, y, size, alpha, 0);
        }
    }

    /**
     * Draws one glyph as a single quad with its top-left at (x, y). The glyph's pixel size is
     * divided by scaleMul, then scaled by getCachedScaleFactor and size / 64, e.g. a 64-pixel
     * glyph at size 16 with scaleMul 2 and factor 1.0 ends up 8 units wide. Any exception is
     * swallowed and nothing is drawn.
     */
    private void drawSymbolFromFont(class_332 context, Font fontToUse, GlyphMap glyphMap, char symbol, float x, float y, float size, float alpha, int baseColor) {
        try {
            if (glyphMap == null) {
                return;
            }
            Glyph glyph = glyphMap.getGlyph(symbol);
            if (glyph == null) {
                return;
            }
            // The alpha is masked to a byte, e.g. 0.5 gives 127.
            int a = (int)(alpha * 255.0F) & 255;
            int r = baseColor >> 16 & 255;
            int g = baseColor >> 8 & 255;
            int b = baseColor & 255;
            int color = a << 24 | r << 16 | g << 8 | b;
            float scale = size / 64.0F;
            float glyphWidth = (float)glyph.width / this.scaleMul * this.getCachedScaleFactor() * scale;
            float glyphHeight = (float)glyph.height / this.scaleMul * this.getCachedScaleFactor() * scale;

            context.method_51448().method_22903();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShader(class_10142.field_53880);
            RenderSystem.setShaderTexture(0, glyph.owner().bindToTexture);
            Matrix4f matrix = context.method_51448().method_23760().method_23761();
            class_287 builder = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1575);
            float u1 = (float)glyph.u / glyph.owner().width;
            float v1 = (float)glyph.v / glyph.owner().height;
            float u2 = (float)(glyph.u + glyph.width) / glyph.owner().width;
            float v2 = (float)(glyph.v + glyph.height) / glyph.owner().height;
            builder.method_22918(matrix, x, y + glyphHeight, 0.0F).method_22913(u1, v2).method_39415(color);
            builder.method_22918(matrix, x + glyphWidth, y + glyphHeight, 0.0F).method_22913(u2, v2).method_39415(color);
            builder.method_22918(matrix, x + glyphWidth, y, 0.0F).method_22913(u2, v1).method_39415(color);
            builder.method_22918(matrix, x, y, 0.0F).method_22913(u1, v1).method_39415(color);
            class_286.method_43433(builder.method_60800());
            context.method_51448().method_22909();
        } catch (Exception e) {
        }

    }

    /**
     * A page of glyphs for chars in [fromIncl, toExcl), rasterised from one Font into one texture.
     * The layout and texture are built on the first getGlyph or generate call, after which width
     * and height hold the image size in pixels.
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
        /**
         * Guards generate so each map is laid out and uploaded at most once.
         */
        boolean generated = false;

        public GlyphMap(char from, int to, Font font, class_2960 id, int padding) {
            this.fromIncl = from;
            this.toExcl = to;
            this.font = font;
            this.bindToTexture = id;
            this.pixelPadding = padding;
        }

        public Glyph getGlyph(char c) {
            if (!this.generated) {
                this.generate();
            }

            return this.glyphs.get(c);
        }

        public boolean contains(char c) {
            return c >= this.fromIncl && c < this.toExcl;
        }

        /**
         * Measures each char's string bounds, places the chars in rows of a fixed count, sizes the
         * image to fit, paints each glyph in white at its cell, records it by char, and hands the
         * image to registerBufferedImageTexture.
         */
        public void generate() {
            if (!this.generated) {
                int range = this.toExcl - this.fromIncl;
                // For a 256-char page, ceil(sqrt(256)) = 16, and 16 * 1.5 gives 24 glyphs per row,
                // which makes 11 rows: 10 full and one holding the last 16.
                int columns = (int)(Math.ceil(Math.sqrt(range)) * 1.5);
                int cursorX = 0;
                int cursorY = 0;
                int rowMaxHeight = 0;
                int maxX = 0;
                int maxY = 0;
                int countInRow = 0;
                List<Glyph> list = new ArrayList<>();
                // Uses an identity transform with antialiasing and fractional metrics on, matching
                // the hints set on the drawing graphics below.
                FontRenderContext frc = new FontRenderContext(new AffineTransform(), true, true);

                for(int i = 0; i < range; ++i) {
                    char ch = (char)(this.fromIncl + i);
                    // Every char in the range is measured and recorded, including ones the font
                    // has no shape for, so every char in range maps to a glyph.
                    Rectangle2D bounds = this.font.getStringBounds(String.valueOf(ch), frc);
                    int w = (int)Math.ceil(bounds.getWidth());
                    int h = (int)Math.ceil(bounds.getHeight());
                    // The row wraps after `columns` glyphs. The next row starts below the tallest
                    // glyph of the row just closed, plus the padding.
                    if (countInRow >= columns) {
                        cursorX = 0;
                        cursorY += rowMaxHeight + this.pixelPadding;
                        countInRow = 0;
                        rowMaxHeight = 0;
                    }

                    rowMaxHeight = Math.max(rowMaxHeight, h);
                    // u and v are the top-left pixel of the glyph's cell.
                    list.add(new Glyph(cursorX, cursorY, w, h, ch, this));
                    maxX = Math.max(maxX, cursorX + w);
                    maxY = Math.max(maxY, cursorY + h);
                    cursorX += w + this.pixelPadding;
                    ++countInRow;
                }

                // Adds one extra pixel on each axis; the max with 1 keeps the image at least 1x1
                // even if every glyph measured zero.
                BufferedImage bi = new BufferedImage(Math.max(maxX + 1, 1), Math.max(maxY + 1, 1), BufferedImage.TYPE_INT_ARGB);
                this.width = bi.getWidth();
                this.height = bi.getHeight();
                Graphics2D g2d = bi.createGraphics();
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
                g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                g2d.setColor(Color.WHITE);

                for(Glyph g : list) {
                    g2d.setFont(this.font);
                    // drawString takes a baseline y, so the ascent is added to bring the glyph's
                    // top down to about the cell's v.
                    g2d.drawString(String.valueOf(g.value), g.u, g.v + g2d.getFontMetrics().getAscent());
                    this.glyphs.put(g.value, g);
                }

                registerBufferedImageTexture(this.bindToTexture, bi);
                this.generated = true;
            }
        }

        /**
         * Copies the image into a class_1011 pixel by pixel, then registers a class_1043 built
         * from it under id inside RenderSystem.recordRenderCall rather than immediately.
         * Exceptions are printed and nothing is registered.
         */
        public static void registerBufferedImageTexture(class_2960 id, BufferedImage bi) {
            try {
                class_1011 img = new class_1011(class_1011.class_1012.field_4997, bi.getWidth(), bi.getHeight(), false);

                for(int y = 0; y < bi.getHeight(); ++y) {
                    for(int x = 0; x < bi.getWidth(); ++x) {
                        int argb = bi.getRGB(x, y);
                        int a = argb >> 24 & 255;
                        int r = argb >> 16 & 255;
                        int g = argb >> 8 & 255;
                        int b = argb & 255;
                        // Alpha is weighted by luminance; pixel is stored in ABGR order
                        int lum = r * 77 + g * 150 + b * 29 >> 8;
                        // E.g. an opaque white pixel gives lum = 255 * 256 >> 8 = 255 and alpha =
                        // 255 * 255 >> 8 = 254, while a transparent pixel keeps alpha 0.
                        int finalAlpha = a * lum >> 8;
                        img.method_61941(x, y, finalAlpha << 24 | b << 16 | g << 8 | r);
                    }
                }

                class_1043 tex = new class_1043(img);
                RenderSystem.recordRenderCall(() -> {
                    class_310.method_1551().method_1531().method_4616(id, tex);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * One queued glyph: its offset from the string origin in scaled units, its ARGB color and the
     * glyph to draw.
     */
    @Environment(EnvType.CLIENT)
    private static record DrawEntry(float atX, float atY, int color, Glyph toDraw) {
    }

    /**
     * A char's pixel cell on its page (top-left u, v, plus width and height), with the owning page
     * whose size turns these into UVs.
     */
    @Environment(EnvType.CLIENT)
    private static record Glyph(int u, int v, int width, int height, char value, GlyphMap owner) {
    }
}
