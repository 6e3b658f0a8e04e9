/*
 * Provides an editor for the GUI colours stored in a TrajectoryConfig: the button and text
 * colours, the fill colour, and four gradient corner colours, along with the colour mode and the
 * two-sided or four-sided gradient layout. The constructor copies config values into working
 * fields. method_25426 builds sliders whose getter and setter lambdas read and write those fields.
 * Rendering eases three 0..1 factors toward their targets and uses them to fade whole slider
 * groups in and out, and the mouse handlers undo the render scale so hits line up with the layout.
 * A close request only sets a flag; the write-back to config, TrajectoryConfig.save and the switch
 * to the parent screen happen later, inside render, once the open factor has faded below 0.05.
 */
package org.seltanix.rhinitee.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_6382;

import org.joml.Vector4f;

@Environment(EnvType.CLIENT)
public class GuiColorScreen extends class_437 {
    /**
     * Texture for the corner arrow, drawn at 16x16 only when RhiniteClient.fontRenderer is null.
     */
    private static final class_2960 ARROW_RIGHT = class_2960.method_60655("rhinitee", "textures/right-arrow-for-gui.png");
    /**
     * Screen passed to method_1507 after the settings are saved.
     */
    private final class_437 parent;
    /**
     * Read in the constructor and written in saveAndClose; guiKeyCode is also read on every key
     * press.
     */
    private final TrajectoryConfig config;

    /**
     * Open factor in 0..1, starting at 0 so the screen fades and grows in. It drives the panel
     * scale, the global alpha and the close threshold.
     */
    private float guiOpenAnim = 0.0f;
    /**
     * Once set, no code clears it. Render then eases guiOpenAnim toward 0 and saves when it drops
     * below 0.05.
     */
    private boolean shouldClose = false;

    /**
     * 0 means the DEFAULT layout and 1 means GRADIENT. It trails targetMode by one easing step per
     * frame.
     */
    private float modeAnim = 0.0f;
    /**
     * 1 means the two-sided gradient layout and 0 means four-sided. It trails
     * targetGradient2Sides.
     */
    private float sidesAnim = 0.0f;

    /**
     * Pending mode chosen with the Switch Mode button. The config only receives it in
     * saveAndClose.
     */
    private TrajectoryConfig.GuiColorMode targetMode;
    private boolean targetGradient2Sides;

    /**
     * Working copies of config colour channels in 0..255. Sliders write here, so cancelling is
     * impossible once edits are made, but the config is untouched until saveAndClose.
     */
    private int tempButtonColorR, tempButtonColorG, tempButtonColorB;
    private int tempOutlineColorR, tempOutlineColorG, tempOutlineColorB;
    private int tempTextColorR, tempTextColorG, tempTextColorB;
    private int tempFillColorR, tempFillColorG, tempFillColorB;

    /**
     * Mutable channel holder, so slider lambdas can change one channel of a corner in place inside
     * gradientColors.
     */
    @Environment(EnvType.CLIENT)
    private static class GradientColor {
        int r, g, b;
        public GradientColor(int r, int g, int b) {
            this.r = r; this.g = g; this.b = b;
        }
    }

    /**
     * Fixed corner order set by the constructor: 0 bottom-left, 1 top-left, 2 bottom-right, 3
     * top-right. Every slider lambda and saveAndClose address corners by these indexes, so
     * reordering the adds breaks the mapping.
     */
    private final List<GradientColor> gradientColors = new ArrayList<>();

    /**
     * Rebuilt by method_25426. Render and click handling walk these lists in insertion order, so
     * an earlier widget wins an overlapping click.
     */
    private final List<ColorSliderWidget> allSliders = new ArrayList<>();
    private final List<CustomButtonWidget> allButtons = new ArrayList<>();
    /**
     * Slider that accepted the last mouse-down. It receives drag X positions until the button is
     * released.
     */
    private ColorSliderWidget draggingSlider = null;

    public GuiColorScreen(class_437 parent, TrajectoryConfig config) {
        super(class_2561.method_30163("Gui Color Settings"));
        this.parent = parent;
        this.config = config;

        tempButtonColorR = config.guiButtonColorR;
        tempButtonColorG = config.guiButtonColorG;
        tempButtonColorB = config.guiButtonColorB;
        tempOutlineColorR = config.guiOutlineColorR;
        tempOutlineColorG = config.guiOutlineColorG;
        tempOutlineColorB = config.guiOutlineColorB;
        tempTextColorR = config.guiTextColorR;
        tempTextColorG = config.guiTextColorG;
        tempTextColorB = config.guiTextColorB;
        tempFillColorR = config.guiBgColorR;
        tempFillColorG = config.guiBgColorG;
        tempFillColorB = config.guiBgColorB;

        gradientColors.add(new GradientColor(config.guiGradientBottomLeftR, config.guiGradientBottomLeftG, config.guiGradientBottomLeftB));
        gradientColors.add(new GradientColor(config.guiGradientTopLeftR, config.guiGradientTopLeftG, config.guiGradientTopLeftB));
        gradientColors.add(new GradientColor(config.guiGradientBottomRightR, config.guiGradientBottomRightG, config.guiGradientBottomRightB));
        gradientColors.add(new GradientColor(config.guiGradientTopRightR, config.guiGradientTopRightG, config.guiGradientTopRightB));

        targetMode = config.guiColorMode;
        targetGradient2Sides = config.guiGradient2Sides;

        // Starting the mode and sides factors at their targets keeps the panel from animating a
        // layout change on open; only guiOpenAnim animates in.
        modeAnim = (targetMode == TrajectoryConfig.GuiColorMode.GRADIENT) ? 1.0f : 0.0f;
        sidesAnim = targetGradient2Sides ? 1.0f : 0.0f;
    }

