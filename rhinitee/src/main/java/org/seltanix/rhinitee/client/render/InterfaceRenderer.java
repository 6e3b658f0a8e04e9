/*
 * Draws a HUD bar at the top-left corner and a centered notification stack each frame through
 * HudRenderCallback. render collects the text and target pixel width of each enabled segment,
 * eases stored widths toward those targets, then lays out only the segments still wider than half
 * a pixel, with one-pixel separators between them. Segment widths and the BPS sampler live in
 * static fields, so they carry over from frame to frame. calcWidth gives a fixed-text estimate of
 * the bar width that does not depend on this animation state.
 */
package org.seltanix.rhinitee.client.render;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_9779;

import org.seltanix.rhinitee.client.RhiniteClient;
import org.seltanix.rhinitee.client.TrajectoryConfig;
import org.seltanix.rhinitee.client.modules.InterfaceModule;
import org.seltanix.rhinitee.client.util.FontRenderer;
import org.seltanix.rhinitee.client.Render2DUtil;
import org.seltanix.rhinitee.client.util.TpsTracker;

/**
 * HUD Interface renderer: a row of animated info segments and a notification stack.
 * Shows placeholder in chat when no notifications.
 */
@Environment(EnvType.CLIENT)
public class InterfaceRenderer {

    public static final int MIN_WIDTH = 60;

    private static final int COLOR_BG   = 0xFFD9D9D9;
    private static final int COLOR_SEP  = 0xFFC2AEAE;
    private static final int COLOR_TEXT = 0xFF000000;

    private static final int PAD_H = 8, PAD_V = 3, SEP_W = 1;
    private static final int PING_ICON_W = 9, PING_ICON_H = 9;

    private static final class_2960 PING_ICON =
            class_2960.method_60655("rhinitee", "textures/interface/ping.png");

    private static final DateTimeFormatter TIME_FMT = DateTimeFormatter.ofPattern("HH:mm");

    // BPS calculation state
    private static double prevX, prevZ;
    /**
     * A negative time marks the sampler as unseeded, so the first updateBps call only records a
     * starting point.
     */
    private static long prevBpsTime = -1;
    private static float bps = 0.0f;

    // Per-segment animated widths
    private static final java.util.LinkedHashMap<String, Float> segAnimWidths = new java.util.LinkedHashMap<>();
    /**
     * Fixes the left-to-right segment order; the animation and layout loops both walk this array
     * rather than the per-frame maps.
     */
    private static final String[] SEG_KEYS = {"fps", "ping", "tps", "bps", "time", "user"};

    public static void register() {
        HudRenderCallback.EVENT.register(InterfaceRenderer::render);
    }

