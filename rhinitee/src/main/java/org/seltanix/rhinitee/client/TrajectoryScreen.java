/*
 * Draws a colour-settings panel that edits the marker, ball and splash RGB channels of a
 * TrajectoryConfig and shows a live preview of one of those elements. method_25426 adds nine
 * ColorSliderWidget instances whose setters write straight into the config fields. Each frame's
 * draw advances guiOpenAnim, which sets the panel's scale and alpha; the text and preview follow
 * it, and each slider scales itself around its own centre. Hovering, clicking or dragging a slider
 * sets activePreviewType, which renderPreview reads to choose its sketch. The back arrow or a
 * close key only sets shouldClose; the draw loop then fades the panel out, saves the config and
 * switches to the parent screen.
 */
package org.seltanix.rhinitee.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1144;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_6382;

@Environment(EnvType.CLIENT)
public class TrajectoryScreen extends class_437 {
    /**
     * Screen shown after the fade-out; a PreviewScreen parent is reused with its animation reset,
     * and any other parent is wrapped in a new PreviewScreen.
     */
    private final class_437 parent;
    /**
     * Shared config whose colour fields the sliders write directly, and which the draw reads each
     * frame for the panel colours, the blur and the preview.
     */
    private final TrajectoryConfig config;
    private static final int PANEL_COLOR = 0xFFFAFAFA;

    /**
     * Open progress from 0 to 1; panel scale is 0.8 + 0.2 times this and alpha equals it, so at 0
     * the panel is 80% size and invisible.
     */
    private float guiOpenAnim = 0.0F;
    /**
     * Once true, the animation target becomes 0 and the screen is left when progress falls to 0.01
     * or below.
     */
    private boolean shouldClose = false;
    private float frameDelta = 0.0F;
    /**
     * Selects which of the three preview sketches renderPreview draws; starts on the marker.
     */
    private String activePreviewType = "Marker";
    private static final class_2960 ARROW_RIGHT = class_2960.method_60655("rhinitee", "textures/right-arrow-for-gui.png");

    public class_437 getParent() {
        return parent;
    }

    public TrajectoryScreen(class_437 parent, TrajectoryConfig config) {
        super(class_2561.method_43473());
        this.parent = parent;
        this.config = config;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Widgets are laid out on the unscaled 450x320 panel centred on the screen, while the draw
        // scales that same size around the centre.
        int w = 450;
        int h = 320;
        int x = this.field_22789 / 2 - w / 2;
        int y = this.field_22790 / 2 - h / 2;
        
        int sliderAreaW = 280;
        
        int sliderX = x + 20;
        // A passed width of 240 becomes a 180-wide widget, since the constructor keeps 75% of it.
        int sliderW = sliderAreaW - 40;
        int sliderStep = 18;
        int sectionGap = 25;
        
        int startY = y + 80;

        // Each setter writes one channel into the config as soon as the slider moves; the edits
        // are only persisted when the screen closes.
        this.method_37063(new ColorSliderWidget(sliderX, startY, sliderW, "R", this.config.markerColorR, v -> this.config.markerColorR = v, "Marker"));
        this.method_37063(new ColorSliderWidget(sliderX, startY + sliderStep, sliderW, "G", this.config.markerColorG, v -> this.config.markerColorG = v, "Marker"));
        this.method_37063(new ColorSliderWidget(sliderX, startY + sliderStep * 2, sliderW, "B", this.config.markerColorB, v -> this.config.markerColorB = v, "Marker"));

        // Each group is three 18-pixel rows plus a 25-pixel gap, so relative to y the marker rows
        // sit at 80, 98 and 116, the ball rows start at 159 and the splash rows at 238.
        int ballY = startY + sliderStep * 3 + sectionGap;
        this.method_37063(new ColorSliderWidget(sliderX, ballY, sliderW, "R", this.config.ballColorR, v -> this.config.ballColorR = v, "Ball"));
        this.method_37063(new ColorSliderWidget(sliderX, ballY + sliderStep, sliderW, "G", this.config.ballColorG, v -> this.config.ballColorG = v, "Ball"));
        this.method_37063(new ColorSliderWidget(sliderX, ballY + sliderStep * 2, sliderW, "B", this.config.ballColorB, v -> this.config.ballColorB = v, "Ball"));

        int splashY = ballY + sliderStep * 3 + sectionGap;
        this.method_37063(new ColorSliderWidget(sliderX, splashY, sliderW, "R", this.config.splashColorR, v -> this.config.splashColorR = v, "Splash"));
        this.method_37063(new ColorSliderWidget(sliderX, splashY + sliderStep, sliderW, "G", this.config.splashColorG, v -> this.config.splashColorG = v, "Splash"));
        this.method_37063(new ColorSliderWidget(sliderX, splashY + sliderStep * 2, sliderW, "B", this.config.splashColorB, v -> this.config.splashColorB = v, "Splash"));
    }

