package org.seltanix.rhinitee.client.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_10149;
import net.minecraft.class_10156;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1671;
import net.minecraft.class_1680;
import net.minecraft.class_1681;
import net.minecraft.class_1683;
import net.minecraft.class_1684;
import net.minecraft.class_1685;
import net.minecraft.class_1686;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1771;
import net.minecraft.class_1776;
import net.minecraft.class_1779;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1823;
import net.minecraft.class_1835;
import net.minecraft.class_1887;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_4184;
import net.minecraft.class_4537;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4668;
import net.minecraft.class_5944;
import net.minecraft.class_6880;
import net.minecraft.class_7924;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.seltanix.rhinitee.client.RhiniteClient;
import org.seltanix.rhinitee.client.TrajectoryCalculator;
import org.seltanix.rhinitee.client.TrajectoryConfig;
import org.seltanix.rhinitee.client.provider.ResourceProvider;
import org.seltanix.rhinitee.client.util.FontRenderer;
import org.seltanix.rhinitee.client.Render3DUtil;

@Environment(EnvType.CLIENT)
public class TrajectoryRenderer {

    private static final Map<UUID, List<class_243>> SMOOTH_PATHS = new HashMap<>();
    private static final Set<UUID> ACTIVE_PROJECTILE_UUIDS = new HashSet<>();

    private static final Map<String, String> PREV_TIME_TEXT = new HashMap<>();
    private static final Map<String, String> OLD_TIME_TEXT = new HashMap<>();
    private static final Map<String, Long> TIME_CHANGE_MS = new HashMap<>();
    private static final long TEXT_FADE_MS = 400;

    private static final class_10156 SPLASH_SHADER_KEY = new class_10156(
            ResourceProvider.getShaderIdentifier("trajectory_splash"),
            class_290.field_1575,
            class_10149.field_53930
    );

    private static final class_1921 NEON_LAYER = class_1921.method_24049(
            "trajectory_neon",
            class_290.field_1576,
            class_293.class_5596.field_27379,
            256,
            false,
            true,
            class_1921.class_4688.method_23598()
                    .method_34578(class_4668.field_29442)
                    .method_23615(class_4668.field_21367)
                    .method_23604(class_4668.field_21346)
                    .method_23603(class_4668.field_21345)
                    .method_23616(class_4668.field_21349)
                    .method_23617(false)
    );

    private static final int TUBE_SIDES = 6;

    public static void init() {
        WorldRenderEvents.LAST.register(TrajectoryRenderer::render);
    }

    @Environment(EnvType.CLIENT)
    private record TextDrawRequest(String text, class_243 pos, String key) {}

    @Environment(EnvType.CLIENT)
    private record SplashDrawRequest(class_243 pos, int r, int g, int b) {}

    @Environment(EnvType.CLIENT)
    private record PathContext(
            TrajectoryCalculator.Result result,
            float alpha,
            boolean isFromHand,
            class_1799 stack,
            class_1297 entity
    ) {}

    private static void render(WorldRenderContext context) {
        TrajectoryConfig config = TrajectoryConfig.get();
        if (!config.enabled) return;

        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null || !client.field_1690.method_31044().method_31034())
            return;

        float tickDelta = client.method_61966().method_60637(true);
        class_4587 matrices = context.matrixStack();
        class_243 cameraPos = context.camera().method_19326();
        Quaternionf cameraRot = context.camera().method_23767();

        Render3DUtil.lastProjMat = new Matrix4f(context.projectionMatrix());
        Render3DUtil.lastWorldSpaceMatrix = matrices.method_23760();

        class_4597.class_4598 immediate = client.method_22940().method_23000();
        List<TextDrawRequest> textRequests = new ArrayList<>();
        List<SplashDrawRequest> splashRequests = new ArrayList<>();

        matrices.method_22903();

        // Wraps every 100 s to keep the float small and precise, for example 1,234,567 ms gives
        // 34.567. Animations driven by it jump once per wrap.
        float time = (System.currentTimeMillis() % 100000) / 1000.0f;

        List<PathContext> pathsToRender = new ArrayList<>();

        class_1799 handStack = client.field_1724.method_6047();
        if (shouldRenderFromHand(handStack, config)) {
            boolean hasMultishot = false;
            if (handStack.method_7909() instanceof class_1764 && class_1764.method_7781(handStack)) {
                class_2378<class_1887> registry = client.field_1687.method_30349().method_30530(class_7924.field_41265);
                Optional<class_6880.class_6883<class_1887>> entryOpt = registry.method_46746(class_1893.field_9108);
                if (entryOpt.isPresent() && class_1890.method_8225(entryOpt.get(), handStack) > 0)
                    hasMultishot = true;
            }

            // Multishot shows three paths at -10, +10 and 0 degrees of offset. The two side paths
            // are at 0.4 alpha and the centre path is added last at full alpha.
            if (hasMultishot) {
                pathsToRender.add(new PathContext(TrajectoryCalculator.calculatePath(client.field_1724, handStack, -10.0f, tickDelta), 0.4f, true, handStack, null));
                pathsToRender.add(new PathContext(TrajectoryCalculator.calculatePath(client.field_1724, handStack, 10.0f, tickDelta), 0.4f, true, handStack, null));
                pathsToRender.add(new PathContext(TrajectoryCalculator.calculatePath(client.field_1724, handStack, 0.0f, tickDelta), 1.0f, true, handStack, null));
            } else {
                pathsToRender.add(new PathContext(TrajectoryCalculator.calculatePath(client.field_1724, handStack, 0.0f, tickDelta), 1.0f, true, handStack, null));
            }
        }