    private static void render(class_332 context, class_9779 tickCounter) {
        var module = RhiniteClient.interfaceModule;
        if (module == null || !module.enabled) return;

        var mc  = class_310.method_1551();
        var cfg = TrajectoryConfig.get();
        var fr  = RhiniteClient.fontRenderer;
        if (fr == null) return;

        // The module is ticked before anything is drawn, so the notification list read later in
        // this frame is already up to date.
        module.tick();
        float dt = tickCounter.method_60636();
        // Used as the easing fraction, capped at 1 below, so a long frame snaps a width to its
        // target instead of overshooting.
        float speed = dt * 3.0f;

        // Gather active segments
        var segTexts = new java.util.LinkedHashMap<String, String>();
        var segTargetW = new java.util.LinkedHashMap<String, Integer>();

        if (cfg.interfaceFps) {
            String t = "FPS: " + mc.method_47599();
            segTexts.put("fps", t);
            segTargetW.put("fps", (int) fr.getStringWidth(t) + PAD_H * 2);
        }
        if (cfg.interfacePing) {
            String t = buildPingText(mc);
            segTexts.put("ping", t);
            // The extra PING_ICON_W and 3 are the ping icon width and its gap, matching the icon
            // placement below and calcWidth.
            segTargetW.put("ping", (int) fr.getStringWidth(t) + PAD_H * 2 + PING_ICON_W + 3);
        }
        if (cfg.interfaceTps) {
            float tps = TpsTracker.getTps();
            String t = "TPS: " + (tps >= 0 ? String.format("%.1f", tps) : "N/A");
            segTexts.put("tps", t);
            segTargetW.put("tps", (int) fr.getStringWidth(t) + PAD_H * 2);
        }
        if (cfg.interfaceBps) {
            updateBps(mc);
            String t = "BPS: " + String.format("%.1f", bps);
            segTexts.put("bps", t);
            segTargetW.put("bps", (int) fr.getStringWidth(t) + PAD_H * 2);
        }
        if (cfg.interfaceTime) {
            String t = "Time: " + LocalTime.now().format(TIME_FMT);
            segTexts.put("time", t);
            segTargetW.put("time", (int) fr.getStringWidth(t) + PAD_H * 2);
        }
        // Skipped while mc.field_1724 is null, which lets the user segment shrink away like a
        // disabled one.
        if (cfg.interfaceUser && mc.field_1724 != null) {
            String t = mc.field_1724.method_5477().getString();
            segTexts.put("user", t);
            segTargetW.put("user", (int) fr.getStringWidth(t) + PAD_H * 2);
        }

        // Animate segment widths
        for (String key : SEG_KEYS) {
            float target = segTargetW.containsKey(key) ? segTargetW.get(key) : 0;
            float cur = segAnimWidths.getOrDefault(key, 0f);
            // Eases exponentially: from 0 toward 60 with a step of 0.5, the width goes 30, then
            // 45, then 52.5.
            float next = cur + (target - cur) * Math.min(1f, speed);
            // A segment whose target is 0 is dropped once it falls below half a pixel, so disabled
            // segments leave the map instead of staying at tiny widths.
            if (next < 0.5f && target == 0) segAnimWidths.remove(key);
            else segAnimWidths.put(key, next);
        }

        List<String> visibleKeys = new ArrayList<>();
        for (String key : SEG_KEYS) {
            if (segAnimWidths.containsKey(key) && segAnimWidths.get(key) > 0.5f)
                visibleKeys.add(key);
        }

        if (visibleKeys.isEmpty()) return;

        int totalW = 0;
        // Uses the same ceil rounding as the curX advance below, so the background matches the
        // drawn segments; three segments add two separators.
        for (String key : visibleKeys) totalW += (int) Math.ceil(segAnimWidths.get(key));
        totalW += SEP_W * (visibleKeys.size() - 1);
        int hudH = 15;
        int x = 4, y = 4;

        Render2DUtil.drawRoundedRect(context, x, y, totalW, hudH, 6.0f, COLOR_BG);

        int curX = x;
        for (int i = 0; i < visibleKeys.size(); i++) {
            String key = visibleKeys.get(i);
            float animW = segAnimWidths.get(key);
            int targetW = segTargetW.getOrDefault(key, 0);
            // Text fades with its segment's width; a shrinking disabled segment has targetW 0, so
            // alpha is 0 and it draws nothing visible.
            float alpha = targetW > 0 ? Math.min(1f, animW / targetW) : 0f;

            if (i > 0) {
                // Starts at y + 2 with height 11 inside the 15-pixel bar, leaving a 2-pixel gap at
                // the top and at the bottom.
                Render2DUtil.drawRoundedRect(context, curX, y + PAD_V - 1, SEP_W, hudH - 4, 0.0f, COLOR_SEP);
                curX += SEP_W;
            }

            String seg = segTexts.getOrDefault(key, "");
            fr.drawGuiText(context, seg, curX + PAD_H, y + PAD_V,
                    applyAlpha(COLOR_TEXT, alpha));

            // Ping icon
            if ("ping".equals(key)) {
                int textW = (int) fr.getStringWidth(seg);
                int iconX = curX + PAD_H + textW + 3;
                int iconY = y + PAD_V;
                // The push and pop around the translate and scale keep the transform from
                // affecting later segments and the notifications.
                context.method_51448().method_22903();
                // The 32 by 32 texture is scaled by 9/32 so it draws at 9 by 9 at the icon
                // position.
                float scaleX = (float) PING_ICON_W / 32;
                float scaleY = (float) PING_ICON_H / 32;
                context.method_51448().method_46416(iconX, iconY, 0.0f);
                context.method_51448().method_22905(scaleX, scaleY, 1.0f);
                context.method_25290(class_1921::method_62277, PING_ICON, 0, 0, 0f, 0f, 32, 32, 32, 32);
                context.method_51448().method_22909();
            }

            curX += (int) Math.ceil(animW);
        }

        // Notifications
        if (cfg.interfaceNotifications) {
            renderNotifications(context, module, mc, cfg, fr);
        }
    }

