/*
 * Draws in world space in two ways. Colored quads added to QUAD wait for onWorldRender, which
 * sends them as one batch with depth test and culling off and then empties the queue.
 * draw3DRoundedRect draws at once with the round shader: it projects the rectangle's corners
 * through lastProjMat and the entry's pose, then hands the shader their screen-space bounding box.
 * lastProjMat and lastWorldSpaceMatrix are public and only read here, so whoever updates them must
 * do so before drawing.
 */
package org.seltanix.rhinitee.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10142;
import net.minecraft.class_10149;
import net.minecraft.class_10156;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5944;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

@Environment(EnvType.CLIENT)
public class Render3DUtil {
	/**
	 * A plain ArrayList, so queuing and flushing must happen on the same thread.
	 */
	public static final List<Quad> QUAD = new ArrayList<>();
	/**
	 * Starts as identity, in which case the projected bounds are just the pose-transformed
	 * coordinates.
	 */
	public static Matrix4f lastProjMat = new Matrix4f();
	/**
	 * Used at flush time for quads queued without an entry. While it is null, such quads are
	 * skipped.
	 */
	public static class_4587.class_4665 lastWorldSpaceMatrix;
	private static final class_10156 ROUND_RECT_SHADER = new class_10156(
			class_2960.method_60655("rhinitee", "core/round"), class_290.field_1592, class_10149.field_53930);