    /**
     * Empty body, so this hook draws nothing behind the panel.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.frameDelta = delta;

        // Ease the open/close animation towards its target
        float guiAnimSpeed = delta * 2.0F;
        float targetAnim = this.shouldClose ? 0.0F : 1.0F;
        float diff = targetAnim - this.guiOpenAnim;
        // Within 0.001 of the target the value is set exactly, which ends the easing.
        if (Math.abs(diff) > 0.001F) {
            // Example: delta 0.1 gives t 0.2 and easeOut 1 - 0.8^3 = 0.488, so from 0 the value
            // jumps to 0.488; a delta of 0.5 or more snaps straight to the target.
            float t = Math.min(1.0F, guiAnimSpeed);
            float easeOut = 1.0F - (float)Math.pow(1.0F - t, 3.0);
            this.guiOpenAnim += diff * easeOut;
        } else {
            this.guiOpenAnim = targetAnim;
        }

        if (this.shouldClose && this.guiOpenAnim <= 0.01F) {
            // The switch only runs while this screen is still the current one, so a screen
            // replaced some other way does not pull the parent back.
            if (this.field_22787 != null && this.field_22787.field_1755 == this) {
                // The parent's animation is reset to 0 so it fades back in. A parent of any other
                // type is replaced by a fresh PreviewScreen wrapping it.
                // The edited colours are saved before the screen is swapped, as method_25419 would.
                TrajectoryConfig.save();
                if (this.parent instanceof PreviewScreen) {
                    ((PreviewScreen) this.parent).guiOpenAnim = 0.0F;

                    this.field_22787.method_1507(this.parent);
                } else {

                    this.field_22787.method_1507(new PreviewScreen(this.parent));
                }
                // Returns without drawing the faded frame, because this screen is no longer shown.
                return;
            }
        }

        int w = 450;
        int h = 320;

        // At full open the panel is 450x320; at progress 0 the scale is 0.8, giving 360x256, still
        // centred.
        float scale = 0.8F + 0.2F * guiOpenAnim;
        float alpha = guiOpenAnim;

        int scaledW = (int)(w * scale);
        int scaledH = (int)(h * scale);
        int scaledX = this.field_22789 / 2 - scaledW / 2;
        int scaledY = this.field_22790 / 2 - scaledH / 2;

        BlurUtil.setup();

        float blurIntensity = this.config.guiBlurIntensity;
        float transparency = this.config.guiTransparency;

        int guiTop, guiTopRight, guiBottom, guiBottomRight;
        if (this.config.guiColorMode == TrajectoryConfig.GuiColorMode.GRADIENT) {
            // Config transparency from 0 to 1 becomes the corner alpha byte, e.g. 0.5 gives 127;
            // each gradient corner keeps its RGB and loses its own alpha.
            int alphaInt = (int)(transparency * 255.0f);
            guiTop = (this.config.getGuiGradientTopLeft() & 0xFFFFFF) | (alphaInt << 24);
            guiTopRight = (this.config.getGuiGradientTopRight() & 0xFFFFFF) | (alphaInt << 24);
            guiBottom = (this.config.getGuiGradientBottomLeft() & 0xFFFFFF) | (alphaInt << 24);
            guiBottomRight = (this.config.getGuiGradientBottomRight() & 0xFFFFFF) | (alphaInt << 24);
        } else {

            // Solid mode gives all four corners one colour, so both modes share the same blur and
            // gradient draw path.
            int bgColor = this.config.getGuiBgColor();
            int alphaInt = (int)(transparency * 255.0f);
            int bgArgb = (bgColor & 0xFFFFFF) | (alphaInt << 24);
            guiTop = guiTopRight = guiBottom = guiBottomRight = bgArgb;
        }

        // Scale each corner's alpha by the open animation
        int finalAlphaTop = (int)(((guiTop >>> 24) / 255.0f) * alpha * 255.0f);
        int finalAlphaTopRight = (int)(((guiTopRight >>> 24) / 255.0f) * alpha * 255.0f);
        int finalAlphaBottom = (int)(((guiBottom >>> 24) / 255.0f) * alpha * 255.0f);
        int finalAlphaBottomRight = (int)(((guiBottomRight >>> 24) / 255.0f) * alpha * 255.0f);

        guiTop = (guiTop & 0xFFFFFF) | (finalAlphaTop << 24);
        guiTopRight = (guiTopRight & 0xFFFFFF) | (finalAlphaTopRight << 24);
        guiBottom = (guiBottom & 0xFFFFFF) | (finalAlphaBottom << 24);
        guiBottomRight = (guiBottomRight & 0xFFFFFF) | (finalAlphaBottomRight << 24);

        try {
            BlurUtil.renderBlur(context, scaledX, scaledY, scaledW, scaledH, blurIntensity,
                               guiTop, guiTopRight, guiBottom, guiBottomRight, alpha);
        } catch (Exception e) {

            // If the blur path throws, the panel is still drawn as a rounded gradient with radius
            // 20 from the same corner colours.
            Render2DUtil.drawRoundedRectGradient(context, scaledX, scaledY, scaledW, scaledH, 20.0f,
                                               guiTop, guiTopRight, guiBottom, guiBottomRight);
        }

        if (RhiniteClient.fontRenderer != null) {
            // Text alpha follows the open progress and is ORed onto white RGB, so the title fades
            // with the panel.
            int textAlpha = (int)(255 * alpha) << 24;
            RhiniteClient.fontRenderer.drawGuiCenteredText(context, "Color Settings", this.field_22789 / 2, scaledY + 20, 0x00FFFFFF | textAlpha);
        }

        // Arrow position and size must match the hit test in method_25402, which recomputes them
        // from the same scale.
        int arrowX = scaledX + 10;
        int arrowY = scaledY + 10;
        int arrowSize = 16;

        if (RhiniteClient.fontRenderer != null) {
            context.method_51448().method_22903();
            // Lifted to z 200 so the arrow is drawn above the panel.
            context.method_51448().method_46416(0.0F, 0.0F, 200.0F);
            char arrowSymbol = 'A';
            RhiniteClient.fontRenderer.drawArrowSymbol(context, arrowX, arrowY, arrowSize, alpha, arrowSymbol);
            context.method_51448().method_22909();
        } else {
            context.method_51448().method_22903();
            context.method_51448().method_46416(0.0F, 0.0F, 200.0F);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, alpha);
            context.method_25290(class_1921::method_62277, ARROW_RIGHT, arrowX, arrowY, 0F, 0F, arrowSize, arrowSize, arrowSize, arrowSize);

            // The texture fallback fades through the shader colour, so the colour is reset to
            // opaque white here; otherwise later draws would keep the arrow's alpha.
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            context.method_51448().method_22909();
        }

        int sliderAreaW = 280;
        int previewSize = 140;
        // The preview box sits right of the slider column: at scale 1 it starts 305 pixels from
        // the panel's left edge and 100 below its top, and it is 140 pixels square.
        int previewX = scaledX + (int)(sliderAreaW * scale) + (int)(25 * scale);
        int previewY = scaledY + (int)(100 * scale);
        int scaledPreviewSize = (int)(previewSize * scale);

        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0F, 0.0F, 50.0F);

        Render2DUtil.drawRoundedRect(context, previewX, previewY, scaledPreviewSize, scaledPreviewSize, 20, 0xFF1A1A1A);

        if (RhiniteClient.fontRenderer != null) {
             int textAlpha = (int)(255 * alpha) << 24;
             RhiniteClient.fontRenderer.drawGuiCenteredText(context, "Preview", previewX + scaledPreviewSize/2, previewY - 12, 0x00FFFFFF | textAlpha);
        }

        // renderPreview receives the box centre and draws its own backdrop and sketch around that
        // point.
        this.renderPreview(context, previewX + scaledPreviewSize/2, previewY + scaledPreviewSize/2, config);
        context.method_51448().method_22909();

        if (RhiniteClient.fontRenderer != null) {
            int textAlpha = (int)(255 * alpha) << 24;
            // Section titles use the method_25426 layout scaled by the open progress, 15 pixels
            // above each group's first row; Trajectory Color heads the group whose sliders write
            // the ball fields.
            int startY = scaledY + (int)(80 * scale);
            int sectionGap = (int)(25 * scale);
            int sliderStep = (int)(18 * scale);

            RhiniteClient.fontRenderer.drawGuiText(context, "Marker Color", scaledX + (int)(20 * scale), startY - 15, 0x00FFFFFF | textAlpha);
            RhiniteClient.fontRenderer.drawGuiText(context, "Trajectory Color", scaledX + (int)(20 * scale), startY + sliderStep * 3 + sectionGap - 15, 0x00FFFFFF | textAlpha);
            RhiniteClient.fontRenderer.drawGuiText(context, "Splash Color", scaledX + (int)(20 * scale), startY + sliderStep * 6 + sectionGap * 2 - 15, 0x00FFFFFF | textAlpha);
        }

        // The superclass draw comes last, so whatever it draws lands over the panel, title and
        // preview drawn above.
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 can hit the arrow; other buttons and clicks elsewhere fall through to the
        // superclass.
        if (button == 0) {
            float scale = 0.8F + 0.2F * guiOpenAnim;
            int w = 450;
            int h = 320;

            int scaledW = (int)(w * scale);
            int scaledH = (int)(h * scale);
            int scaledX = this.field_22789 / 2 - scaledW / 2;
            int scaledY = this.field_22790 / 2 - scaledH / 2;

            int arrowX = scaledX + 10;
            int arrowY = scaledY + 10;
            int arrowSize = 16;

            // The bounds are inclusive, so the hit area is 17x17 pixels; a hit only starts the
            // fade-out, and the switch happens later in the draw.
            if (mouseX >= arrowX && mouseX <= arrowX + arrowSize &&
                mouseY >= arrowY && mouseY <= arrowY + arrowSize) {
                this.shouldClose = true;
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // The configured GUI key is read from TrajectoryConfig.get() rather than the config field.
        TrajectoryConfig config = TrajectoryConfig.get();
        // Key code 256 or the configured GUI key starts the fade-out and consumes the key; other
        // keys go to the superclass.
        if (keyCode == 256 || keyCode == config.guiKeyCode) {
            this.shouldClose = true;
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Moves current toward target by the fraction speed, capped at 1, and snaps when within 0.005;
     * e.g. 0 toward 1 at speed 0.25 gives 0.25.
     */
    private float smoothStep(float current, float target, float speed) {
        float diff = target - current;
        if (Math.abs(diff) < 0.005F) {
            return target;
        }
        return current + diff * Math.min(speed, 1.0F);
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    @Override
    public void method_25419() {
        // Saves the slider edits before the superclass close runs; the animated path in the draw
        // calls save itself because it switches screens without going through this method.
        TrajectoryConfig.save();
        super.method_25419();
    }

    @Environment(EnvType.CLIENT)
    private class ColorSliderWidget extends class_339 {
        private final String label;
        private final String type;
        /**
         * Channel value used for drawing the fill; each change is also pushed out through setter.
         */
        private int value;
        private final Consumer<Integer> setter;

        public ColorSliderWidget(int x, int y, int w, String label, int initial, Consumer<Integer> setter, String type) {
            // Stored width is 75% of the given width and height is 8; the R, G or B label is never
            // drawn and only picks the bar colour.
            super(x, y, (int)(w * 0.75f), 8, class_2561.method_43473());
            this.label = label;
            this.value = initial;
            this.setter = setter;
            this.type = type;
        }

        // Hit test against the widget bounds scaled around their centre by the open animation
        public boolean method_25405(double mouseX, double mouseY) {
            // Example: a 180x8 widget at progress 0 is tested as 144x6.4, starting 18 pixels right
            // of its stored left edge.
            float guiScale = 0.8F + 0.2F * TrajectoryScreen.this.guiOpenAnim;
            int originalX = this.method_46426();
            int originalY = this.method_46427();
            int originalW = this.field_22758;
            int originalH = this.field_22759;
            int centerX = originalX + originalW / 2;
            int centerY = originalY + originalH / 2;
            
            float scaledW = originalW * guiScale;
            float scaledH = originalH * guiScale;
            float scaledX = centerX - scaledW / 2.0f;
            float scaledY = centerY - scaledH / 2.0f;
            
            return mouseX >= scaledX && mouseX <= scaledX + scaledW &&
                   mouseY >= scaledY && mouseY <= scaledY + scaledH;
        }

        @Override
        protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
            float alpha = TrajectoryScreen.this.guiOpenAnim;
            // Almost fully closed, the slider draws nothing.
            if (alpha <= 0.01F) return;
            
            // Hovering a slider is enough to switch the preview to its element.
            if (this.method_25405(mouseX, mouseY)) {
                TrajectoryScreen.this.activePreviewType = this.type;
            }

            float guiScale = 0.8F + 0.2F * TrajectoryScreen.this.guiOpenAnim;
            int originalX = this.method_46426();
            int originalY = this.method_46427();
            int originalW = this.field_22758;
            int originalH = this.field_22759;
            int centerX = originalX + originalW / 2;
            int centerY = originalY + originalH / 2;
            
            float scaledW = originalW * guiScale;
            float scaledH = originalH * guiScale;
            float scaledX = centerX - scaledW / 2.0f;
            float scaledY = centerY - scaledH / 2.0f;

            // "R" gives red, "G" gives green and any other label blue; the fill and thumb share
            // this colour with the open alpha.
            int baseBarColor = this.label.equals("R") ? 0xFF3333 : (this.label.equals("G") ? 0x33FF33 : 0x3333FF);
            int alphaInt = (int)(alpha * 255);
            int barColor = (alphaInt << 24) | baseBarColor;
            int trackColor = (alphaInt << 24) | 0x333333;

            float trackHeight = 8.0f * guiScale;
            // The track is 8 pixels times the scale, centred vertically in the widget's scaled
            // bounds.
            float trackY = scaledY + (scaledH - trackHeight) / 2.0f;
            float thumbSize = 10.0f * guiScale;
            
            Render2DUtil.drawRoundedRect(context, scaledX, trackY, scaledW, trackHeight, trackHeight / 2.0f, trackColor);
            
            // Value 128 gives a progress of about 0.502, so at full scale a 180-wide track fills
            // about 90 pixels.
            float progress = this.value / 255.0f;
            float fillWidth = progress * scaledW;
            // The fill is bounded by 0 and the track width before the thumb is placed from it.
            fillWidth = class_3532.method_15363(fillWidth, 0.0f, scaledW);
            if (fillWidth > 0.0f) {
                Render2DUtil.drawRoundedRect(context, scaledX, trackY, fillWidth, trackHeight, trackHeight / 2.0f, barColor);
            }

            // The thumb is centred on the end of the fill, so at 0 or 255 half of it hangs past
            // the track end.
            float thumbCenterX = scaledX + fillWidth;
            float thumbX = thumbCenterX - thumbSize / 2.0f;
            float thumbY = scaledY + (scaledH - thumbSize) / 2.0f;
            
            Render2DUtil.drawRoundedRect(context, thumbX, thumbY, thumbSize, thumbSize, thumbSize / 2.0f, barColor);
        }
        
        @Override
        public void method_25348(double mouseX, double mouseY) {
            // A click first points the preview at this slider's element, then moves the value to
            // the mouse.
            TrajectoryScreen.this.activePreviewType = this.type;
            this.updateValue(mouseX);
        }
        
        @Override
        protected void method_25349(double mouseX, double mouseY, double deltaX, double deltaY) {
            // Dragging follows the same path as a click, so the value tracks the mouse while it
            // moves.
            TrajectoryScreen.this.activePreviewType = this.type;
            this.updateValue(mouseX);
        }
        
        @Override
        public void method_25354(class_1144 soundManager) {
        }
        
        // Maps the mouse x position across the scaled track to a 0-255 channel value
        private void updateValue(double mx) {
            float guiScale = 0.8F + 0.2F * TrajectoryScreen.this.guiOpenAnim;
            int originalX = this.method_46426();
            int originalW = this.field_22758;
            int centerX = originalX + originalW / 2;
            
            float scaledW = originalW * guiScale;
            float scaledX = centerX - scaledW / 2.0f;
            
            // Example: at full scale on a 180-wide track, a mouse 90 pixels right of the left edge
            // gives 0.5 and then 127 after truncation; positions past either end become 0 or 255.
            double percent = (mx - scaledX) / scaledW;
            this.value = (int)class_3532.method_15350(percent * 255.0, 0.0, 255.0);
            this.setter.accept(this.value);
        }
        
        @Override
        protected void method_47399(class_6382 builder) {
        }
    }