    private static String buildPingText(class_310 mc) {
        int ping = -1;
        // Shows N/A when there is no player or connection, when the player's UUID has no entry, or
        // when the latency is negative.
        if (mc.field_1724 != null && mc.method_1562() != null) {
            var entry = mc.method_1562().method_2871(mc.field_1724.method_5667());
            if (entry != null) ping = entry.method_2959();
        }
        return "Ping: " + (ping >= 0 ? ping : "N/A");
    }

    private static void renderNotifications(class_332 context, InterfaceModule module,
                                             class_310 mc, TrajectoryConfig cfg,
                                             FontRenderer fr) {
        // Only while the class_408 screen is open and there are no notifications is a placeholder
        // drawn in place of the stack.
        boolean inChat = mc.field_1755 instanceof class_408;

        var notifs = module.notifications;
        long now = System.currentTimeMillis();
        int screenW = mc.method_22683().method_4486();
        int screenH = mc.method_22683().method_4502();
        int notifH = 14;
        int gap = 4;

        // Anchor position (center-based); defaults to slightly below the screen center
        int anchorX = cfg.notifAnchorX >= 0 ? cfg.notifAnchorX : screenW / 2;
        // Negative anchor values mean the default: on a 480 by 270 screen the anchor is (240,
        // 165).
        int anchorY = cfg.notifAnchorY >= 0 ? cfg.notifAnchorY : screenH / 2 + 30;

        if (inChat && notifs.isEmpty()) {
            String placeholder = "Здесь вы будете получать уведомления!";
            int pw = (int) fr.getStringWidth(placeholder) + PAD_H * 2;
            int px = anchorX - pw / 2;
            int py = anchorY;
            Render2DUtil.drawRoundedRect(context, px, py, pw, notifH, 6.0f, COLOR_BG);
            fr.drawGuiText(context, placeholder, px + PAD_H,
                    py + (notifH - 9) / 2, COLOR_TEXT);
            // Stores the placeholder box bounds in the module; when notifications are shown, the
            // first one records its bounds in the same fields instead.
            module.lastPlaceholderX = px; module.lastPlaceholderY = py;
            module.lastPlaceholderW = pw;  module.lastPlaceholderH = notifH;
            return;
        }

        for (int i = 0; i < notifs.size(); i++) {
            var n = notifs.get(i);
            long age = now - n.spawnTime;

            float alpha;
            // 0 to 200 ms fades in, the notification stays opaque until 1200 ms, then it fades out
            // over 300 ms: age 100 and age 1350 both give 0.5, and ages past 1500 clamp to 0.
            if (age < 200) alpha = age / 200f;
            else if (age < 1200) alpha = 1.0f;
            else alpha = 1.0f - (float)(age - 1200) / 300f;
            alpha = Math.max(0f, Math.min(1f, alpha));

            int textW;
            if (n.richText != null) {
                textW = (int) fr.getRichTextWidth(n.richText);
            } else {
                textW = (int) fr.getStringWidth(n.text);
            }
            int nw = textW + PAD_H * 2;
            int nx = anchorX - nw / 2;
            // Each notification sits 18 pixels (14 high plus a 4 gap) below the one before, all
            // centered on anchorX.
            int ny = anchorY + i * (notifH + gap);

            if (i == 0) {
                module.lastPlaceholderX = nx; module.lastPlaceholderY = ny;
                module.lastPlaceholderW = nw;  module.lastPlaceholderH = notifH;
            }

            int bgColor = applyAlpha(COLOR_BG, alpha);
            Render2DUtil.drawRoundedRect(context, nx, ny, nw, notifH, 6.0f, bgColor);

            if (n.richText != null) {
                fr.drawRichText(context, n.richText, nx + PAD_H,
                        ny + (notifH - 9) / 2, applyAlpha(COLOR_TEXT, alpha));
            } else {
                fr.drawGuiText(context, n.text, nx + PAD_H,
                        ny + (notifH - 9) / 2, applyAlpha(COLOR_TEXT, alpha));
            }
        }
    }