        // Rebuilt every frame. SMOOTH_PATHS entries whose UUID was not seen this frame are removed
        // after the scan, including projectiles skipped by the cap.
        ACTIVE_PROJECTILE_UUIDS.clear();
        // Only the first 20 accepted entities get paths. The scan stops there, so later entities
        // in iteration order are ignored for this frame.
        int MAX_CONCURRENT_TRAJECTORIES = 20;
        int trajectoryCount = 0;
        for (class_1297 entity : client.field_1687.method_18112()) {
            if (trajectoryCount >= MAX_CONCURRENT_TRAJECTORIES) break;
            if (shouldRenderInWorld(entity, config)) {
                TrajectoryCalculator.Result result = TrajectoryCalculator.calculateEntityPath(entity, tickDelta);
                // A null result skips the entity before it is marked active, so its cached path is
                // dropped too.
                if (result == null) continue;
                UUID id = entity.method_5667();
                ACTIVE_PROJECTILE_UUIDS.add(id);
                if (SMOOTH_PATHS.containsKey(id)) {
                    SMOOTH_PATHS.put(id, new ArrayList<>(result.points));
                } else {
                    SMOOTH_PATHS.put(id, new ArrayList<>(result.points));
                }
                pathsToRender.add(new PathContext(result, 0.8f, false, class_1799.field_8037, entity));
                trajectoryCount++;
            }
        }
        SMOOTH_PATHS.keySet().removeIf(uuid -> !ACTIVE_PROJECTILE_UUIDS.contains(uuid));
        // Label fade state of projectiles no longer in flight goes with them.
        for (Map<String, ?> fade : List.of(PREV_TIME_TEXT, OLD_TIME_TEXT, TIME_CHANGE_MS))
            fade.keySet().removeIf(key -> !key.startsWith("hand") && !ACTIVE_PROJECTILE_UUIDS.contains(UUID.fromString(key)));

        // Every tube and marker in this frame goes into this one NEON_LAYER buffer. It is flushed
        // once, after the loop, so nothing may draw NEON_LAYER geometry between here and that
        // flush.
        class_4588 buffer = immediate.getBuffer(NEON_LAYER);

        for (PathContext ctx : pathsToRender) {
            if (ctx.result != null && ctx.result.points != null && !ctx.result.points.isEmpty()) {
                // finalHit, isEntityHit and a class_1657 hitEntity must all hold. A miss or a
                // block hit keeps the configured colours.
                boolean hitPlayer = ctx.result.finalHit != null && ctx.result.isEntityHit && ctx.result.hitEntity instanceof class_1657;

                int br = config.ballColorR;
                int bg = config.ballColorG;
                int bb = config.ballColorB;
                // A hit on a class_1657 recolours the path. Configured pure red 255,0,0 becomes
                // green and any other colour becomes red, so the highlight always differs from the
                // base colour. The marker and splash blocks below use the same swap.
                if (hitPlayer) {
                    if (br == 255 && bg == 0 && bb == 0) { br = 0; bg = 255; bb = 0; } // Zielony
                    else { br = 255; bg = 0; bb = 0; } // Czerwony
                }

                renderMinimalistPath(buffer, matrices, ctx.result.points, cameraRot, ctx.alpha, br, bg, bb, cameraPos, ctx.isFromHand);

                if (ctx.result.finalHit != null) {
                    class_243 hitPos = ctx.result.finalHit.method_17784();
                    class_2350 side = null;
                    if (ctx.result.finalHit instanceof class_3965 bh) side = bh.method_17780();

                    int mr = config.markerColorR;
                    int mg = config.markerColorG;
                    int mb = config.markerColorB;
                    if (hitPlayer) {
                        if (mr == 255 && mg == 0 && mb == 0) { mr = 0; mg = 255; mb = 0; } // Zielony
                        else { mr = 255; mg = 0; mb = 0; } // Czerwony
                    }

                    renderMarker(buffer, matrices, hitPos, side, mr, mg, mb, time, config, cameraPos, cameraRot);

                    if (isSplash(ctx)) {
                        // The local player is excluded. 4.125 must match the disc radius drawn in
                        // renderSplashShader so that the colour change matches what is drawn.
                        boolean playerInRange = client.field_1687.method_18456().stream()
                                .anyMatch(p -> p != client.field_1724 && p.method_19538().method_1022(hitPos) <= 4.125);

                        int sr = config.splashColorR;
                        int sg = config.splashColorG;
                        int sb = config.splashColorB;
                        if (playerInRange) {
                            if (sr == 255 && sg == 0 && sb == 0) { sr = 0; sg = 255; sb = 0; } // Zielony
                            else { sr = 255; sg = 0; sb = 0; } // Czerwony
                        }

                        splashRequests.add(new SplashDrawRequest(hitPos, sr, sg, sb));
                    }

                    if (shouldShowTime(ctx.stack, ctx.entity, ctx.isFromHand, config)) {
                        // The label is skipped when the hit point is under 7.0 from the player,
                        // where it would sit close to the view.
                        if (client.field_1724 != null && client.field_1724.method_19538().method_1022(hitPos) >= 7.0) {
                            // Entity paths are keyed by UUID and hand paths by their index (they are
                            // added first), so fade state carries over between frames for the same source.
                            String key = ctx.entity != null ? ctx.entity.method_5667().toString() : "hand" + pathsToRender.indexOf(ctx);
                            // Ticks to seconds at 20 per second, for example 30 ticks gives
                            // "1.5s".
                            String newText = String.format("%.1fs", ctx.result.tickCount / 20.0);
                            textRequests.add(new TextDrawRequest(newText, hitPos, key));
                        }
                    }
                }
            }
        }

