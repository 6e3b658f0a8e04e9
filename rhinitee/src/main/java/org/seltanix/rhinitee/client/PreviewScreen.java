/*
 * Draws a settings panel that grows and fades in, then shrinks and fades out, and toggles flags on
 * the shared TrajectoryConfig. Each render pass advances the open/close value and the four
 * dropdown values, rebuilds the layout from the open value, records which plain button the cursor
 * is over, and then draws. The click handler rebuilds the same layout from the same open value, so
 * any change to a column, row or size constant must be made in both places. Closing only sets
 * shouldClose; rendering then eases guiOpenAnim down and calls method_25419 once it falls to 0.01
 * or below. The down-arrow texture is resampled once at the window's scale factor and kept behind
 * a static flag.
 */
package org.seltanix.rhinitee.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_7833;

import org.seltanix.rhinitee.client.util.FontRenderer;

/**
 * Holds the open/close animation, one open flag and one animation value per dropdown, a
 * per-indicator animation map, and the hover rectangle that is shared between rendering and button
 * drawing.
 */
@Environment(EnvType.CLIENT)
public class PreviewScreen extends class_437 {
  private static final class_2960 ARROW_RIGHT =
      class_2960.method_60655("rhinitee", "textures/right-arrow-for-gui.png");
  private static final class_2960 ARROW_DOWN =
      class_2960.method_60655("rhinitee", "textures/down-arrow-for-gui.png");
  /**
   * This id has no file extension and matches no packaged file; it names the texture that
   * registerScaledArrow builds at runtime and hands over in its deferred call.
   */
  private static final class_2960 ARROW_DOWN_SCALED =
      class_2960.method_60655("rhinitee", "textures/down-arrow-scaled");
  private static final class_2960 RED_CROSS =
      class_2960.method_60655("rhinitee", "textures/red-cross-for-gui.png");
  /**
   * The arrow's size in GUI units, multiplied by the integer scale factor to get the resampled
   * pixel size; for example, a scale factor of 3 gives 24 by 15 pixels.
   */
  private static final int ARROW_W = 8;
  private static final int ARROW_H = 5;
  /**
   * Static, so every instance shares one built arrow; it is set only inside the deferred render
   * call, after the texture has been handed over.
   */
  private static boolean arrowScaledRegistered = false;

  /**
   * Clearing the flag makes the next method_25426 call resample and register the arrow again.
   */
  public static void resetArrowCache() {
    arrowScaledRegistered = false;
  }

  private final TrajectoryConfig config;
  private float frameDelta = 0;
  /**
   * Keyed by the indicator strings built in drawModernToggle, drawMarkerOption and
   * renderToggleList; each value is that indicator's red-to-green progress from 0 to 1.
   */
  private final Map<String, Float> toggleAnim = new HashMap<>();

  /**
   * The right-click handler clears the other three whenever it flips one, so at most one dropdown
   * is open at a time.
   */
  private boolean projectilesOpen = false,
      landingTimeOpen = false,
      worldOpen = false,
      markerModeOpen = false;
  /**
   * These values chase their flags each frame, and a list is drawn while its value is above 0.01,
   * so a list keeps shrinking after its flag is cleared.
   */
  private float projectilesAnim = 0f,
      landingTimeAnim = 0f,
      worldAnim = 0f,
      markerModeAnim = 0f;
  /**
   * Starts at 0, so the first frames draw the panel at 0.85 scale, shifted down 15 units and
   * transparent.
   */
  public float guiOpenAnim = 0f;
  private boolean shouldClose = false;
  private boolean waitingForRebind = false;
  /**
   * Set once in the constructor and used to ignore the close keys for the first 200 ms.
   */
  private long openTime = 0;
  /**
   * A value of -1 means no button is hovered; drawModernButton compares against these four values
   * with exact equality.
   */
  private int hoveredButtonX = -1;
  private int hoveredButtonY = -1;
  private int hoveredButtonW = -1;
  private int hoveredButtonH = -1;

  /**
   * Loads the config singleton and records the time the screen was created.
   */
  public PreviewScreen(class_437 parent) {
    super(class_2561.method_30163("Trajectory Settings"));
    this.config = TrajectoryConfig.get();
    this.openTime = System.currentTimeMillis();
  }

  @Override
  public boolean method_25421() {
    return false;
  }

  @Override
  public boolean method_25404(int keyCode, int scanCode, int modifiers) {
    if (waitingForRebind) {
      // 256 is Escape, which cancels rebinding
      if (keyCode != 256) {
        // The new code is stored and saved at once, and then pushed to bindManager and configKey
        // when they exist, so every holder of the binding agrees.
        config.guiKeyCode = keyCode;
        TrajectoryConfig.save();
        waitingForRebind = false;
        
        if (RhiniteClient.bindManager != null) {
          RhiniteClient.bindManager.updateKey("GUI", keyCode);
        }
        
        // The key type is chosen from the value of the code before the key object is built and
        // assigned.
        if (RhiniteClient.configKey != null) {
          class_3675.class_307 keyType = keyCode < 8 ? class_3675.class_307.field_1672 : class_3675.class_307.field_1668;
          class_3675.class_306 newKey = keyType.method_1447(keyCode);
          RhiniteClient.configKey.method_1422(newKey);
        }
        
        return true;
      } else {
        waitingForRebind = false;
        return true;
      }
    }

    long timeSinceOpen = System.currentTimeMillis() - openTime;

    // Inside this window every key goes to super, including Escape and the bind key, so neither
    // can close the screen yet.
    if (timeSinceOpen < 200) {
      return super.method_25404(keyCode, scanCode, modifiers);
    }

    // The config value is a fallback; a bindManager entry wins unless it reports -1.
    int currentBindKey = config.guiKeyCode;
    if (RhiniteClient.bindManager != null) {
      int bindKey = RhiniteClient.bindManager.getKey("GUI");
      if (bindKey != -1) {
        currentBindKey = bindKey;
      }
    }

    if (keyCode == 256 || keyCode == currentBindKey) {
      // The screen does not close here; the render pass sees the flag, animates guiOpenAnim to
      // zero and only then closes.
      shouldClose = true;
      return true;
    }

    return super.method_25404(keyCode, scanCode, modifiers);
  }