    @Override
    public boolean method_25421() { return false; }

    @Override
    protected void method_25426() {
        // Clearing first keeps a repeated call from stacking duplicate widgets on top of the old
        // ones.
        this.allSliders.clear();
        this.allButtons.clear();

        int centerX = this.field_22789 / 2;
        int mainH = 450;
        // Example: with field_22790 = 480, mainY = 240 - 225 = 15, btnPanelY = 65 and the first
        // slider row sits at y 127.
        int mainY = (this.field_22790 / 2) - (mainH / 2);

        int btnPanelY = mainY + 50;
        int colSpacing = 110;
        int sliderW = 90;
        int sliderStartY = btnPanelY + 62;

        // The left column edits the button colour and the centre column edits the text colour.
        // Rows are 20 apart, and colorIndex 0, 1 and 2 picks the red, green or blue track colour.
        int col1X = centerX - colSpacing;
        addSlider(col1X - sliderW/2, sliderStartY, sliderW, 0, () -> tempButtonColorR, v -> tempButtonColorR = v).setGroup(SliderGroup.BUTTON_STYLE);
        addSlider(col1X - sliderW/2, sliderStartY + 20, sliderW, 1, () -> tempButtonColorG, v -> tempButtonColorG = v).setGroup(SliderGroup.BUTTON_STYLE);
        addSlider(col1X - sliderW/2, sliderStartY + 40, sliderW, 2, () -> tempButtonColorB, v -> tempButtonColorB = v).setGroup(SliderGroup.BUTTON_STYLE);

        int col2X = centerX;
        addSlider(col2X - sliderW/2, sliderStartY, sliderW, 0, () -> tempTextColorR, v -> tempTextColorR = v).setGroup(SliderGroup.BUTTON_STYLE);
        addSlider(col2X - sliderW/2, sliderStartY + 20, sliderW, 1, () -> tempTextColorG, v -> tempTextColorG = v).setGroup(SliderGroup.BUTTON_STYLE);
        addSlider(col2X - sliderW/2, sliderStartY + 40, sliderW, 2, () -> tempTextColorB, v -> tempTextColorB = v).setGroup(SliderGroup.BUTTON_STYLE);

        int btnPanelH = 150;
        // Must stay equal to botPanelY in render (btnPanelY + 150 + 20), or the sliders drift off
        // the drawn bottom panel.
        int bottomPanelY = btnPanelY + btnPanelH + 20;
        int mainW = 600;
        // Example: with field_22789 = 854, mainX = 127, btnPanelX = 207 and btnPanelW = 440, so
        // the sides button starts at x 547.
        int mainX = (this.field_22789 / 2) - (mainW / 2);
        int btnPanelX = mainX + 80;
        int btnPanelW = mainW - 160;

        CustomButtonWidget switchModeBtn = new CustomButtonWidget(btnPanelX + 10, bottomPanelY + 10, 90, 20, "Switch Mode", () -> {
            // Flips between the two modes; any mode other than DEFAULT switches to DEFAULT.
            targetMode = (targetMode == TrajectoryConfig.GuiColorMode.DEFAULT) ? TrajectoryConfig.GuiColorMode.GRADIENT : TrajectoryConfig.GuiColorMode.DEFAULT;
        });
        allButtons.add(switchModeBtn);

        CustomButtonWidget sidesBtn = new CustomButtonWidget(btnPanelX + btnPanelW - 100, bottomPanelY + 10, 90, 20, "2 sides", () -> {
            // Has no effect outside GRADIENT. The button can still be clicked while the panel
            // fades out of gradient mode, because it stays visible until modeAnim falls to 0.1.
            if (targetMode == TrajectoryConfig.GuiColorMode.GRADIENT) {
                targetGradient2Sides = !targetGradient2Sides;
            }
        }) {
            @Override
            public boolean isVisible(float modeA, float sidesA) {
                return modeA > 0.1f;
            }
            @Override
            public String getMessageText() {
                // Shows the layout a click switches to: "4 sides" while the two-sided layout is
                // active.
                return targetGradient2Sides ? "4 sides" : "2 sides";
            }
        };
        allButtons.add(sidesBtn);

        int defSliderW = 300;
        int defY = bottomPanelY + 35;
        // Fill sliders, 300 wide and centred, feeding the guiBg fields at save time.
        addSlider(centerX - defSliderW/2, defY, defSliderW, 0, () -> tempFillColorR, v -> tempFillColorR = v).setGroup(SliderGroup.DEFAULT);
        addSlider(centerX - defSliderW/2, defY + 20, defSliderW, 1, () -> tempFillColorG, v -> tempFillColorG = v).setGroup(SliderGroup.DEFAULT);
        addSlider(centerX - defSliderW/2, defY + 40, defSliderW, 2, () -> tempFillColorB, v -> tempFillColorB = v).setGroup(SliderGroup.DEFAULT);

        int g2W = 300;
        int g2TopY = bottomPanelY + 50;
        int g2BotY = bottomPanelY + 120;

        // Each setter writes one channel to both top corners (1 and 3), so the two-sided layout
        // keeps left and right equal.
        Consumer<Integer> setTopR = v -> { gradientColors.get(1).r = v; gradientColors.get(3).r = v; };
        Consumer<Integer> setTopG = v -> { gradientColors.get(1).g = v; gradientColors.get(3).g = v; };
        Consumer<Integer> setTopB = v -> { gradientColors.get(1).b = v; gradientColors.get(3).b = v; };

        addSlider(centerX - g2W/2, g2TopY, g2W, 0, () -> {
            // The getter runs on every draw of this slider. After four-sided editing, the first
            // visible frame copies the left corner into the right one. Example: top-left r 200 and
            // top-right r 50 become 200 and 200.
            if (gradientColors.get(1).r != gradientColors.get(3).r) gradientColors.get(3).r = gradientColors.get(1).r;
            return gradientColors.get(1).r;
        }, setTopR).setGroup(SliderGroup.GRADIENT_2_SIDES);
        addSlider(centerX - g2W/2, g2TopY + 20, g2W, 1, () -> {
            if (gradientColors.get(1).g != gradientColors.get(3).g) gradientColors.get(3).g = gradientColors.get(1).g;
            return gradientColors.get(1).g;
        }, setTopG).setGroup(SliderGroup.GRADIENT_2_SIDES);
        addSlider(centerX - g2W/2, g2TopY + 40, g2W, 2, () -> {
            if (gradientColors.get(1).b != gradientColors.get(3).b) gradientColors.get(3).b = gradientColors.get(1).b;
            return gradientColors.get(1).b;
        }, setTopB).setGroup(SliderGroup.GRADIENT_2_SIDES);

        // The same pairing for the bottom corners, indexes 0 and 2.
        Consumer<Integer> setBotR = v -> { gradientColors.get(0).r = v; gradientColors.get(2).r = v; };
        Consumer<Integer> setBotG = v -> { gradientColors.get(0).g = v; gradientColors.get(2).g = v; };
        Consumer<Integer> setBotB = v -> { gradientColors.get(0).b = v; gradientColors.get(2).b = v; };

        addSlider(centerX - g2W/2, g2BotY, g2W, 0, () -> {
            if (gradientColors.get(0).r != gradientColors.get(2).r) gradientColors.get(2).r = gradientColors.get(0).r;
            return gradientColors.get(0).r;
        }, setBotR).setGroup(SliderGroup.GRADIENT_2_SIDES);
        addSlider(centerX - g2W/2, g2BotY + 20, g2W, 1, () -> {
            if (gradientColors.get(0).g != gradientColors.get(2).g) gradientColors.get(2).g = gradientColors.get(0).g;
            return gradientColors.get(0).g;
        }, setBotG).setGroup(SliderGroup.GRADIENT_2_SIDES);
        addSlider(centerX - g2W/2, g2BotY + 40, g2W, 2, () -> {
            if (gradientColors.get(0).b != gradientColors.get(2).b) gradientColors.get(2).b = gradientColors.get(0).b;
            return gradientColors.get(0).b;
        }, setBotB).setGroup(SliderGroup.GRADIENT_2_SIDES);

        // Four-sided layout: two 130-wide columns with a 40 gap, on the same rows as the two-sided
        // Top and Bottom sliders. The click threshold in method_25402 keeps the overlapping groups
        // from both taking input.
        int g4W = 130;
        int g4Gap = 40;
        int row1Y = bottomPanelY + 50;
        int row2Y = bottomPanelY + 120;

        // Example: centerX 427 gives tlX = 427 - 130 - 20 = 277 and trX = 447.
        int tlX = centerX - g4W - (g4Gap/2);
        addSlider(tlX, row1Y, g4W, 0, () -> gradientColors.get(1).r, v -> gradientColors.get(1).r = v).setGroup(SliderGroup.GRADIENT_4_SIDES);
        addSlider(tlX, row1Y + 20, g4W, 1, () -> gradientColors.get(1).g, v -> gradientColors.get(1).g = v).setGroup(SliderGroup.GRADIENT_4_SIDES);
        addSlider(tlX, row1Y + 40, g4W, 2, () -> gradientColors.get(1).b, v -> gradientColors.get(1).b = v).setGroup(SliderGroup.GRADIENT_4_SIDES);

        int trX = centerX + (g4Gap/2);
        addSlider(trX, row1Y, g4W, 0, () -> gradientColors.get(3).r, v -> gradientColors.get(3).r = v).setGroup(SliderGroup.GRADIENT_4_SIDES);
        addSlider(trX, row1Y + 20, g4W, 1, () -> gradientColors.get(3).g, v -> gradientColors.get(3).g = v).setGroup(SliderGroup.GRADIENT_4_SIDES);
        addSlider(trX, row1Y + 40, g4W, 2, () -> gradientColors.get(3).b, v -> gradientColors.get(3).b = v).setGroup(SliderGroup.GRADIENT_4_SIDES);

        addSlider(tlX, row2Y, g4W, 0, () -> gradientColors.get(0).r, v -> gradientColors.get(0).r = v).setGroup(SliderGroup.GRADIENT_4_SIDES);
        addSlider(tlX, row2Y + 20, g4W, 1, () -> gradientColors.get(0).g, v -> gradientColors.get(0).g = v).setGroup(SliderGroup.GRADIENT_4_SIDES);
        addSlider(tlX, row2Y + 40, g4W, 2, () -> gradientColors.get(0).b, v -> gradientColors.get(0).b = v).setGroup(SliderGroup.GRADIENT_4_SIDES);

        addSlider(trX, row2Y, g4W, 0, () -> gradientColors.get(2).r, v -> gradientColors.get(2).r = v).setGroup(SliderGroup.GRADIENT_4_SIDES);
        addSlider(trX, row2Y + 20, g4W, 1, () -> gradientColors.get(2).g, v -> gradientColors.get(2).g = v).setGroup(SliderGroup.GRADIENT_4_SIDES);
        addSlider(trX, row2Y + 40, g4W, 2, () -> gradientColors.get(2).b, v -> gradientColors.get(2).b = v).setGroup(SliderGroup.GRADIENT_4_SIDES);
    }

