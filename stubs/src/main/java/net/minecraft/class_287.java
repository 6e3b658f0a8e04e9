// Stand-in for Minecraft's BufferBuilder (class_287): keeps the transformed vertices, colours and UVs until end.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;

public class class_287 implements class_4588 {
    private final class_293.class_5596 mode;
    private final class_293 format;
    private final List<Vector3f> positions = new ArrayList<>();
    private final List<Integer> colors = new ArrayList<>();
    private final List<Vector2f> uvs = new ArrayList<>();

    class_287(class_293.class_5596 mode, class_293 format) {
        this.mode = mode;
        this.format = format;
    }

    @Override
    public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        positions.add(matrix.transformPosition(x, y, z, new Vector3f()));
        // A vertex that gets no colour or UV call keeps white and (0, 0) in this stub. Minecraft's
        // BufferBuilder instead rejects a vertex that lacks an element of its format.
        colors.add(-1);
        uvs.add(new Vector2f());
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        uvs.get(uvs.size() - 1).set(u, v);
        return this;
    }

    @Override
    public class_4588 method_39415(int argb) {
        colors.set(colors.size() - 1, argb);
        return this;
    }

    public class_9801 method_60800() {
        class_9801 buffer = endNullable();
        if (buffer == null) throw new IllegalStateException("BufferBuilder was empty");
        return buffer;
    }

    class_9801 endNullable() {
        if (positions.isEmpty()) return null;
        return new class_9801(mode, format, positions, format.hasColor ? colors : List.of(), format.hasTexture ? uvs : List.of());
    }
}