  @Override
  public boolean method_25422() {
    return false;
  }

  @Override
  public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {}

  @Override
  protected void method_25426() {
    this.method_37067();

    if (RhiniteClient.fontRenderer == null) {
      RhiniteClient.fontRenderer = new FontRenderer();
    }
    registerScaledArrow();
  }

  /**
   * Reads the packaged arrow image, resamples it bilinearly to the pixel size for the current
   * scale factor, and copies it into a class_1011 with red and blue swapped. The result is wrapped
   * in a class_1043 and registered through a deferred render call. If the resource is missing or
   * any step throws, the flag stays false and the next call tries again.
   */
  private static void registerScaledArrow() {
    if (arrowScaledRegistered) return;
    try {
      InputStream is =
          PreviewScreen.class
              .getClassLoader()
              .getResourceAsStream("assets/rhinitee/textures/down-arrow-for-gui.png");
      if (is == null) return;

      java.awt.image.BufferedImage src = javax.imageio.ImageIO.read(is);
      is.close();

      // The scale factor is cut to an integer, so 2.5 becomes 2; a value below 1 gives a zero
      // size, the BufferedImage constructor throws, and the catch below handles it.
      int sf = (int) class_310.method_1551().method_22683().method_4495();
      int tw = ARROW_W * sf;
      int th = ARROW_H * sf;

      java.awt.image.BufferedImage dst =
          new java.awt.image.BufferedImage(tw, th, java.awt.image.BufferedImage.TYPE_INT_ARGB);
      java.awt.Graphics2D g2d = dst.createGraphics();
      g2d.setRenderingHint(
          java.awt.RenderingHints.KEY_INTERPOLATION,
          java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      g2d.setRenderingHint(
          java.awt.RenderingHints.KEY_RENDERING, java.awt.RenderingHints.VALUE_RENDER_QUALITY);
      g2d.setRenderingHint(
          java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
      g2d.drawImage(src, 0, 0, tw, th, null);
      g2d.dispose();

      class_1011 img = new class_1011(class_1011.class_1012.field_4997, tw, th, false);
      for (int y = 0; y < th; y++) {
        for (int x = 0; x < tw; x++) {
          int argb = dst.getRGB(x, y);
          int a = (argb >> 24) & 0xFF;
          int r = (argb >> 16) & 0xFF;
          int g = (argb >> 8) & 0xFF;
          int b = argb & 0xFF;
          // Puts blue in bits 16 to 23 and red in bits 0 to 7; for example, ARGB 0xFF112233 is
          // stored as 0xFF332211.
          img.method_61941(x, y, (a << 24) | (b << 16) | (g << 8) | r);
        }
      }

      class_1043 tex = new class_1043(img);
      // The flag is set only when this deferred call runs, so a second call made before then
      // builds the texture again.
      RenderSystem.recordRenderCall(
          () -> {
            class_310.method_1551()
                .method_1531()
                .method_4616(ARROW_DOWN_SCALED, tex);
            arrowScaledRegistered = true;
          });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
    this.frameDelta = delta;
    float targetAnim = this.shouldClose ? 0.0f : 1.0f;
    float diff = targetAnim - guiOpenAnim;
    // Closing moves by t² of the remaining gap and opening by a cubic ease-out. For example,
    // opening with delta 0.5 gives t of 0.75 and a factor of 1 − 0.25³ ≈ 0.984, while closing with
    // delta 0.1 gives t of 0.4 and moves 16% of the gap.
    if (Math.abs(diff) > 0.001f) {
      if (this.shouldClose) {
        float t = Math.min(1.0f, delta * 4.0f);
        guiOpenAnim += diff * (t * t);
      } else {
        float t = Math.min(1.0f, delta * 1.5f);
        float inv = 1.0f - t;
        guiOpenAnim += diff * (1.0f - inv * inv * inv);
      }
    } else {
      guiOpenAnim = targetAnim;
    }

    // Once the close animation is nearly done, the screen closes and nothing more is drawn this
    // frame.
    if (this.shouldClose && guiOpenAnim <= 0.01f && this.field_22787 != null) {
      method_25419();
      return;
    }
    float animSpeed = delta * 2.5f;
    projectilesAnim = smoothStep(projectilesAnim, projectilesOpen ? 1f : 0f, animSpeed);
    landingTimeAnim = smoothStep(landingTimeAnim, landingTimeOpen ? 1f : 0f, animSpeed);
    worldAnim = smoothStep(worldAnim, worldOpen ? 1f : 0f, animSpeed);
    markerModeAnim = smoothStep(markerModeAnim, markerModeOpen ? 1f : 0f, animSpeed);

    int baseW = 400, baseH = 280;
    // For example, at guiOpenAnim 0.5 the scale is 0.925, the panel is 370 by 259, it is pushed
    // 7.5 units down, and alpha is 0.75; alpha reaches 1 at two thirds of the way open.
    float scale = 0.85f + (0.15f * guiOpenAnim);
    float alpha = Math.min(1.0f, guiOpenAnim * 1.5f);
    float yOffset = (1.0f - guiOpenAnim) * 15.0f;

    int scaledW = (int) (baseW * scale);
    int scaledH = (int) (baseH * scale);
    int scaledX = this.field_22789 / 2 - scaledW / 2;
    int scaledY = (int) (this.field_22790 / 2 - scaledH / 2 + yOffset);

    // Reset every frame so a stale rectangle never highlights a button; only the three plain
    // buttons are tested, and the first match wins.
    this.hoveredButtonX = -1;
    this.hoveredButtonY = -1;
    this.hoveredButtonW = -1;
    this.hoveredButtonH = -1;

    // Columns sit at 20, 145 and 270 and rows are 25 apart, all times scale; method_25402 repeats
    // these same expressions to hit-test clicks.
    int btnW = (int) (110 * scale);
    int btnH = (int) (18 * scale);
    int row1Y = scaledY + (int) (40 * scale);
    int row2Y = row1Y + (int) (25 * scale);
    int row3Y = row2Y + (int) (25 * scale);

    if (isHovered(mouseX, mouseY, scaledX + (int) (270 * scale), row2Y, btnW, btnH)) {
      this.hoveredButtonX = scaledX + (int) (270 * scale);
      this.hoveredButtonY = row2Y;
      this.hoveredButtonW = btnW;
      this.hoveredButtonH = btnH;
    } else if (isHovered(mouseX, mouseY, scaledX + (int) (20 * scale), row3Y, btnW, btnH)) {
      this.hoveredButtonX = scaledX + (int) (20 * scale);
      this.hoveredButtonY = row3Y;
      this.hoveredButtonW = btnW;
      this.hoveredButtonH = btnH;
    } else if (isHovered(mouseX, mouseY, scaledX + (int) (145 * scale), row3Y, btnW, btnH)) {
      this.hoveredButtonX = scaledX + (int) (145 * scale);
      this.hoveredButtonY = row3Y;
      this.hoveredButtonW = btnW;
      this.hoveredButtonH = btnH;
    }

    BlurUtil.setup();
    int guiTop, guiTopRight, guiBottom, guiBottomRight;
    float transparency = config.guiTransparency;
    if (config.guiColorMode == TrajectoryConfig.GuiColorMode.GRADIENT) {
      // The panel's alpha byte comes from guiTransparency and replaces the alpha of each
      // configured colour; for example, 0.6 gives 153, which is 0x99.
      int alphaInt = (int) (transparency * 255);
      guiTop = (alphaInt << 24) | (config.getGuiGradientTopLeft() & 0x00FFFFFF);
      guiTopRight = (alphaInt << 24) | (config.getGuiGradientTopRight() & 0x00FFFFFF);
      guiBottom = (alphaInt << 24) | (config.getGuiGradientBottomLeft() & 0x00FFFFFF);
      guiBottomRight = (alphaInt << 24) | (config.getGuiGradientBottomRight() & 0x00FFFFFF);
    } else {
      int alphaInt = (int) (transparency * 255);
      guiTop = guiTopRight = guiBottom = guiBottomRight = (alphaInt << 24) | (config.getGuiBgColor() & 0x00FFFFFF);
    }
    try {
      // If the blur path throws, the gradient rounded rectangle below is drawn with the same four
      // corner colours.
      BlurUtil.renderBlur(
          context,
          scaledX,
          scaledY,
          scaledW,
          scaledH,
          config.guiBlurIntensity,
          guiTop,
          guiTopRight,
          guiBottom,
          guiBottomRight,
          alpha);
    } catch (Exception e) {
      Render2DUtil.drawRoundedRectGradient(
          context,
          scaledX,
          scaledY,
          scaledW,
          scaledH,
          20,
          guiTop,
          guiTopRight,
          guiBottom,
          guiBottomRight);
    }

    if (RhiniteClient.fontRenderer != null) {
      int textAlpha = (int) (255.0f * alpha) << 24;
      RhiniteClient.fontRenderer.drawGuiCenteredText(
          context,
          "Settings",
          this.field_22789 / 2,
          scaledY + 15,
          0x00FFFFFF | textAlpha);
    }

    // This is the same spot that method_25402 tests as a 12 by 12 close box.
    int closeX = scaledX + scaledW - 20, closeY = scaledY + 10;
    if (RhiniteClient.fontRenderer != null) {
      char closeSymbol = 'A';
      RhiniteClient.fontRenderer.drawCloseSymbol(context, closeX, closeY, 18.0f, alpha, closeSymbol);
    } else {
      context.method_51448().method_22903();
      RenderSystem.enableBlend();
      // The texture is tinted by the fade alpha, and the tint is reset to white afterwards so
      // later draws are not faded twice.
      RenderSystem.setShaderColor(1, 1, 1, alpha);
      context.method_25290(class_1921::method_62277, RED_CROSS, closeX, closeY, 0, 0, 12, 12, 12, 12);
      RenderSystem.setShaderColor(1, 1, 1, 1);
      context.method_51448().method_22909();
    }

    drawModernToggle(context, scaledX + (int) (20 * scale), row1Y, btnW, btnH, "Enabled", config.enabled, alpha);
    drawAccordionWithAnim(context, scaledX + (int) (145 * scale), row1Y, btnW, btnH, "Landing Time", landingTimeOpen, landingTimeAnim, alpha);
    drawAccordionWithAnim(context, scaledX + (int) (270 * scale), row1Y, btnW, btnH, "Trajectory in World", worldOpen, worldAnim, alpha);
    drawAccordionWithAnim(context, scaledX + (int) (20 * scale), row2Y, btnW, btnH, "Projectiles", projectilesOpen, projectilesAnim, alpha);
    drawAccordionWithAnim(context, scaledX + (int) (145 * scale), row2Y, btnW, btnH, "Marker mode", markerModeOpen, markerModeAnim, alpha);
    drawModernButton(context, scaledX + (int) (270 * scale), row2Y, btnW, btnH, "Color Settings", alpha);

    // While waiting for a key, the bind button shows a prompt instead of the current key name.
    String bindText =
        waitingForRebind
            ? "Press Any Key"
            : "Bind GUI: " + getKeyDisplayName(config.guiKeyCode);
    drawModernButton(context, scaledX + (int) (20 * scale), row3Y, btnW, btnH, bindText, alpha);
    drawModernButton(context, scaledX + (int) (145 * scale), row3Y, btnW, btnH, "GUI Color", alpha);

    super.method_25394(context, mouseX, mouseY, delta);

    context.method_51452();
    context.method_51448().method_22903();

    // Shifts the pose by 200 on the third axis before the dropdown lists are drawn, and the pose
    // is popped at the end of the method.
    context.method_51448().method_46416(0, 0, 200);

    if (markerModeAnim > 0.01f)
      renderMarkerModeList(context, scaledX + (int) (145 * scale), row2Y + btnH, btnW, markerModeAnim, alpha);

    if (worldAnim > 0.01f)
      renderWorldList(context, scaledX + (int) (270 * scale), row1Y + btnH, btnW, worldAnim, alpha);

    if (landingTimeAnim > 0.01f)
      renderLandingTimeList(context, scaledX + (int) (145 * scale), row1Y + btnH, btnW, landingTimeAnim, alpha);

    if (projectilesAnim > 0.01f)
      renderProjectilesList(context, scaledX + (int) (20 * scale), row2Y + btnH, btnW, projectilesAnim, alpha);

    context.method_51448().method_22909();
  }

  private static float easeInOutCubic(float t) {
    return t < 0.5f ? 4.0f * t * t * t : 1.0f - (float) Math.pow(-2.0f * t + 2.0f, 3.0) / 2.0f;
  }

  private static float easeOutElastic(float t) {
    if (t == 0.0f) return 0.0f;
    if (t == 1.0f) return 1.0f;
    float c4 = (2.0f * (float) Math.PI) / 3.0f;
    return (float) Math.pow(2.0, -10.0 * t) * (float) Math.sin((t * 10.0f - 0.75f) * c4) + 1.0f;
  }

  private static float easeOutBack(float t) {
    float c1 = 1.70158f;
    float c3 = c1 + 1.0f;
    return 1.0f + c3 * (float) Math.pow(t - 1.0f, 3.0) + c1 * (float) Math.pow(t - 1.0f, 2.0);
  }

  /**
   * A quadratic ease in and out; for example, 0.25 gives 0.125 and 0.75 gives 0.875.
   */
  private static float easeInOutQuad(float t) {
    return t < 0.5f ? 2.0f * t * t : 1.0f - (float) Math.pow(-2.0f * t + 2.0f, 2.0) / 2.0f;
  }

  /**
   * Moves the fraction easeInOutQuad(min(speed, 1)) of the remaining gap and snaps to the target
   * when it is within 0.005. For example, a delta of 0.1 times 2.5 gives a speed of 0.25, an eased
   * value of 0.125, and a move from 0 to 0.125. A speed of 1 or more jumps straight to the target.
   */
  private float smoothStep(float current, float target, float speed) {
    float diff = target - current;
    if (Math.abs(diff) < 0.005f) return target;

    float t = Math.min(speed, 1.0f);
    float easedT = easeInOutQuad(t);
    return current + diff * easedT;
  }

  private float getToggleAnim(String key, boolean state) {
    // An unseen key starts at its final value, so an indicator drawn for the first time appears
    // settled instead of animating.
    float current = toggleAnim.getOrDefault(key, state ? 1.0f : 0.0f);
    float speed = frameDelta * 1.5f;
    float next = smoothStep(current, state ? 1.0f : 0.0f, speed);
    toggleAnim.put(key, next);
    return next;
  }

  /**
   * Interpolates each of the four 8-bit channels on its own and truncates; for example, 0xFFFF0000
   * to 0xFF00FF00 at 0.5 gives 0xFF7F7F00.
   */
  private int lerpColor(int from, int to, float t) {
    int a1 = (from >> 24) & 0xFF, r1 = (from >> 16) & 0xFF, g1 = (from >> 8) & 0xFF, b1 = from & 0xFF;
    int a2 = (to >> 24) & 0xFF, r2 = (to >> 16) & 0xFF, g2 = (to >> 8) & 0xFF, b2 = to & 0xFF;
    return ((int) (a1 + (a2 - a1) * t) << 24)
        | ((int) (r1 + (r2 - r1) * t) << 16)
        | ((int) (g1 + (g2 - g1) * t) << 8)
        | (int) (b1 + (b2 - b1) * t);
  }

  private void drawToggleIndicatorWithAlpha(
      class_332 context,
      int x,
      int y,
      int size,
      String key,
      boolean state,
      boolean useCross,
      float alpha) {
    // The colour runs from red when off to green when on. With useCross and an off state, a
    // rotated plus in solid red is drawn instead. getToggleAnim is still called first, so the
    // stored progress keeps updating while the cross is shown.
    int alphaInt = (int) (alpha * 255) << 24;
    int from = alphaInt | 0xFF0000;
    int to = alphaInt | 0xFF00;
    int color = lerpColor(from, to, getToggleAnim(key, state));
    if (useCross && !state) {
      context.method_51448().method_22903();
      context.method_51448().method_46416(x + size / 2f, y + size / 2f, 0);
      context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(45));
      context.method_25294(-size / 2, -1, size / 2, 1, from);
      context.method_25294(-1, -size / 2, 1, size / 2, from);
      context.method_51448().method_22909();
    } else {
      Render2DUtil.drawRoundedRect(context, x, y, size, size, size / 2f, color);
    }
  }

  private void drawModernToggle(
      class_332 context, int x, int y, int w, int h, String label, boolean state, float alpha) {
    int panelAlpha = (int) (255.0f * alpha) << 24;
    int buttonColor = (config.getGuiButtonColor() & 0x00FFFFFF) | panelAlpha;
    int textColor = config.getGuiTextColor() | ((int) (255.0f * alpha) << 24);

    Render2DUtil.drawRoundedRect(context, x, y, w, h, 8, buttonColor);

    if (RhiniteClient.fontRenderer != null) {
      // Centres a text height of 9 in the button; for a height of 18 this gives y + 4.
      int textY = (int) (y + (h - 9.0f) / 2.0f);
      RhiniteClient.fontRenderer.drawGuiText(context, label, x + 12, textY, textColor);
    }
    // The indicator is a 10-unit circle placed 18 units from the right edge and centred
    // vertically.
    drawToggleIndicatorWithAlpha(
        context, x + w - 18, y + (h - 10) / 2, 10, "enabled_indicator", state, false, alpha);
  }

  private void drawModernButton(
      class_332 context, int x, int y, int w, int h, String label, float alpha) {
    // A button counts as hovered only when its rectangle matches the one the render pass recorded,
    // which works because both come from the same expressions.
    boolean isHovered =
        (hoveredButtonX == x && hoveredButtonY == y && hoveredButtonW == w && hoveredButtonH == h);
    float hoverProgress = isHovered ? 1.0f : 0.0f;

    int panelAlpha = (int) (255.0f * alpha) << 24;
    int baseButtonColor = config.getGuiButtonColor() & 0x00FFFFFF;
    // Hovering adds 20 to each colour channel, capped at 255; for example, 0x303030 becomes
    // 0x444444.
    int hoverBrightness = (int) (hoverProgress * 20.0f);
    int r = Math.min(255, ((baseButtonColor >> 16) & 0xFF) + hoverBrightness);
    int g = Math.min(255, ((baseButtonColor >> 8) & 0xFF) + hoverBrightness);
    int b = Math.min(255, (baseButtonColor & 0xFF) + hoverBrightness);
    int buttonColor = (r << 16) | (g << 8) | b | panelAlpha;

    int textColor = config.getGuiTextColor() | ((int) (255.0f * alpha) << 24);

    Render2DUtil.drawRoundedRect(context, x, y, w, h, 8, buttonColor);

    if (RhiniteClient.fontRenderer != null) {
      int textY = (int) (y + (h - 9.0f) / 2.0f);
      RhiniteClient.fontRenderer.drawGuiCenteredText(
          context, label, x + w / 2, textY, textColor);
    }
  }

  private String getKeyDisplayName(int keyCode) {
    // Negative codes mean no binding and show "N/A".
    if (keyCode < 0) return "N/A";
    // The name is built from the field_1668 key type whatever the code is. Prefixes are stripped,
    // dots become spaces, and the result is uppercased; for example, "key.keyboard.left.control"
    // becomes "LEFT CONTROL".
    String keyName =
        class_3675.class_307.field_1668
            .method_1447(keyCode)
            .method_1441()
            .replace("key.keyboard.", "")
            .replace("key.mouse.", "mouse ")
            .replace(".", " ")
            .toUpperCase();
    // The sided pairs must be replaced before the bare words; otherwise "LEFT CONTROL" would
    // become "LEFT Ctrl" instead of "LCtrl".
    keyName =
        keyName
            .replace("RIGHT CONTROL", "RCtrl")
            .replace("LEFT CONTROL", "LCtrl")
            .replace("RIGHT SHIFT", "RShift")
            .replace("LEFT SHIFT", "LShift")
            .replace("RIGHT ALT", "RAlt")
            .replace("LEFT ALT", "LAlt")
            .replace("RIGHT SUPER", "RSuper")
            .replace("LEFT SUPER", "LSuper")
            .replace("RIGHT META", "RMeta")
            .replace("LEFT META", "LMeta")
            .replace("RIGHT WINDOWS", "RWin")
            .replace("LEFT WINDOWS", "LWin")
            .replace("CONTROL", "Ctrl")
            .replace("SHIFT", "Shift")
            .replace("ALT", "Alt")
            .replace("SUPER", "Super")
            .replace("META", "Meta")
            .replace("WINDOWS", "Win");
    return keyName;
  }

  /**
   * Draws a button with the label on the left and an arrow near the right edge that turns from 90
   * degrees when closed to 0 degrees when open.
   */
  private void drawAccordionWithAnim(
      class_332 context, int x, int y, int w, int h, String label, boolean open, float animProgress, float alpha) {
    int panelAlpha = (int) (255.0f * alpha) << 24;
    int buttonColor = (config.getGuiButtonColor() & 0x00FFFFFF) | panelAlpha;
    int textColor = config.getGuiTextColor() | ((int) (255.0f * alpha) << 24);

    Render2DUtil.drawRoundedRect(context, x, y, w, h, 8, buttonColor);

    if (RhiniteClient.fontRenderer != null) {
      float textY = y + (h - 9.0f) / 2.0f;
      RhiniteClient.fontRenderer.drawGuiText(context, label, x + 12, (int) textY, textColor);
    }

    float arrowCX = x + w - 12f;
    float arrowCY = y + h / 2f;

    float angle = 90f - easeInOutQuad(animProgress) * 90f;

    // The arrow is drawn at its resampled pixel size and the pose is scaled by 1/sf, so it fills
    // ARROW_W by ARROW_H GUI units; for example, with sf 2 a 16 by 10 texture is drawn at 0.5
    // scale.
    int sf = (int) class_310.method_1551().method_22683().method_4495();
    int tw = ARROW_W * sf;
    int th = ARROW_H * sf;

    context.method_51448().method_22903();
    context.method_51448().method_46416(arrowCX, arrowCY, 0f);
    context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(angle));
    context.method_51448().method_22905(1f / sf, 1f / sf, 1f);

    RenderSystem.enableBlend();
    RenderSystem.defaultBlendFunc();
    RenderSystem.setShaderColor(1, 1, 1, alpha);
    context.method_25290(
        class_1921::method_62277,
        ARROW_DOWN_SCALED,
        -tw / 2,
        -th / 2,
        0,
        0,
        tw,
        th,
        tw,
        th);
    RenderSystem.setShaderColor(1, 1, 1, 1);
    context.method_51448().method_22909();
  }

  private void renderLandingTimeList(class_332 context, int x, int y, int w, float anim, float alpha) {
    // Item order here must match the index branches of the matching handler in method_25402.
    String[] items = {"Trident", "Crossbow", "Bow", "Ender Pearl", "Potions"};
    boolean[] states = {config.landingTime.trident, config.landingTime.crossbow, config.landingTime.bow, config.landingTime.enderPearl, config.landingTime.potions};
    renderToggleList(context, x, y, w, items, states, anim, alpha);
  }

  private void renderWorldList(class_332 context, int x, int y, int w, float anim, float alpha) {
    String[] items = {"Trident", "Crossbow", "Bow", "Ender Pearl", "Potions"};
    boolean[] states = {config.trajectoryInWorld.trident, config.trajectoryInWorld.crossbow, config.trajectoryInWorld.bow, config.trajectoryInWorld.enderPearl, config.trajectoryInWorld.potions};
    renderToggleList(context, x, y, w, items, states, anim, alpha);
  }

  private void renderProjectilesList(class_332 context, int x, int y, int w, float anim, float alpha) {
    // The eight entries map to indices 0 to 7 in the projectiles handler, in this order.
    String[] items = {"Trident", "Crossbow", "Bow", "Ender Pearl", "Snowball", "Egg", "Potions", "Exp. bottle"};
    boolean[] states = {
      config.projectiles.trident, config.projectiles.crossbow, config.projectiles.bow,
      config.projectiles.enderPearl, config.projectiles.snowball, config.projectiles.egg,
      config.projectiles.potions, config.projectiles.expBottle
    };
    renderToggleList(context, x, y, w, items, states, anim, alpha);
  }

  private void renderMarkerModeList(class_332 context, int x, int y, int w, float anim, float alpha) {
    int itemH = 22;
    // The box grows to 3 × 22 + 8 = 74 units times the animation value. Item i is skipped until
    // the box reaches 10 + 22i units. Each item fades and slides up over its own third of the
    // animation.
    int listH = (int) ((3 * itemH + 8) * anim);
    if (listH < 1) return;

    Render2DUtil.drawRoundedRect(context, x, y + 4, w, listH, 8, (config.getGuiButtonColor() & 0x00FFFFFF) | ((int) (255.0f * alpha) << 24));

    String[] labels = {"Ripple", "Cross", "Cyber"};
    boolean[] states = {
      config.markerMode == TrajectoryConfig.MarkerMode.RIPPLE,
      config.markerMode == TrajectoryConfig.MarkerMode.CROSS,
      config.markerMode == TrajectoryConfig.MarkerMode.CYBER
    };

    for (int i = 0; i < 3; i++) {
      if (listH < (10 + i * itemH)) continue;

      float itemProgress;
      if (anim >= 1.0f) {
        itemProgress = 1.0f;
      } else {
        // Staggering example at anim 0.5: the box is 37 units tall, item 0 shows fully, item 1 is
        // at progress 0.5 (eased to 0.5), and item 2 is skipped because 54 is more than 37.
        float itemStartAnim = i / 3.0f;
        if (anim <= itemStartAnim) {
          itemProgress = 0.0f;
        } else {
          float itemAnimRange = 1.0f / 3.0f;
          itemProgress = Math.min(1.0f, (anim - itemStartAnim) / itemAnimRange);
        }
        itemProgress = easeInOutQuad(itemProgress);
      }

      float itemY = y + 10 + i * itemH;
      // An item that is not yet revealed sits up to 5 units above its final row and moves down as
      // it appears.
      float slideOffset = (1.0f - itemProgress) * 5.0f;
      itemY -= slideOffset;
      float itemAlpha = alpha * itemProgress;

      drawMarkerOption(context, x, (int) itemY, w, labels[i], states[i], itemAlpha);
    }
  }

  /**
   * The indicator uses the cross form, so options that are not selected show a red cross while the
   * selected one shows a dot.
   */
  private void drawMarkerOption(class_332 context, int x, int y, int w, String label, boolean active, float alpha) {
    if (RhiniteClient.fontRenderer != null) {
      RhiniteClient.fontRenderer.drawGuiText(context, label, x + 12, y + 2, config.getGuiTextColor() | ((int) (alpha * 255.0f) << 24));
    }
    drawToggleIndicatorWithAlpha(context, x + w - 20, y + 2, 10, "markerMode:" + label, active, true, alpha);
  }

  /**
   * Same growth and staggered reveal as the marker list, but for any item count: the box is (n ×
   * 22 + 8) × anim tall, and item i animates between anim i/n and (i+1)/n.
   */
  private void renderToggleList(class_332 context, int x, int y, int w, String[] items, boolean[] states, float anim, float alpha) {
    int itemH = 22;
    int listH = (int) ((items.length * itemH + 8) * anim);
    if (listH < 1) return;

    Render2DUtil.drawRoundedRect(context, x, y + 4, w, listH, 8, (config.getGuiButtonColor() & 0x00FFFFFF) | ((int) (255.0f * alpha) << 24));
    for (int i = 0; i < items.length; i++) {
      int iy = y + 10 + i * itemH;
      if (listH < (10 + i * itemH)) continue;
      
      float itemProgress;
      if (anim >= 1.0f) {
        itemProgress = 1.0f;
      } else {
        float itemStartAnim = (float) i / items.length;
        if (anim <= itemStartAnim) {
          itemProgress = 0.0f;
        } else {
          float itemAnimRange = 1.0f / items.length;
          itemProgress = Math.min(1.0f, (anim - itemStartAnim) / itemAnimRange);
        }
        itemProgress = easeInOutQuad(itemProgress);
      }
      
      float itemY = iy - ((1.0f - itemProgress) * 5.0f);
      float itemAlpha = alpha * itemProgress;
      
      if (RhiniteClient.fontRenderer != null) {
        RhiniteClient.fontRenderer.drawGuiText(context, items[i], x + 12, (int) itemY + 2, config.getGuiTextColor() | ((int) (itemAlpha * 255.0f) << 24));
      }
      // The key includes x, so items with the same label in different lists keep separate
      // animation entries.
      drawToggleIndicatorWithAlpha(context, x + w - 20, (int) itemY + 2, 10, "toggle:" + x + ":" + items[i], states[i], false, itemAlpha);
    }
  }

  @Override
  public boolean method_25402(double mouseX, double mouseY, int button) {
    float scale = 0.85f + (0.15f * guiOpenAnim);
    float yOffset = (1.0f - guiOpenAnim) * 15.0f;

    int scaledW = (int) (400 * scale);
    int scaledH = (int) (280 * scale);
    int scaledX = this.field_22789 / 2 - scaledW / 2;
    int scaledY = (int) (this.field_22790 / 2 - scaledH / 2 + yOffset);

    int btnW = (int) (110 * scale);
    int btnH = (int) (18 * scale);
    int row1Y = scaledY + (int) (40 * scale);
    int row2Y = row1Y + (int) (25 * scale);
    int row3Y = row2Y + (int) (25 * scale);

    // Each list lambda maps the clicked row index to the flag in the same position as the matching
    // render list.
    if (projectilesOpen
        && handleListClick(
            mouseX,
            mouseY,
            scaledX + (int) (20 * scale),
            row2Y + btnH,
            btnW,
            8,
            v -> {
              if (v == 0) config.projectiles.trident = !config.projectiles.trident;
              else if (v == 1) config.projectiles.crossbow = !config.projectiles.crossbow;
              else if (v == 2) config.projectiles.bow = !config.projectiles.bow;
              else if (v == 3) config.projectiles.enderPearl = !config.projectiles.enderPearl;
              else if (v == 4) config.projectiles.snowball = !config.projectiles.snowball;
              else if (v == 5) config.projectiles.egg = !config.projectiles.egg;
              else if (v == 6) config.projectiles.potions = !config.projectiles.potions;
              else if (v == 7) config.projectiles.expBottle = !config.projectiles.expBottle;
            })) return true;

    if (landingTimeOpen
        && handleListClick(
            mouseX,
            mouseY,
            scaledX + (int) (145 * scale),
            row1Y + btnH,
            btnW,
            5,
            v -> {
              if (v == 0) config.landingTime.trident = !config.landingTime.trident;
              else if (v == 1) config.landingTime.crossbow = !config.landingTime.crossbow;
              else if (v == 2) config.landingTime.bow = !config.landingTime.bow;
              else if (v == 3) config.landingTime.enderPearl = !config.landingTime.enderPearl;
              else if (v == 4) config.landingTime.potions = !config.landingTime.potions;
            })) return true;

    if (worldOpen
        && handleListClick(
            mouseX,
            mouseY,
            scaledX + (int) (270 * scale),
            row1Y + btnH,
            btnW,
            5,
            v -> {
              if (v == 0) config.trajectoryInWorld.trident = !config.trajectoryInWorld.trident;
              else if (v == 1) config.trajectoryInWorld.crossbow = !config.trajectoryInWorld.crossbow;
              else if (v == 2) config.trajectoryInWorld.bow = !config.trajectoryInWorld.bow;
              else if (v == 3) config.trajectoryInWorld.enderPearl = !config.trajectoryInWorld.enderPearl;
              else if (v == 4) config.trajectoryInWorld.potions = !config.trajectoryInWorld.potions;
            })) return true;

    if (markerModeOpen
        && handleListClick(
            mouseX,
            mouseY,
            scaledX + (int) (145 * scale),
            row2Y + btnH,
            btnW,
            3,
            v ->
                config.markerMode =
                    (v == 0
                        ? TrajectoryConfig.MarkerMode.RIPPLE
                        : (v == 1
                            ? TrajectoryConfig.MarkerMode.CROSS
                            : TrajectoryConfig.MarkerMode.CYBER)))) return true;

    // Right click expands a list, left click activates, middle click starts rebinding
    if (button == 1) {
      if (isHovered(mouseX, mouseY, scaledX + (int) (20 * scale), row2Y, btnW, btnH)) {
        projectilesOpen = !projectilesOpen;
        markerModeOpen = false;
        worldOpen = false;
        landingTimeOpen = false;
        return true;
      }
      if (isHovered(mouseX, mouseY, scaledX + (int) (145 * scale), row1Y, btnW, btnH)) {
        landingTimeOpen = !landingTimeOpen;
        markerModeOpen = false;
        worldOpen = false;
        projectilesOpen = false;
        return true;
      }
      if (isHovered(mouseX, mouseY, scaledX + (int) (270 * scale), row1Y, btnW, btnH)) {
        worldOpen = !worldOpen;
        markerModeOpen = false;
        landingTimeOpen = false;
        projectilesOpen = false;
        return true;
      }
      if (isHovered(mouseX, mouseY, scaledX + (int) (145 * scale), row2Y, btnW, btnH)) {
        markerModeOpen = !markerModeOpen;
        worldOpen = false;
        landingTimeOpen = false;
        projectilesOpen = false;
        return true;
      }
    }

    if (button == 0) {
      if (isHovered(mouseX, mouseY, scaledX + (int) (20 * scale), row1Y, btnW, btnH)) {
        config.enabled = !config.enabled;
        return true;
      }
      if (isHovered(mouseX, mouseY, scaledX + (int) (270 * scale), row2Y, btnW, btnH)) {
        // The new screens receive this screen and the shared config object, so their edits land in
        // the same config.
        this.field_22787.method_1507(new TrajectoryScreen(this, config));
        return true;
      }
      if (isHovered(mouseX, mouseY, scaledX + (int) (145 * scale), row3Y, btnW, btnH)) {
        this.field_22787.method_1507(new GuiColorScreen(this, config));
        return true;
      }
      if (isHovered(mouseX, mouseY, scaledX + scaledW - 20, scaledY + 10, 12, 12)) {
        shouldClose = true;
        return true;
      }
    }
    if (button == 2
        && isHovered(mouseX, mouseY, scaledX + (int) (20 * scale), row3Y, btnW, btnH)) {
      waitingForRebind = true;
      return true;
    }
    return super.method_25402(mouseX, mouseY, button);
  }

  private boolean handleListClick(
      double mx, double my, int x, int y, int w, int count, Consumer<Integer> action) {
    // The whole list box, padding included, is consumed even when the computed row is out of
    // range. For example, with y of 100 and a count of 5, the box runs from 104 to 222, and a
    // click at 150 gives (150 − 110) / 22 = 1.8, which is row 1.
    if (isHovered(mx, my, x, y + 4, w, count * 22 + 8)) {
      int i = (int) ((my - (y + 10)) / 22);
      if (i >= 0 && i < count) action.accept(i);
      return true;
    }
    return false;
  }

  @Override
  public void method_25432() {
    // Writes the config out, which keeps all toggles changed by clicks since the screen opened.
    TrajectoryConfig.save();
  }

  /**
   * Both edges are inclusive, so boxes that share an edge both match there, and the first one
   * checked wins.
   */
  private boolean isHovered(double mx, double my, int x, int y, int w, int h) {
    return mx >= x && mx <= x + w && my >= y && my <= y + h;
  }
}