    /**
     * Registers the slider and returns it so the caller can chain setGroup. Without setGroup the
     * slider stays in BUTTON_STYLE.
     */
    private ColorSliderWidget addSlider(int x, int y, int w, int colorIndex, Supplier<Integer> getter, Consumer<Integer> setter) {
        ColorSliderWidget slider = new ColorSliderWidget(x, y, w, colorIndex, getter, setter);
        this.allSliders.add(slider);
        return slider;
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) { }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The easing step grows with delta, so a longer frame moves each factor further toward its
        // target, up to the whole way.
        float lerpSpeed = Math.min(1.0f, delta * 1.5f);
        // The target drops to 0 once a close is requested, so the same easing drives both the open
        // and close animation.
        this.guiOpenAnim = class_3532.method_16439(lerpSpeed, this.guiOpenAnim, this.shouldClose ? 0.0f : 1.0f);

        // The check runs before any drawing. Returning right after saveAndClose skips drawing a
        // screen that has just been replaced.
        if (this.shouldClose && this.guiOpenAnim < 0.05f) {
            saveAndClose();
            return;
        }

        float targetM = (targetMode == TrajectoryConfig.GuiColorMode.GRADIENT) ? 1.0f : 0.0f;
        this.modeAnim = class_3532.method_16439(lerpSpeed, this.modeAnim, targetM);