        // Flush the batched paths and markers before the splash pass. The splash pass changes
        // global render state and uses its own shader and buffer.
        immediate.method_22994(NEON_LAYER);

        RenderSystem.setShaderColor(1, 1, 1, 1);

        // Splash discs are blended additively (SRC_ALPHA, ONE) and do not write depth, so
        // overlapping discs and later geometry are not hidden by them. Culling is off so a disc
        // shows from above and below. All three states are set back afterwards.
        if (!splashRequests.isEmpty()) {
            RenderSystem.enableBlend();
            RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
            RenderSystem.disableCull();
            RenderSystem.depthMask(false);
            for (SplashDrawRequest req : splashRequests) {
                renderSplashShader(matrices, req.pos(), req.r(), req.g(), req.b());
            }
            RenderSystem.depthMask(true);
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
        }

        Render3DUtil.onWorldRender();

        // Pop the push done before the paths were built. Text is drawn after this with its own
        // push and camera translation, because text positions are absolute while the path geometry
        // already subtracts the camera.
        matrices.method_22909();

        if (!textRequests.isEmpty()) renderFloatingText(matrices, context.camera(), textRequests, immediate);
    }

    /**
     * Draws the path as a 6-sided tube of camera-relative triangles. Alpha fades along the path
     * and the radius grows with distance from the camera.
     */
    private static void renderMinimalistPath(class_4588 b, class_4587 ms, List<class_243> points, Quaternionf rot, float alpha, int r, int g, int bb, class_243 cam, boolean isHand) {
        final int MAX_POINTS = 100;
        // Long paths are thinned by an integer stride, with the last point kept. For example, 250
        // points give step 2, indices 0,2,...,248, and then 249 is appended.
        if (points.size() > MAX_POINTS) {
            List<class_243> reduced = new ArrayList<>(MAX_POINTS);
            int step = points.size() / MAX_POINTS;
            for (int i = 0; i < points.size(); i += step) {
                reduced.add(points.get(i));
            }
            if (!reduced.get(reduced.size() - 1).equals(points.get(points.size() - 1))) {
                reduced.add(points.get(points.size() - 1));
            }
            points = reduced;
        }

        // method_1025 is used as a squared distance here, since its square root gives distToCam.
        // 6.25 is 2.5 squared, so hand paths hide segments starting within 2.5 of the camera. That
        // stops the tube from covering the view near the hand.
        double minDistSq = isHand ? 6.25 : 0.0;
        // Segments whose start is more than 64 from the camera are skipped.
        double MAX_DIST_SQ = 64.0 * 64.0;

        Matrix4f m = ms.method_23760().method_23761();

        int totalPoints = points.size();
        for (int i = 0; i < totalPoints - 1; i++) {
            class_243 start = points.get(i);
            class_243 end = points.get(i+1);

            if (isHand && start.method_1025(cam) < minDistSq) continue;
            if (start.method_1025(cam) > MAX_DIST_SQ) continue;

            class_243 dir = end.method_1020(start).method_1029();
            // A near-vertical direction would make the cross product with (0,1,0) almost zero, so
            // the X axis is used as the reference instead. perp1 and perp2 then form the ring
            // frame around dir.
            class_243 up = Math.abs(dir.field_1351) < 0.99 ? new class_243(0, 1, 0) : new class_243(1, 0, 0);
            class_243 perp1 = dir.method_1036(up).method_1029();
            class_243 perp2 = perp1.method_1036(dir).method_1029();

            float v0 = (float) i / (totalPoints - 1);
            float v1 = (float) (i + 1) / (totalPoints - 1);

            // Alpha runs from full at the first point to half at the last. With alpha 0.8 that is
            // 204 down to 102.
            int a0 = (int)(255 * alpha * (1 - v0 * 0.5f));
            int a1 = (int)(255 * alpha * (1 - v1 * 0.5f));

            double distToCam = Math.sqrt(start.method_1025(cam));
            // Grows 0.002 per unit of distance: 0.06 up close, 0.1 at 20 and about 0.188 at 64.
            float radius = (float)(0.06 + (distToCam * 0.002));

            for (int s = 0; s < TUBE_SIDES; s++) {
                double ang0 = 2 * Math.PI * s / TUBE_SIDES;
                double ang1 = 2 * Math.PI * (s + 1) / TUBE_SIDES;

                double cos0 = Math.cos(ang0), sin0 = Math.sin(ang0);
                double cos1 = Math.cos(ang1), sin1 = Math.sin(ang1);

                float sx0 = (float)(start.field_1352 - cam.field_1352 + (perp1.field_1352 * cos0 + perp2.field_1352 * sin0) * radius);
                float sy0 = (float)(start.field_1351 - cam.field_1351 + (perp1.field_1351 * cos0 + perp2.field_1351 * sin0) * radius);
                float sz0 = (float)(start.field_1350 - cam.field_1350 + (perp1.field_1350 * cos0 + perp2.field_1350 * sin0) * radius);

                float sx1 = (float)(start.field_1352 - cam.field_1352 + (perp1.field_1352 * cos1 + perp2.field_1352 * sin1) * radius);
                float sy1 = (float)(start.field_1351 - cam.field_1351 + (perp1.field_1351 * cos1 + perp2.field_1351 * sin1) * radius);
                float sz1 = (float)(start.field_1350 - cam.field_1350 + (perp1.field_1350 * cos1 + perp2.field_1350 * sin1) * radius);

                float ex0 = (float)(end.field_1352 - cam.field_1352 + (perp1.field_1352 * cos0 + perp2.field_1352 * sin0) * radius);
                float ey0 = (float)(end.field_1351 - cam.field_1351 + (perp1.field_1351 * cos0 + perp2.field_1351 * sin0) * radius);
                float ez0 = (float)(end.field_1350 - cam.field_1350 + (perp1.field_1350 * cos0 + perp2.field_1350 * sin0) * radius);

                float ex1 = (float)(end.field_1352 - cam.field_1352 + (perp1.field_1352 * cos1 + perp2.field_1352 * sin1) * radius);
                float ey1 = (float)(end.field_1351 - cam.field_1351 + (perp1.field_1351 * cos1 + perp2.field_1351 * sin1) * radius);
                float ez1 = (float)(end.field_1350 - cam.field_1350 + (perp1.field_1350 * cos1 + perp2.field_1350 * sin1) * radius);

                // Each side is one quad split into two triangles, (s0, s1, e1) and (s0, e1, e0).
                // The start and end rings take their own alpha.
                b.method_22918(m, sx0, sy0, sz0).method_1336(r, g, bb, a0);
                b.method_22918(m, sx1, sy1, sz1).method_1336(r, g, bb, a0);
                b.method_22918(m, ex1, ey1, ez1).method_1336(r, g, bb, a1);

                b.method_22918(m, sx0, sy0, sz0).method_1336(r, g, bb, a0);
                b.method_22918(m, ex1, ey1, ez1).method_1336(r, g, bb, a1);
                b.method_22918(m, ex0, ey0, ez0).method_1336(r, g, bb, a1);
            }
        }
    }

    private static void renderCircle(class_4588 b, Matrix4f m, float rad, int r, int g, int bb, int a) {
        final int SEGMENTS = 6;
        for (int i = 0; i < SEGMENTS; i++) {
            double a1 = 2 * Math.PI * i / SEGMENTS;
            double a2 = 2 * Math.PI * (i + 1) / SEGMENTS;
            b.method_22918(m, 0, 0, 0).method_1336(r, g, bb, a);
            b.method_22918(m, (float) Math.cos(a1) * rad, (float) Math.sin(a1) * rad, 0).method_1336(r, g, bb, a);
            b.method_22918(m, (float) Math.cos(a2) * rad, (float) Math.sin(a2) * rad, 0).method_1336(r, g, bb, a);
        }
    }

    private static void renderMarker(class_4588 b, class_4587 ms, class_243 pos, class_2350 side, int r, int g, int bb, float time, TrajectoryConfig config, class_243 cam, Quaternionf rot) {
        Matrix4f mat = ms.method_23760().method_23761();
        // A null side means no class_3965 hit. Ripple and cross markers then face the camera using
        // the rotated right and up axes.
        boolean bill = side == null;
        switch (config.markerMode) {
            case RIPPLE -> renderBigRippleMarker(b, mat, pos, side, bill, r, g, bb, time, cam, rot);
            case CROSS -> renderCrossMarker(b, mat, pos, side, bill, r, g, bb, cam, rot);
            case CYBER -> renderCyberMarker(b, mat, pos, side, r, g, bb, time, cam, rot);
        }
    }

    private static void renderBigRippleMarker(class_4588 b, Matrix4f m, class_243 pos, class_2350 side, boolean bill, int r, int g, int bb, float t, class_243 cam, Quaternionf rot) {
        double cx = pos.field_1352 - cam.field_1352;
        double cy = pos.field_1351 - cam.field_1351;
        double cz = pos.field_1350 - cam.field_1350;

        class_243 u, v;
        if (bill) {
            Vector3f ri = new Vector3f(1, 0, 0).rotate(rot);
            Vector3f up = new Vector3f(0, 1, 0).rotate(rot);
            u = new class_243(ri.x, ri.y, ri.z);
            v = new class_243(up.x, up.y, up.z);
        } else {
            // Lifts the block-hit ripple slightly off the face so it does not share depth with the
            // surface.
            cy += 0.02;
            u = new class_243(1, 0, 0);
            v = new class_243(0, 0, 1);
            // Side hits get the vertical plane of the hit face instead of the floor plane
            if (side != class_2350.field_11036 && side != class_2350.field_11033) {
                u = new class_243(0, 1, 0);
                v = side == class_2350.field_11034 || side == class_2350.field_11039 ? new class_243(0, 0, 1) : new class_243(1, 0, 0);
            }
        }

        // Marker scale grows with distance, 0.8 + d/20, so at 20 away s is 1.8.
        float s = 0.8f + (float)(pos.method_1022(cam) / 20.0);

        renderSolidCircle(b, m, cx, cy, cz, u, v, (0.04f * s), r, g, bb, 200);

        // The ring cycles every 1/1.5 s, about 0.67 s. Over each cycle it grows from 0.05·s to
        // 0.55·s while alpha falls from 255 to 0.
        float p = (t * 1.5f) % 1.0f;
        renderRing(b, m, cx, cy, cz, u, v, (0.05f + p * 0.5f) * s, (0.03f * s), r, g, bb, (int)(255 * (1.0f - p)));
    }

    private static void renderCrossMarker(class_4588 b, Matrix4f m, class_243 pos, class_2350 side, boolean bill, int r, int g, int bb, class_243 cam, Quaternionf rot) {
        class_243 u, v;
        if (bill) {
            Vector3f ri = new Vector3f(1, 0, 0).rotate(rot);
            Vector3f up = new Vector3f(0, 1, 0).rotate(rot);
            u = new class_243(ri.x, ri.y, ri.z);
            v = new class_243(up.x, up.y, up.z);
        } else {
            u = new class_243(1, 0, 0);
            v = new class_243(0, 0, 1);
            // A side hit lies in the plane of the face, as the ripple does.
            if (side != class_2350.field_11036 && side != class_2350.field_11033) {
                u = new class_243(0, 1, 0);
                v = side == class_2350.field_11034 || side == class_2350.field_11039 ? new class_243(0, 0, 1) : new class_243(1, 0, 0);
            }
        }

        // Each bar of the plus has half-length s and half-width s/5. The second quad swaps u and v
        // to make the crossing bar.
        float s = 0.25f * (0.8f + (float)(pos.method_1022(cam) / 20.0));
        float t = s / 5.0f;

        double cx = pos.field_1352 - cam.field_1352;
        double cy = pos.field_1351 - cam.field_1351;
        double cz = pos.field_1350 - cam.field_1350;

        renderQuad(b, m, cx, cy, cz, u, v, s, t, r, g, bb, 255);
        renderQuad(b, m, cx, cy, cz, v, u, s, t, r, g, bb, 255);
    }

    /**
     * Always drawn in the horizontal plane, whatever side was hit.
     */
    private static void renderCyberMarker(class_4588 b, Matrix4f m, class_243 pos, class_2350 side, int r, int g, int bb, float t, class_243 cam, Quaternionf rot) {
        class_243 u = new class_243(1, 0, 0);
        class_243 v = new class_243(0, 0, 1);

        double cx = pos.field_1352 - cam.field_1352;
        double cy = pos.field_1351 - cam.field_1351 + 0.02;
        double cz = pos.field_1350 - cam.field_1350;

        // Pulses between 0 and 1 with a period of about 0.63 s (2π/10). The inner disc swings
        // between 0.15 and 0.20 and the outer disc is 1.5 times that at alpha 100.
        float p = (float)Math.sin(t * 10.0f) * 0.5f + 0.5f;

        renderFlatCircle(b, m, cx, cy, cz, u, v, 0.15f + (0.05f * p), r, g, bb, 255);
        renderFlatCircle(b, m, cx, cy, cz, u, v, (0.15f + (0.05f * p)) * 1.5f, r, g, bb, 100);

        // Three arcs spaced 120 degrees apart rotate at 2 rad/s. Each spans 0.6283 rad (36
        // degrees) between radius 0.35 and 0.45.
        for(int i=0; i<3; i++) {
            float angle = t * 2.0f + (i * 2.0f * (float)Math.PI / 3.0f);
            renderArc(b, m, cx, cy, cz, u, v, 0.4f, 0.05f, angle, angle + 0.62831855f, r, g, bb, 200);
        }
    }

    private static void renderSplashShader(class_4587 ms, class_243 pos, int r, int g, int b) {
        class_5944 shader;
        // If the shader is unavailable, either by an exception or a null return, the splash is
        // skipped for this request and nothing else is drawn in its place.
        try {
            shader = RenderSystem.setShader(SPLASH_SHADER_KEY);
        } catch (Exception ignored) {
            return;
        }

        if (shader == null) return;

        try {
            // A missing or failing Time uniform is ignored, and the disc is still drawn without
            // animation time.
            float time = (System.currentTimeMillis() % 100000) / 1000.0f;
            shader.method_35785("Time").method_1251(time);
        } catch (Exception ignored) {}

        float rad = 4.125f;
        int segments = 64;

        Matrix4f m = ms.method_23760().method_23761();

        class_243 cam = class_310.method_1551().field_1773.method_19418().method_19326();
        float cx = (float)(pos.field_1352 - cam.field_1352);
        // Raised 0.03 above the hit point to keep the disc off the surface.
        float cy = (float)(pos.field_1351 - cam.field_1351) + 0.03f;
        float cz = (float)(pos.field_1350 - cam.field_1350);

        class_287 buf = class_289.method_1348().method_60827(class_293.class_5596.field_27379, class_290.field_1575);

        for (int i = 0; i < segments; i++) {
            double a1 = 2 * Math.PI * i / segments;
            double a2 = 2 * Math.PI * (i + 1) / segments;

            float x1 = cx + (float)(Math.cos(a1) * rad);
            float z1 = cz + (float)(Math.sin(a1) * rad);
            float x2 = cx + (float)(Math.cos(a2) * rad);
            float z2 = cz + (float)(Math.sin(a2) * rad);

            // The centre vertex gets (0,0) and rim vertices get (1,0). The second attribute
            // therefore runs from 0 at the centre to 1 at the edge across each fan triangle.
            buf.method_22918(m, cx, cy, cz).method_22913(0.0f, 0.0f).method_1336(r, g, b, 200);
            buf.method_22918(m, x1, cy, z1).method_22913(1.0f, 0.0f).method_1336(r, g, b, 200);
            buf.method_22918(m, x2, cy, z2).method_22913(1.0f, 0.0f).method_1336(r, g, b, 200);
        }

        try {
            class_286.method_43433(buf.method_60800());
        } catch (Exception ignored) {}
    }

    private static void renderSplashRadius(class_4588 b, class_4587 ms, class_243 pos, int r, int g, int bb) {
        Matrix4f m = ms.method_23760().method_23761();
        float rad = 4.125f;
        int segments = 48;

        float cx = (float) pos.field_1352;
        float cy = (float) pos.field_1351 + 0.03f;
        float cz = (float) pos.field_1350;

        float ringW = 0.12f;
        for (int i = 0; i < segments; i++) {
            double a1 = 2 * Math.PI * i / segments;
            double a2 = 2 * Math.PI * (i + 1) / segments;
            float x1i = cx + (float)(Math.cos(a1) * (rad - ringW));
            float z1i = cz + (float)(Math.sin(a1) * (rad - ringW));
            float x1o = cx + (float)(Math.cos(a1) * rad);
            float z1o = cz + (float)(Math.sin(a1) * rad);
            float x2i = cx + (float)(Math.cos(a2) * (rad - ringW));
            float z2i = cz + (float)(Math.sin(a2) * (rad - ringW));
            float x2o = cx + (float)(Math.cos(a2) * rad);
            float z2o = cz + (float)(Math.sin(a2) * rad);

            b.method_22918(m, x1i, cy, z1i).method_1336(r, g, bb, 220);
            b.method_22918(m, x1o, cy, z1o).method_1336(r, g, bb, 220);
            b.method_22918(m, x2o, cy, z2o).method_1336(r, g, bb, 220);

            b.method_22918(m, x1i, cy, z1i).method_1336(r, g, bb, 220);
            b.method_22918(m, x2o, cy, z2o).method_1336(r, g, bb, 220);
            b.method_22918(m, x2i, cy, z2i).method_1336(r, g, bb, 220);
        }

        for (int i = 0; i < segments; i++) {
            double a1 = 2 * Math.PI * i / segments;
            double a2 = 2 * Math.PI * (i + 1) / segments;
            float x1 = cx + (float)(Math.cos(a1) * rad);
            float z1 = cz + (float)(Math.sin(a1) * rad);
            float x2 = cx + (float)(Math.cos(a2) * rad);
            float z2 = cz + (float)(Math.sin(a2) * rad);
            b.method_22918(m, cx, cy, cz).method_1336(r, g, bb, 30);
            b.method_22918(m, x1, cy, z1).method_1336(r, g, bb, 0);
            b.method_22918(m, x2, cy, z2).method_1336(r, g, bb, 0);
        }
    }

    private static void renderSolidCircle(class_4588 b, Matrix4f m, double cx, double cy, double cz, class_243 u, class_243 v, float rad, int r, int g, int bb, int a) {
        for (int i = 0; i < 16; i++) {
            double a1 = 2 * Math.PI * i / 16.0;
            double a2 = 2 * Math.PI * (i + 1) / 16.0;
            class_243 p1 = getV(cx, cy, cz, u, v, rad, a1);
            class_243 p2 = getV(cx, cy, cz, u, v, rad, a2);
            b.method_22918(m, (float)cx, (float)cy, (float)cz).method_1336(r, g, bb, a);
            b.method_22918(m, (float)p1.field_1352, (float)p1.field_1351, (float)p1.field_1350).method_1336(r, g, bb, a);
            b.method_22918(m, (float)p2.field_1352, (float)p2.field_1351, (float)p2.field_1350).method_1336(r, g, bb, a);
        }
    }

    private static void renderRing(class_4588 b, Matrix4f m, double cx, double cy, double cz, class_243 u, class_243 v, float r, float w, int cr, int cg, int cb, int a) {
        for (int i = 0; i < 32; i++) {
            double a1 = 2 * Math.PI * i / 32.0;
            double a2 = 2 * Math.PI * (i + 1) / 32.0;
            class_243 p1i = getV(cx, cy, cz, u, v, r - w, a1);
            class_243 p2i = getV(cx, cy, cz, u, v, r - w, a2);
            class_243 p1o = getV(cx, cy, cz, u, v, r, a1);
            class_243 p2o = getV(cx, cy, cz, u, v, r, a2);

            b.method_22918(m, (float)p1i.field_1352, (float)p1i.field_1351, (float)p1i.field_1350).method_1336(cr, cg, cb, a);
            b.method_22918(m, (float)p1o.field_1352, (float)p1o.field_1351, (float)p1o.field_1350).method_1336(cr, cg, cb, a);
            b.method_22918(m, (float)p2o.field_1352, (float)p2o.field_1351, (float)p2o.field_1350).method_1336(cr, cg, cb, a);
            b.method_22918(m, (float)p1i.field_1352, (float)p1i.field_1351, (float)p1i.field_1350).method_1336(cr, cg, cb, a);
            b.method_22918(m, (float)p2o.field_1352, (float)p2o.field_1351, (float)p2o.field_1350).method_1336(cr, cg, cb, a);
            b.method_22918(m, (float)p2i.field_1352, (float)p2i.field_1351, (float)p2i.field_1350).method_1336(cr, cg, cb, a);
        }
    }

    private static void renderQuad(class_4588 b, Matrix4f m, double cx, double cy, double cz, class_243 d, class_243 p, float l, float t, int cr, int cg, int cb, int a) {
        class_243 p1 = new class_243(cx, cy, cz).method_1019(d.method_1021(l)).method_1019(p.method_1021(t));
        class_243 p2 = new class_243(cx, cy, cz).method_1019(d.method_1021(l)).method_1020(p.method_1021(t));
        class_243 p3 = new class_243(cx, cy, cz).method_1020(d.method_1021(l)).method_1020(p.method_1021(t));
        class_243 p4 = new class_243(cx, cy, cz).method_1020(d.method_1021(l)).method_1019(p.method_1021(t));

        b.method_22918(m, (float)p1.field_1352, (float)p1.field_1351, (float)p1.field_1350).method_1336(cr, cg, cb, a);
        b.method_22918(m, (float)p2.field_1352, (float)p2.field_1351, (float)p2.field_1350).method_1336(cr, cg, cb, a);
        b.method_22918(m, (float)p3.field_1352, (float)p3.field_1351, (float)p3.field_1350).method_1336(cr, cg, cb, a);
        b.method_22918(m, (float)p1.field_1352, (float)p1.field_1351, (float)p1.field_1350).method_1336(cr, cg, cb, a);
        b.method_22918(m, (float)p3.field_1352, (float)p3.field_1351, (float)p3.field_1350).method_1336(cr, cg, cb, a);
        b.method_22918(m, (float)p4.field_1352, (float)p4.field_1351, (float)p4.field_1350).method_1336(cr, cg, cb, a);
    }

    private static void renderFlatCircle(class_4588 b, Matrix4f m, double cx, double cy, double cz, class_243 u, class_243 v, float r, int cr, int cg, int cb, int a) {
        for (int i = 0; i < 16; i++) {
            double a1 = 2 * Math.PI * i / 16.0;
            double a2 = 2 * Math.PI * (i + 1) / 16.0;
            class_243 p1 = getV(cx, cy, cz, u, v, r, a1);
            class_243 p2 = getV(cx, cy, cz, u, v, r, a2);
            b.method_22918(m, (float)cx, (float)cy, (float)cz).method_1336(cr, cg, cb, a);
            b.method_22918(m, (float)p1.field_1352, (float)p1.field_1351, (float)p1.field_1350).method_1336(cr, cg, cb, a);
            b.method_22918(m, (float)p2.field_1352, (float)p2.field_1351, (float)p2.field_1350).method_1336(cr, cg, cb, a);
        }
    }

    private static void renderArc(class_4588 b, Matrix4f m, double cx, double cy, double cz, class_243 u, class_243 v, float rad, float w, float start, float end, int cr, int cg, int cb, int a) {
        for(int i = 0; i < 6; i++) {
            double ang1 = start + (end - start) * i / 6.0f;
            double ang2 = start + (end - start) * (i + 1) / 6.0f;

            class_243 p1i = getV(cx, cy, cz, u, v, rad - w, ang1);
            class_243 p2i = getV(cx, cy, cz, u, v, rad - w, ang2);
            class_243 p1o = getV(cx, cy, cz, u, v, rad + w, ang1);
            class_243 p2o = getV(cx, cy, cz, u, v, rad + w, ang2);

            b.method_22918(m, (float)p1i.field_1352, (float)p1i.field_1351, (float)p1i.field_1350).method_1336(cr, cg, cb, a);
            b.method_22918(m, (float)p1o.field_1352, (float)p1o.field_1351, (float)p1o.field_1350).method_1336(cr, cg, cb, a);
            b.method_22918(m, (float)p2o.field_1352, (float)p2o.field_1351, (float)p2o.field_1350).method_1336(cr, cg, cb, a);

            b.method_22918(m, (float)p1i.field_1352, (float)p1i.field_1351, (float)p1i.field_1350).method_1336(cr, cg, cb, a);
            b.method_22918(m, (float)p2o.field_1352, (float)p2o.field_1351, (float)p2o.field_1350).method_1336(cr, cg, cb, a);
            b.method_22918(m, (float)p2i.field_1352, (float)p2i.field_1351, (float)p2i.field_1350).method_1336(cr, cg, cb, a);
        }
    }

    private static final double[] COS_CACHE = new double[32];
    private static final double[] SIN_CACHE = new double[32];

    static {
        for (int i = 0; i < 32; i++) {
            double angle = 2 * Math.PI * i / 32.0;
            COS_CACHE[i] = Math.cos(angle);
            SIN_CACHE[i] = Math.sin(angle);
        }
    }

    /**
     * Maps angle ang on a circle of radius rad to a point in the plane spanned by u and v around
     * the centre. u and v are expected to be unit and perpendicular for the result to be round.
     */
    private static class_243 getV(double cx, double cy, double cz, class_243 u, class_243 v, double rad, double ang) {
        double cosAng = Math.cos(ang);
        double sinAng = Math.sin(ang);
        double xOffset = (u.field_1352 * cosAng + v.field_1352 * sinAng) * rad;
        double yOffset = (u.field_1351 * cosAng + v.field_1351 * sinAng) * rad;
        double zOffset = (u.field_1350 * cosAng + v.field_1350 * sinAng) * rad;
        return new class_243(cx + xOffset, cy + yOffset, cz + zOffset);
    }

    /**
     * Trident and bow paths show only while method_6115 holds for the player, and crossbow paths
     * only while class_1764.method_7781 holds for the stack. Other throwables show whenever held
     * and enabled.
     */
    private static boolean shouldRenderFromHand(class_1799 s, TrajectoryConfig c) {
        if (!c.projectiles.enabled) return false;
        class_1792 i = s.method_7909();
        if (i instanceof class_1835) return c.projectiles.trident && class_310.method_1551().field_1724.method_6115();
        if (i instanceof class_1753) return c.projectiles.bow && class_310.method_1551().field_1724.method_6115();
        if (i instanceof class_1764) return c.projectiles.crossbow && class_1764.method_7781(s);
        if (i instanceof class_1776) return c.projectiles.enderPearl;
        if (i instanceof class_1823) return c.projectiles.snowball;
        if (i instanceof class_1771) return c.projectiles.egg;
        if (i instanceof class_4537) return c.projectiles.potions;
        if (i instanceof class_1779) return c.projectiles.expBottle;
        return false;
    }

    private static boolean shouldRenderInWorld(class_1297 e, TrajectoryConfig c) {
        if (!c.trajectoryInWorld.enabled) return false;
        // Entities where method_24828 holds, or whose method_18798 measure is under 0.001, get no
        // path, so projectiles that have come to rest stop drawing.
        if (e.method_24828() || e.method_18798().method_1027() < 0.001) return false;
        if (e instanceof class_1671) return false;

        // Only entities whose id passes RhiniteClient.isMyProjectile are drawn.
        if (!RhiniteClient.isMyProjectile(e.method_5628())) return false;

        if (e instanceof class_1685) return c.trajectoryInWorld.trident;
        // One entity class serves both the bow and the crossbow toggle, so either one enables it.
        if (e instanceof class_1665) return c.trajectoryInWorld.bow || c.trajectoryInWorld.crossbow;
        if (e instanceof class_1684) return c.trajectoryInWorld.enderPearl;
        if (e instanceof class_1680) return c.trajectoryInWorld.snowball;
        if (e instanceof class_1681) return c.trajectoryInWorld.egg;
        if (e instanceof class_1686) return c.trajectoryInWorld.potions;
        if (e instanceof class_1683) return c.trajectoryInWorld.expBottle;
        return false;
    }

    private static boolean isSplash(PathContext ctx) {
        // Entity paths carry class_1799.field_8037 and hand paths carry a null entity, so exactly
        // one side of this check applies and neither throws.
        return ctx.stack.method_7909() instanceof class_4537 || ctx.entity instanceof class_1686;
    }

    /**
     * Snowballs, eggs and experience bottles never get a landing time label. In-world entities
     * that have come to rest get none either.
     */
    private static boolean shouldShowTime(class_1799 s, class_1297 e, boolean hand, TrajectoryConfig c) {
        if (hand) {
            class_1792 i = s.method_7909();
            if (i instanceof class_1835) return c.landingTime.trident;
            if (i instanceof class_1764) return c.landingTime.crossbow;
            if (i instanceof class_1753) return c.landingTime.bow;
            if (i instanceof class_1776) return c.landingTime.enderPearl;
            if (i instanceof class_4537) return c.landingTime.potions;
        } else if (e != null) {
            if (e.method_24828() || e.method_18798().method_1027() < 0.001) return false;
            if (e instanceof class_1685) return c.landingTime.trident;
            if (e instanceof class_1665) return c.landingTime.bow || c.landingTime.crossbow;
            if (e instanceof class_1684) return c.landingTime.enderPearl;
            if (e instanceof class_1686) return c.landingTime.potions;
        }
        return false;
    }

    private static void renderFloatingText(class_4587 ms, class_4184 cam, List<TextDrawRequest> reqs, class_4597.class_4598 imm) {
        if (RhiniteClient.fontRenderer == null) RhiniteClient.fontRenderer = new FontRenderer();
        class_243 camPos = cam.method_19326();
        long now = System.currentTimeMillis();
        ms.method_22903();
        // Request positions are absolute, so this translation makes them camera-relative.
        ms.method_22904(-camPos.field_1352, -camPos.field_1351, -camPos.field_1350);
        for (TextDrawRequest r : reqs) {
            String key = r.key();
            String current = PREV_TIME_TEXT.get(key);
            if (current == null) {
                PREV_TIME_TEXT.put(key, r.text());
                current = r.text();
            } else if (!current.equals(r.text())) {
                OLD_TIME_TEXT.put(key, current);
                TIME_CHANGE_MS.put(key, now);
                PREV_TIME_TEXT.put(key, r.text());
                current = r.text();
            }
            Long changeTime = TIME_CHANGE_MS.get(key);
            // When the text changes, the old and new strings crossfade over TEXT_FADE_MS. With no
            // change recorded, t is 1 and only the current text is drawn.
            float t = changeTime != null ? Math.min(1.0f, (float)(now - changeTime) / TEXT_FADE_MS) : 1.0f;
            // Quadratic ease-in-out: t 0.25 gives 0.125, 0.5 gives 0.5 and 0.75 gives 0.875.
            float eased = t < 0.5f ? 2 * t * t : 1 - (-2 * t + 2) * (-2 * t + 2) / 2;
            ms.method_22903();
            // The plaque sits 0.7 below the hit point and is turned to face the camera.
            ms.method_22904(r.pos().field_1352, r.pos().field_1351 - 0.7, r.pos().field_1350);
            ms.method_22907(cam.method_23767());
            // Scale is 0.015 + √d·0.025, clamped to 0.04–0.25. At d = 16 it is 0.115, and at d =
            // 100 it is capped at 0.25.
            float s = Math.min(0.25f, Math.max(0.04f, (float)(0.015f + Math.sqrt(camPos.method_1022(r.pos())) * 0.025f)));
            // The negative Y scale flips the glyph axis so the plaque is not drawn upside down.
            ms.method_22905(s, -s, s);
            String oldText = OLD_TIME_TEXT.get(key);
            if (t < 1.0f && oldText != null) {
                RhiniteClient.fontRenderer.drawLandingTimePlaque(ms, imm, oldText, 1.0f - eased);
                RhiniteClient.fontRenderer.drawLandingTimePlaque(ms, imm, current, eased);
            } else {
                RhiniteClient.fontRenderer.drawLandingTimePlaque(ms, imm, current, 1.0f);
            }
            ms.method_22909();
        }
        ms.method_22909();
    }

}
