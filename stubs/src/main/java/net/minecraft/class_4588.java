// Stand-in for Minecraft's VertexConsumer (class_4588): only the vertex, texture and colour calls the mod makes.
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface class_4588 {
    class_4588 method_22918(Matrix4f matrix, float x, float y, float z);

    class_4588 method_22913(float u, float v);

    class_4588 method_39415(int argb);

    default class_4588 method_1336(int red, int green, int blue, int alpha) {
        return method_39415((alpha & 255) << 24 | (red & 255) << 16 | (green & 255) << 8 | blue & 255);
    }

    default class_4588 method_61032(class_4587.class_4665 entry, Vector3f position) {
        return method_22918(entry.method_23761(), position.x, position.y, position.z);
    }
}