        float targetS = targetGradient2Sides ? 1.0f : 0.0f;
        this.sidesAnim = class_3532.method_16439(lerpSpeed, this.sidesAnim, targetS);

        // Example: guiOpenAnim 0.5 gives scale 0.975 and alpha 127.
        float scale = 0.95f + (0.05f * this.guiOpenAnim);
        int alpha = class_3532.method_15340((int)(255 * this.guiOpenAnim), 0, 255);

        int w = 600;
        int h = 450;
        // The background is sized by hand because it is drawn before the matrix transform below is
        // pushed.
        int scaledW = (int)(w * scale);
        int scaledH = (int)(h * scale);
        int scaledX = (this.field_22789 / 2) - (scaledW / 2);
        int scaledY = (this.field_22790 / 2) - (scaledH / 2);

        BlurUtil.setup();
        try {
            // Background alpha tops out at 230 over 0x1E1E1E; at guiOpenAnim 1 the colour is
            // 0xE61E1E1E.
            int bgAlpha = class_3532.method_15340((int)(230 * this.guiOpenAnim), 0, 255);
            int bgCol = (bgAlpha << 24) | 0x1E1E1E;
            BlurUtil.renderBlur(context, scaledX, scaledY, scaledW, scaledH, 20.0f, bgCol, bgCol, bgCol, bgCol, this.guiOpenAnim);
        } catch (Exception e) {
            // If the blur throws, the fallback draws the same colour as a plain rounded rectangle,
            // so the panel never goes missing.
            int bgAlpha = class_3532.method_15340((int)(230 * this.guiOpenAnim), 0, 255);
            int bgCol = (bgAlpha << 24) | 0x1E1E1E;
            Render2DUtil.drawRoundedRect(context, scaledX, scaledY, scaledW, scaledH, 30, bgCol);
        }

        // Translating to the centre, scaling, then translating back scales about the screen
        // centre. This push is popped by the last line of the method, and method_25402 inverts the
        // same mapping.
        context.method_51448().method_22903();
        context.method_51448().method_46416(this.field_22789 / 2.0f, this.field_22790 / 2.0f, 0);
        context.method_51448().method_22905(scale, scale, 1.0f);
        context.method_51448().method_46416(-(this.field_22789 / 2.0f), -(this.field_22790 / 2.0f), 0);

        int mainW = 600;
        int mainH = 450;
        int mainX = (this.field_22789 / 2) - (mainW / 2);
        int mainY = (this.field_22790 / 2) - (mainH / 2);

        drawCustomPill(context, this.field_22789 / 2, mainY, "Gui Color Settings", alpha);

        int btnPanelX = mainX + 80;
        int btnPanelY = mainY + 50;
        int btnPanelW = mainW - 160;
        int btnPanelH = 150;
        // Panel alpha is 200 scaled by the open alpha, so panels stay slightly see-through when
        // fully open.
        int panelBg = new Color(45, 45, 45, class_3532.method_15340((int)(200 * (alpha / 255.0f)), 0, 255)).getRGB();