    private static int applyAlpha(int color, float alpha) {
        // Scales the color's existing alpha byte rather than replacing it: COLOR_BG with alpha 0.5
        // becomes 0x7FD9D9D9.
        int a = (int) (((color >> 24) & 0xFF) * alpha);
        return (color & 0x00FFFFFF) | (a << 24);
    }

    private static void updateBps(class_310 mc) {
        if (mc.field_1724 == null) { bps = 0; return; }
        long now = System.currentTimeMillis();
        if (prevBpsTime < 0) {
            prevX = mc.field_1724.method_23317();
            prevZ = mc.field_1724.method_23321();
            prevBpsTime = now;
            return;
        }
        float dt = (now - prevBpsTime) / 1000.0f;
        // Sampling only after at least 50 ms avoids dividing a tiny move by a near-zero interval.
        if (dt >= 0.05f) {
            double dx = mc.field_1724.method_23317() - prevX;
            double dz = mc.field_1724.method_23321() - prevZ;
            // Uses only horizontal distance: moving 0.5 blocks across X and Z in 0.1 s gives a raw
            // speed of 5.
            float rawBps = (float)(Math.sqrt(dx * dx + dz * dz) / dt);
            // Smooths toward the raw value by min(1, dt * 5): from 0 with dt 0.1, bps becomes 2.5.
            bps += (rawBps - bps) * Math.min(1f, dt * 5f);
            prevX = mc.field_1724.method_23317();
            prevZ = mc.field_1724.method_23321();
            prevBpsTime = now;
        }
    }

    /**
     * Adds one fixed sample string per enabled segment, without separators or animation, and never
     * returns less than MIN_WIDTH; it returns MIN_WIDTH outright without a font renderer.
     */
    public static int calcWidth(TrajectoryConfig cfg,
                                FontRenderer fr) {
        if (fr == null) return MIN_WIDTH;
        int total = 0;
        if (cfg.interfaceFps)       total += (int) fr.getStringWidth("FPS: 999") + PAD_H * 2;
        if (cfg.interfacePing)      total += (int) fr.getStringWidth("Ping: 999") + PAD_H * 2 + PING_ICON_W + 3;
        if (cfg.interfaceTps)       total += (int) fr.getStringWidth("TPS: 20.0") + PAD_H * 2;
        if (cfg.interfaceBps)       total += (int) fr.getStringWidth("BPS: 99.9") + PAD_H * 2;
        if (cfg.interfaceTime)      total += (int) fr.getStringWidth("Time: 23:59") + PAD_H * 2;
        if (cfg.interfaceUser)      total += (int) fr.getStringWidth("PlayerName___") + PAD_H * 2;
        return Math.max(MIN_WIDTH, total);
    }
}
