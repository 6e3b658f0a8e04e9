// Stand-in for Fabric API's WorldRenderContext.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_9779;
import org.joml.Matrix4f;

/**
 * Fabric's version is an interface with more accessors.
 */
public record WorldRenderContext(class_4587 matrixStack, class_4184 camera, Matrix4f projectionMatrix, class_9779 tickCounter) {
}