        Render2DUtil.drawRoundedRect(context, btnPanelX, btnPanelY, btnPanelW, btnPanelH, 20, panelBg);
        drawCenteredText(context, "Button Style", this.field_22789 / 2, btnPanelY + 10, new Color(255, 255, 255, class_3532.method_15340(alpha, 0, 255)).getRGB());

        int colSpace = 110;
        int previewY = btnPanelY + 35;

        int p1X = this.field_22789 / 2 - colSpace;
        int previewW = 80;
        int previewH = 24;
        Render2DUtil.drawRoundedRect(context, p1X - previewW/2, previewY, previewW, previewH, 12, new Color(tempButtonColorR, tempButtonColorG, tempButtonColorB, class_3532.method_15340(alpha, 0, 255)).getRGB());
        // Label contrast: the average of the three channels picks black above 127 and white
        // otherwise. Example: (200, 200, 40) averages 146, so the label is black.
        int textBrightness = (tempButtonColorR + tempButtonColorG + tempButtonColorB) / 3;
        int textColor = textBrightness > 127 ? 0 : 255;
        drawCenteredText(context, "Button", p1X, previewY + previewH/2 - 4, new Color(textColor, textColor, textColor, class_3532.method_15340(alpha, 0, 255)).getRGB());

        int p2X = this.field_22789 / 2;
        // The text colour is previewed on a white pill and on the button colour, next to the plain
        // button.
        Render2DUtil.drawRoundedRect(context, p2X - previewW/2, previewY, previewW, previewH, 12, new Color(255, 255, 255, class_3532.method_15340(alpha, 0, 255)).getRGB());
        drawCenteredText(context, "Text", p2X, previewY + previewH/2 - 4, new Color(tempTextColorR, tempTextColorG, tempTextColorB, class_3532.method_15340(alpha, 0, 255)).getRGB());

        int p3X = this.field_22789 / 2 + colSpace;
        Render2DUtil.drawRoundedRect(context, p3X - previewW/2, previewY, previewW, previewH, 12, new Color(tempButtonColorR, tempButtonColorG, tempButtonColorB, class_3532.method_15340(alpha, 0, 255)).getRGB());
        drawCenteredText(context, "Text", p3X, previewY + previewH/2 - 4, new Color(tempTextColorR, tempTextColorG, tempTextColorB, class_3532.method_15340(alpha, 0, 255)).getRGB());

        // The bottom panel grows from 130 tall in DEFAULT to 220 in GRADIENT, tracking modeAnim.
        float contentH = class_3532.method_16439(this.modeAnim, 130.0f, 220.0f);
        int botPanelY = btnPanelY + btnPanelH + 20;

        Render2DUtil.drawRoundedRect(context, btnPanelX, botPanelY, btnPanelW, (int)contentH, 20, panelBg);
        int titleY = botPanelY + 10;

        // The two titles cross-fade in the same spot. Each is skipped once its alpha is 5 or less.
        int defTitleAlpha = class_3532.method_15340((int)(alpha * (1.0f - this.modeAnim)), 0, 255);
        int gradTitleAlpha = class_3532.method_15340((int)(alpha * this.modeAnim), 0, 255);
        if (defTitleAlpha > 5) drawCenteredText(context, "Default", this.field_22789 / 2, titleY, new Color(255, 255, 255, defTitleAlpha).getRGB());
        if (gradTitleAlpha > 5) drawCenteredText(context, "Gradient", this.field_22789 / 2, titleY, new Color(255, 255, 255, gradTitleAlpha).getRGB());

        // Labels here multiply by guiOpenAnim directly instead of the already-scaled alpha, so
        // they use the same fade as the sliders beneath them.
        if (this.modeAnim > 0.05f) {
            float sidesAlpha2 = this.modeAnim * this.sidesAnim;
            if (sidesAlpha2 > 0.05f) {
                int twoSidesAlpha = class_3532.method_15340((int)(255 * sidesAlpha2 * this.guiOpenAnim), 0, 255);
                drawCenteredText(context, "Top", this.field_22789 / 2, botPanelY + 40, new Color(220, 220, 220, twoSidesAlpha).getRGB());
                drawCenteredText(context, "Bottom", this.field_22789 / 2, botPanelY + 110, new Color(220, 220, 220, twoSidesAlpha).getRGB());

            }
            float sidesAlpha4 = this.modeAnim * (1.0f - this.sidesAnim);
            if (sidesAlpha4 > 0.05f) {
                int fourSidesAlpha = class_3532.method_15340((int)(255 * sidesAlpha4 * this.guiOpenAnim), 0, 255);
                int y1 = botPanelY + 40;
                int y2 = botPanelY + 110;
                int xGap = 130;
                // Corner labels sit 130 left or right of centre; with centre 427 that is x 297 and
                // 557.
                drawCenteredText(context, "Left Top", this.field_22789 / 2 - xGap / 2 - 65, y1, new Color(220, 220, 220, fourSidesAlpha).getRGB());
                drawCenteredText(context, "Right Top", this.field_22789 / 2 + xGap / 2 + 65, y1, new Color(220, 220, 220, fourSidesAlpha).getRGB());
                drawCenteredText(context, "Left Bottom", this.field_22789 / 2 - xGap / 2 - 65, y2, new Color(220, 220, 220, fourSidesAlpha).getRGB());
                drawCenteredText(context, "Right Bottom", this.field_22789 / 2 + xGap / 2 + 65, y2, new Color(220, 220, 220, fourSidesAlpha).getRGB());

            }
        } else {
            int defA = class_3532.method_15340((int)(255 * (1.0f - this.modeAnim) * this.guiOpenAnim), 0, 255);
            if (defA > 5) {
                drawCenteredText(context, "Fill", this.field_22789 / 2, botPanelY + 35, new Color(220, 220, 220, defA).getRGB());
            }
        }