	/**
	 * Does nothing on an empty queue. Otherwise it sends every quad that has a pose with the
	 * position-color format.
	 */
	public static void onWorldRender() {
		if (!QUAD.isEmpty()) {
			RenderSystem.enableBlend();
			RenderSystem.disableCull();
			// With depth test and culling off, quads show through geometry and from both sides.
			// Both are re-enabled after the draw.
			RenderSystem.disableDepthTest();
			RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA);
			RenderSystem.setShader(class_10142.field_53876);

			class_289 tessellator = class_289.method_1348();
			class_287 buffer = tessellator.method_60827(class_293.class_5596.field_27382,
					class_290.field_1576);

			boolean drawn = false;
			for (Quad quad : QUAD) {
				class_4587.class_4665 entry = quad.entry != null ? quad.entry : lastWorldSpaceMatrix;
				if (entry == null) continue;

				vertexQuad(entry, buffer, quad.v1, quad.v2, quad.v3, quad.v4, quad.color);
				drawn = true;
			}

			// An empty buffer can't be ended, so a queue of skipped quads draws nothing.
			if (drawn) class_286.method_43433(buffer.method_60800());

			RenderSystem.enableDepthTest();
			RenderSystem.enableCull();
			RenderSystem.disableBlend();
			// The queue is cleared even if every quad was skipped, so pose-less quads never carry
			// over to the next frame.
			QUAD.clear();
		}
	}

	/**
	 * The shader only sees a screen-space box, so a tilted or perspective rectangle is shaded as
	 * the axis-aligned bounds of its four projected corners.
	 */
	public static void draw3DRoundedRect(class_4587.class_4665 entry, float x, float y, float width, float height, float radius, int color) {
		class_310 mc = class_310.method_1551();
		float vw = mc.method_22683().method_4480();
		float vh = mc.method_22683().method_4507();

		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		RenderSystem.disableCull();
		RenderSystem.disableDepthTest();
		// Depth writes stay off during this draw and are turned back on at the end.
		RenderSystem.depthMask(false);

		class_5944 shader = RenderSystem.setShader(ROUND_RECT_SHADER);
		if (shader != null && entry != null) {
			Matrix4f matrix = entry.method_23761();

			Matrix4f mvp = new Matrix4f(lastProjMat).mul(matrix);

			Vector4f[] clips = new Vector4f[] {
				new Vector4f(x, y, 0, 1).mul(mvp),
				new Vector4f(x + width, y, 0, 1).mul(mvp),
				new Vector4f(x, y + height, 0, 1).mul(mvp),
				new Vector4f(x + width, y + height, 0, 1).mul(mvp)
			};

			float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY;
			float maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY;
			for (Vector4f clip : clips) {
				// Clip space goes to pixels without flipping y, so y counts from the bottom, as in
				// Render2DUtil. For example, x/w 0.5 with vw 1920 gives 1440.
				float sx = (clip.x / clip.w + 1f) / 2f * vw;
				float sy = (clip.y / clip.w + 1f) / 2f * vh;
				minX = Math.min(minX, sx);
				minY = Math.min(minY, sy);
				maxX = Math.max(maxX, sx);
				maxY = Math.max(maxY, sy);
			}
			// Clamped to at least 1 px, so an edge-on or zero-sized rectangle still passes a
			// non-zero size.
			float pixelW = Math.max(1f, maxX - minX);
			float pixelH = Math.max(1f, maxY - minY);
			float screenX = minX;
			float screenY = minY;

			if (shader.method_35785("location") != null) shader.method_35785("location").method_1255(screenX, screenY);
			if (shader.method_35785("size") != null) shader.method_35785("size").method_1255(pixelW, pixelH);
			if (shader.method_35785("radius") != null) {
				// Half the shorter side on every corner. For example, bounds of 200×60 px give
				// radius 30, so the ends are fully round.
				float r = Math.min(pixelW, pixelH) * 0.5f;
				shader.method_35785("radius").method_35657(r, r, r, r);
			}
			if (shader.method_35785("softness") != null) shader.method_35785("softness").method_1251(0f);
			if (shader.method_35785("thickness") != null) shader.method_35785("thickness").method_1251(0f);

			// All five color uniforms get the same color, so there is no gradient, and thickness 0
			// hides the outline.
			Vector4f c = colorToVec4f(color);
			if (shader.method_35785("color1") != null) shader.method_35785("color1").method_35652(c);
			if (shader.method_35785("color2") != null) shader.method_35785("color2").method_35652(c);
			if (shader.method_35785("color3") != null) shader.method_35785("color3").method_35652(c);
			if (shader.method_35785("color4") != null) shader.method_35785("color4").method_35652(c);
			if (shader.method_35785("outlineColor") != null) shader.method_35785("outlineColor").method_35652(c);

			class_289 tessellator = class_289.method_1348();
			class_287 buffer = tessellator.method_60827(class_293.class_5596.field_27382,
					class_290.field_1592);

			float z = 0.01f;
			buffer.method_22918(matrix, x, y, z);
			buffer.method_22918(matrix, x, y + height, z);
			buffer.method_22918(matrix, x + width, y + height, z);
			buffer.method_22918(matrix, x + width, y, z);

			class_286.method_43433(buffer.method_60800());
		}

		RenderSystem.depthMask(true);
		RenderSystem.enableDepthTest();
		RenderSystem.enableCull();
		RenderSystem.disableBlend();
	}

	/**
	 * Adds four corners in the given order, each transformed by entry and given one color. With
	 * culling off, the winding has no effect.
	 */
	private static void vertexQuad(class_4587.class_4665 entry, class_4588 buffer, Vector3f v1, Vector3f v2, Vector3f v3,
			Vector3f v4, int color) {

		buffer.method_61032(entry, v1).method_39415(color);

		buffer.method_61032(entry, v2).method_39415(color);

		buffer.method_61032(entry, v3).method_39415(color);

		buffer.method_61032(entry, v4).method_39415(color);
	}

	/**
	 * Same ARGB unpacking as in Render2DUtil, returned as (r, g, b, a).
	 */
	private static Vector4f colorToVec4f(int argb) {
		float a = ((argb >> 24) & 255) / 255.0f;
		float r = ((argb >> 16) & 255) / 255.0f;
		float g = ((argb >> 8) & 255) / 255.0f;
		float b = (argb & 255) / 255.0f;
		return new Vector4f(r, g, b, a);
	}

	/**
	 * One queued quad. A null entry means lastWorldSpaceMatrix as it stands when onWorldRender
	 * runs.
	 */
	@Environment(EnvType.CLIENT)
	public record Quad(class_4587.class_4665 entry, Vector3f v1, Vector3f v2,
			Vector3f v3, Vector3f v4, int color) {
	}
}