    /**
     * Draws a dark rounded backdrop centred on (cx, cy), then a sketch of the element named by
     * activePreviewType; an unrecognised type leaves only the backdrop.
     */
    private void renderPreview(class_332 context, int cx, int cy, TrajectoryConfig config) {
        int previewSize = 140;
        float scale = 0.8F + 0.2F * guiOpenAnim;
        int scaledPreviewSize = (int)(previewSize * scale);

        int previewBgColor = 0xFF1A1A1A;
        Render2DUtil.drawRoundedRect(context, cx - scaledPreviewSize/2, cy - scaledPreviewSize/2, scaledPreviewSize, scaledPreviewSize, 5.0f, previewBgColor);

        // Config colours are made opaque by setting their top byte.
        int mColor = config.getMarkerColor() | 0xFF000000;
        int bColor = config.getBallColor() | 0xFF000000;
        int sColor = config.getSplashColor() | 0xFF000000;

        if ("Marker".equals(this.activePreviewType)) {
            int markerX = cx;
            int markerY = cy;

            // RIPPLE and CYBER both draw a 16-pixel dot, CROSS draws two crossing 24x4 bars, and
            // any other mode draws nothing.
            if (config.markerMode == TrajectoryConfig.MarkerMode.RIPPLE) {
                Render2DUtil.drawRoundedRect(context, markerX - 8, markerY - 8, 16, 16, 8.0f, mColor);
            } else if (config.markerMode == TrajectoryConfig.MarkerMode.CROSS) {

                int thickness = 2;
                context.method_25294(markerX - 12, markerY - thickness, markerX + 12, markerY + thickness, mColor);

                context.method_25294(markerX - thickness, markerY - 12, markerX + thickness, markerY + 12, mColor);
            } else if (config.markerMode == TrajectoryConfig.MarkerMode.CYBER) {
                Render2DUtil.drawRoundedRect(context, markerX - 8, markerY - 8, 16, 16, 8.0f, mColor);
            }
        } else if ("Ball".equals(this.activePreviewType)) {

             int trajColor = bColor;

             int startX = cx - 40;
             int startY = cy - 30;
             int endX = cx + 40;
             int endY = cy + 5;

             int glowAlpha = 60;
             int glowColor = (glowAlpha << 24) | (trajColor & 0x00FFFFFF);
             this.drawLine(context, startX, startY, endX, endY, 4, glowColor);

             int lineAlpha = 255;
             int lineColor = (lineAlpha << 24) | (trajColor & 0x00FFFFFF);
             this.drawLine(context, startX, startY, endX, endY, 2, lineColor);

             Render2DUtil.drawRoundedRect(context, startX - 6, startY - 6, 12, 12, 6.0f, bColor);
        } else if ("Splash".equals(this.activePreviewType)) {
             int splashX = cx;
             int splashY = cy;
             int radius = 30;
             int thickness = 4;

             // The splash sketch is a 30-radius disc in the splash colour covered by a
             // fixed-colour 26-radius disc, so a 4-pixel ring of splash colour shows around the
             // edge.
             Render2DUtil.drawRoundedRect(context, splashX - radius, splashY - radius, radius * 2, radius * 2, radius, sColor | 0xFF000000);

             int innerRadius = radius - thickness;
             int innerColor = 0xFF7CB342;
             Render2DUtil.drawRoundedRect(context, splashX - innerRadius, splashY - innerRadius, innerRadius * 2, innerRadius * 2, innerRadius, innerColor);

             Render2DUtil.drawRoundedRect(context, splashX - innerRadius, splashY - innerRadius, innerRadius * 2, innerRadius * 2, innerRadius, sColor | 0x40000000);
        }
    }