        // Every button gets the global open alpha; isVisible is the only thing that hides one (the
        // sides button in default mode).
        for (CustomButtonWidget btn : this.allButtons) {
            float alphaVal = alpha / 255.0f;
            if (btn.isVisible(this.modeAnim, this.sidesAnim)) {
                btn.method_25350(alphaVal);
                btn.method_25394(context, mouseX, mouseY, delta);
            }
        }

        for (ColorSliderWidget slider : this.allSliders) {
            float alphaVal = 0.0f;
            boolean visible = false;
            // Group alphas always sum to 1. Example: modeAnim 0.6 and sidesAnim 0.5 give DEFAULT
            // 0.4, two-sided 0.3 and four-sided 0.3. Sliders above 0.01 are drawn, scaled again by
            // guiOpenAnim.
            if (slider.group == SliderGroup.BUTTON_STYLE) {
                alphaVal = 1.0f; visible = true;
            } else if (slider.group == SliderGroup.DEFAULT) {
                alphaVal = 1.0f - this.modeAnim; visible = alphaVal > 0.01f;
            } else if (slider.group == SliderGroup.GRADIENT_2_SIDES) {
                alphaVal = this.modeAnim * this.sidesAnim; visible = alphaVal > 0.01f;
            } else if (slider.group == SliderGroup.GRADIENT_4_SIDES) {
                alphaVal = this.modeAnim * (1.0f - this.sidesAnim); visible = alphaVal > 0.01f;
            }

            if (visible) {
                slider.method_25350(alphaVal * this.guiOpenAnim);
                slider.method_25394(context, mouseX, mouseY, delta);
            }
        }

        int arrowX = mainX + 15;
        int arrowY = mainY + 15;

        // The arrow is drawn inside the scaled transform and raised by 200 in z. Its spot at mainX
        // + 15, mainY + 15 matches the 30x30 close hit box in method_25402.
        if (RhiniteClient.fontRenderer != null) {
            context.method_51448().method_22903();
            context.method_51448().method_46416(0, 0, 200);
            char arrowSymbol = 'A';
            RhiniteClient.fontRenderer.drawArrowSymbol(context, arrowX, arrowY, 20, this.guiOpenAnim, arrowSymbol);
            context.method_51448().method_22909();
        } else {
            context.method_51448().method_22903();
            context.method_51448().method_46416(0, 0, 200);
            RenderSystem.enableBlend();
            RenderSystem.setShaderColor(1, 1, 1, this.guiOpenAnim);
            context.method_25290(class_1921::method_62277, ARROW_RIGHT, arrowX, arrowY, 0, 0, 16, 16, 16, 16);
            // Resetting the shader colour keeps the fade from tinting whatever is drawn after this
            // screen.
            RenderSystem.setShaderColor(1, 1, 1, 1);
            context.method_51448().method_22909();
        }