    // Approximates a thick line by filling the bounding box of short segments along it
    private void drawLine(class_332 context, int x1, int y1, int x2, int y2, int thickness, int color) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double length = Math.sqrt(dx * dx + dy * dy);
        if (length < 0.001) return;

        double angle = Math.atan2(dy, dx);
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);

        // Half-thickness offset perpendicular to the line; for the ball sketch (80 across, 35
        // down, thickness 4) it is about (-0.8, 1.83).
        double perpX = -sin * thickness / 2.0;
        double perpY = cos * thickness / 2.0;

        // One segment per 2 pixels of length, with at least one; the ball line of about 87.3
        // pixels gets 43 segments.
        int segments = Math.max(1, (int)(length / 2.0));
        for (int i = 0; i < segments; i++) {
            float t1 = (float)i / segments;
            float t2 = (float)(i + 1) / segments;
            int sx1 = (int)(x1 + dx * t1);
            int sy1 = (int)(y1 + dy * t1);
            int sx2 = (int)(x1 + dx * t2);
            int sy2 = (int)(y1 + dy * t2);

            int px1 = (int)(sx1 + perpX);
            int py1 = (int)(sy1 + perpY);
            int px2 = (int)(sx1 - perpX);
            int py2 = (int)(sy1 - perpY);
            int px3 = (int)(sx2 - perpX);
            int py3 = (int)(sy2 - perpY);
            int px4 = (int)(sx2 + perpX);
            int py4 = (int)(sy2 + perpY);

            int minX = Math.min(Math.min(px1, px2), Math.min(px3, px4));
            int maxX = Math.max(Math.max(px1, px2), Math.max(px3, px4));
            int minY = Math.min(Math.min(py1, py2), Math.min(py3, py4));
            int maxY = Math.max(Math.max(py1, py2), Math.max(py3, py4));

            // Each segment fills the axis-aligned box around its four offset corners, so a
            // diagonal line comes out stepped and slightly thicker than asked.
            context.method_25294(minX, minY, maxX, maxY, color);
        }
    }
}