        context.method_51448().method_22909();
    }

    /**
     * Uses the mod's font renderer when one is loaded and falls back to method_25300 with
     * field_22793 otherwise.
     */
    private void drawCenteredText(class_332 context, String text, int x, int y, int color) {
        if (RhiniteClient.fontRenderer != null) RhiniteClient.fontRenderer.drawGuiCenteredText(context, text, x, y, color);
        else context.method_25300(this.field_22793, text, x, y, color);
    }

    /**
     * Title pill 140 wide and 24 tall, centred on centerX and starting 12 above topY, so the title
     * straddles the panel's top edge.
     */
    private void drawCustomPill(class_332 context, int centerX, int topY, String text, int alpha) {
        int clampedAlpha = class_3532.method_15340(alpha, 0, 255);
        drawPillBg(context, centerX, topY - 12, 140, 24, new Color(255, 255, 255, clampedAlpha).getRGB());
        drawOutlineRect(context, centerX - 70, topY - 12, 140, 24, 12, 1, new Color(150, 150, 150, clampedAlpha).getRGB());
        drawCenteredText(context, text, centerX, topY - 4, new Color(60, 60, 60, clampedAlpha).getRGB());
    }

    private void drawPillBg(class_332 context, int cx, int y, int w, int h, int color) {
        Render2DUtil.drawRoundedRect(context, cx - w / 2, y, w, h, h / 2, color);
        // The border keeps the fill's alpha byte and replaces its RGB with 0xCCCCCC, so it fades
        // together with the fill.
        int borderColor = (color & 0xFF000000) | 0x00CCCCCC;
        drawOutlineRect(context, cx - w / 2, y, w, h, h / 2, 1, borderColor);
    }

    private void drawOutlineRect(class_332 context, int x, int y, int w, int h, int r, int thick, int color) {
        // Vector4f(r) puts the same radius r in all four components.
        Render2DUtil.drawRoundedRect(context, x, y, w, h, new Vector4f(r), thick, 1.0f, 0, 0, 0, 0, color);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        float scale = 0.95f + (0.05f * this.guiOpenAnim);
        double cX = this.field_22789 / 2.0;
        double cY = this.field_22790 / 2.0;
        double mx = (mouseX - cX) / scale + cX;
        double my = (mouseY - cY) / scale + cY;

        int mainW = 600;
        int mainH = 450;
        int mainX = (this.field_22789 / 2) - (mainW / 2);
        int mainY = (this.field_22790 / 2) - (mainH / 2);

        // A hit only starts the close animation; the values are saved later by render.
        if (mx >= mainX + 15 && mx <= mainX + 45 && my >= mainY + 15 && my <= mainY + 45) { this.shouldClose = true; return true; }

        // Buttons are tested before sliders, and the first widget that accepts the click consumes
        // it.
        for (CustomButtonWidget btn : this.allButtons) { if (btn.isVisible(this.modeAnim, this.sidesAnim)) { if (btn.method_25402(mx, my, button)) return true; } }
        for (ColorSliderWidget slider : this.allSliders) {
            float alphaVal = 0f;
            if (slider.group == SliderGroup.BUTTON_STYLE) alphaVal = 1f;
            else if (slider.group == SliderGroup.DEFAULT) alphaVal = 1f - this.modeAnim;
            else if (slider.group == SliderGroup.GRADIENT_2_SIDES) alphaVal = this.modeAnim * this.sidesAnim;
            else if (slider.group == SliderGroup.GRADIENT_4_SIDES) alphaVal = this.modeAnim * (1f - this.sidesAnim);

            // The 0.5 threshold is stricter than the 0.01 draw threshold. The DEFAULT alpha is 1 -
            // modeAnim and the two gradient alphas sum to modeAnim, so at most one group takes
            // clicks, even mid-transition.
            if (alphaVal > 0.5f) {
                // Remembering the slider sends later drag events to it even after the pointer
                // leaves its bounds.
                if (slider.method_25402(mx, my, button)) { this.draggingSlider = slider; return true; }
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }
    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) { if (this.draggingSlider != null) { this.draggingSlider = null; return true; } return super.method_25406(mouseX, mouseY, button); }
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Only X is unscaled, because setValueFromMouse reads only the horizontal position.
        float scale = 0.95f + (0.05f * this.guiOpenAnim);
        double cX = this.field_22789 / 2.0;
        double mx = (mouseX - cX) / scale + cX;
        if (this.draggingSlider != null) { this.draggingSlider.setValueFromMouse(mx); return true; }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) { if (keyCode == 256 || keyCode == config.guiKeyCode) { this.shouldClose = true; return true; } return super.method_25404(keyCode, scanCode, modifiers); }
    public boolean method_25422() { return false; }
    /**
     * Copies every working value back, mapping list indexes 1, 3, 0 and 2 to the top-left,
     * top-right, bottom-left and bottom-right fields. It then persists through
     * TrajectoryConfig.save and hands off to parent. Render is its only caller.
     */
    private void saveAndClose() {
        config.guiButtonColorR = tempButtonColorR; config.guiButtonColorG = tempButtonColorG; config.guiButtonColorB = tempButtonColorB;
        config.guiOutlineColorR = tempOutlineColorR; config.guiOutlineColorG = tempOutlineColorG; config.guiOutlineColorB = tempOutlineColorB;
        config.guiTextColorR = tempTextColorR; config.guiTextColorG = tempTextColorG; config.guiTextColorB = tempTextColorB;
        config.guiBgColorR = tempFillColorR; config.guiBgColorG = tempFillColorG; config.guiBgColorB = tempFillColorB;
        config.guiColorMode = targetMode;
        config.guiGradient2Sides = targetGradient2Sides;
        config.guiGradientTopLeftR = gradientColors.get(1).r;
        config.guiGradientTopLeftG = gradientColors.get(1).g;
        config.guiGradientTopLeftB = gradientColors.get(1).b;
        config.guiGradientTopRightR = gradientColors.get(3).r;
        config.guiGradientTopRightG = gradientColors.get(3).g;
        config.guiGradientTopRightB = gradientColors.get(3).b;
        config.guiGradientBottomLeftR = gradientColors.get(0).r;
        config.guiGradientBottomLeftG = gradientColors.get(0).g;
        config.guiGradientBottomLeftB = gradientColors.get(0).b;
        config.guiGradientBottomRightR = gradientColors.get(2).r;
        config.guiGradientBottomRightG = gradientColors.get(2).g;
        config.guiGradientBottomRightB = gradientColors.get(2).b;

        TrajectoryConfig.save();
        this.field_22787.method_1507(parent);
    }

    @Environment(EnvType.CLIENT)
    private enum SliderGroup {
        BUTTON_STYLE, DEFAULT, GRADIENT_2_SIDES, GRADIENT_4_SIDES
    }

    @Environment(EnvType.CLIENT)
    private class ColorSliderWidget extends class_339 {
        private final Supplier<Integer> getter; private final Consumer<Integer> setter; private final int colorIndex;
        private SliderGroup group = SliderGroup.BUTTON_STYLE;

        public ColorSliderWidget(int x, int y, int width, int colorIndex, Supplier<Integer> getter, Consumer<Integer> setter) {
            // The height is fixed at 20, matching the 20-pixel row spacing used in method_25426.
            super(x, y, width, 20, class_2561.method_43473()); this.colorIndex = colorIndex; this.getter = getter; this.setter = setter;
        }

        public void setGroup(SliderGroup group) { this.group = group; }

        @Override public void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
            // Nothing is drawn at near-zero field_22765, and every colour below scales with that
            // value.
            if (this.field_22765 <= 0.01f) return;

            // colorIndex 0, 1 or 2 gives a pure red, green or blue fill. getter runs on every
            // draw, which is where the two-sided getters sync their paired corner.
            int val = getter.get(); int r = (colorIndex == 0) ? 255 : 0; int g = (colorIndex == 1) ? 255 : 0; int b = (colorIndex == 2) ? 255 : 0;
            int clampedAlpha = class_3532.method_15340((int)(255 * this.field_22765), 0, 255);
            int filledColor = new Color(r, g, b, clampedAlpha).getRGB();
            int emptyColor = new Color(180, 180, 180, class_3532.method_15340((int)(150 * this.field_22765), 0, 255)).getRGB();
            int trackHeight = 6; int trackY = method_46427() + (this.field_22759 - trackHeight) / 2; int radius = trackHeight / 2;
            Render2DUtil.drawRoundedRect(context, method_46426(), trackY, this.field_22758, trackHeight, radius, emptyColor);
            // Example: val 128 on a 300-wide track gives a ratio of about 0.502 and a fill of 150.
            // A non-zero fill shorter than the 6-pixel track height is raised to 6 so its rounded
            // ends still form.
            float ratio = val / 255.0f; int fillW = (int) (this.field_22758 * ratio);
            if (fillW > 0) { if (fillW < trackHeight) fillW = trackHeight; Render2DUtil.drawRoundedRect(context, method_46426(), trackY, fillW, trackHeight, radius, filledColor); }
            int knobSize = 14; int knobY = method_46427() + (this.field_22759 - knobSize) / 2;
            // The knob is centred on the fill end and clamped so its centre never leaves the
            // track.
            int knobX = method_46426() + (int) (this.field_22758 * ratio) - knobSize / 2;
            knobX = class_3532.method_15340(knobX, method_46426() - knobSize / 2, method_46426() + this.field_22758 - knobSize / 2);
            // The knob is the track colour darkened by 30 per channel, floored at 0.
            int knobColor = new Color(Math.max(0, r - 30), Math.max(0, g - 30), Math.max(0, b - 30), clampedAlpha).getRGB();
            Render2DUtil.drawRoundedRect(context, knobX, knobY, knobSize, knobSize, knobSize / 2, knobColor);
            int borderColor = new Color(255, 255, 255, class_3532.method_15340((int)(200 * this.field_22765), 0, 255)).getRGB();
            GuiColorScreen.this.drawOutlineRect(context, knobX, knobY, knobSize, knobSize, knobSize/2, 1, borderColor);
        }
        /**
         * Drags and clicks both set the value from the pointer X alone.
         */
        @Override protected void method_25349(double mouseX, double mouseY, double deltaX, double deltaY) { setValueFromMouse(mouseX); }
        @Override public void method_25348(double mouseX, double mouseY) { setValueFromMouse(mouseX); }
        /**
         * Example: track at x 100, 300 wide, pointer at 250 gives relX 150, then (150 / 300) * 255
         * = 127. Positions left or right of the track clamp to 0 or 255.
         */
        public void setValueFromMouse(double mouseX) {
            double relX = mouseX - method_46426();
            int newVal = (int) ((relX / this.field_22758) * 255.0);
            newVal = class_3532.method_15340(newVal, 0, 255);
            setter.accept(newVal);
        }
        @Override protected void method_47399(class_6382 builder) { }
    }

    @Environment(EnvType.CLIENT)
    private class CustomButtonWidget extends class_339 {
        private final Runnable action;
        private final String label;
        public CustomButtonWidget(int x, int y, int width, int height, String label, Runnable action) {
            super(x, y, width, height, class_2561.method_30163(label));
            this.action = action;
            this.label = label;
        }

        public boolean isVisible(float modeA, float sidesA) { return true; }

        public String getMessageText() { return label; }

        @Override
        public void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
            if (this.field_22765 <= 0.01f) return;
            int clampedAlpha255 = class_3532.method_15340((int)(255 * this.field_22765), 0, 255);
            // The background is 180 grey while method_49606 is true and 200 otherwise; the text is
            // dark grey at the same alpha.
            int bgColor = this.method_49606() ? new Color(180, 180, 180, clampedAlpha255).getRGB() : new Color(200, 200, 200, clampedAlpha255).getRGB();
            int txtColor = new Color(50, 50, 50, clampedAlpha255).getRGB();
            Render2DUtil.drawRoundedRect(context, this.method_46426(), this.method_46427(), this.field_22758, this.field_22759, 10, bgColor);
            GuiColorScreen.this.drawCenteredText(context, this.getMessageText(), this.method_46426() + this.field_22758 / 2, this.method_46427() + this.field_22759 / 2 - 4, txtColor);
        }

        /**
         * Runs the action with no check of its own. Visibility gating happens in the screen's
         * click loop.
         */
        @Override public void method_25348(double mouseX, double mouseY) { action.run(); }
        @Override protected void method_47399(class_6382 builder) { }
    }
}
