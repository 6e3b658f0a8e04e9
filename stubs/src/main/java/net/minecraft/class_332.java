// Stand-in for Minecraft's DrawContext (class_332): quads go to the Immediate by layer and are recorded when it flushes.
package net.minecraft;

import java.util.function.Function;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import standin.Draws;

public class class_332 {
    private static final class_1921 GUI = class_1921.method_24049("gui", class_290.field_1576, class_293.class_5596.field_27382,
            786432, false, true, class_1921.class_4688.method_23598().method_34578(class_4668.field_29442).method_23617(false));
    private final class_4587 matrices = new class_4587();
    private final class_4597.class_4598 vertexConsumers;

    public class_332(class_4597.class_4598 vertexConsumers) {
        this.vertexConsumers = vertexConsumers;
    }

    public class_4587 method_51448() {
        return matrices;
    }

    public void method_25290(Function<class_2960, class_1921> layers, class_2960 texture, int x, int y, float u, float v,
                             int width, int height, int textureWidth, int textureHeight) {
        Matrix4f m = matrices.method_23760().method_23761();
        float u1 = u / textureWidth, u2 = (u + width) / textureWidth;
        float v1 = v / textureHeight, v2 = (v + height) / textureHeight;
        class_4588 buffer = vertexConsumers.getBuffer(layers.apply(texture));
        buffer.method_22918(m, x, y, 0).method_22913(u1, v1).method_39415(-1);
        buffer.method_22918(m, x, y + height, 0).method_22913(u1, v2).method_39415(-1);
        buffer.method_22918(m, x + width, y + height, 0).method_22913(u2, v2).method_39415(-1);
        buffer.method_22918(m, x + width, y, 0).method_22913(u2, v1).method_39415(-1);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        Matrix4f m = matrices.method_23760().method_23761();
        int left = Math.min(x1, x2), right = Math.max(x1, x2), top = Math.min(y1, y2), bottom = Math.max(y1, y2);
        class_4588 buffer = vertexConsumers.getBuffer(GUI);
        buffer.method_22918(m, left, top, 0).method_39415(color);
        buffer.method_22918(m, left, bottom, 0).method_39415(color);
        buffer.method_22918(m, right, bottom, 0).method_39415(color);
        buffer.method_22918(m, right, top, 0).method_39415(color);
    }

    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        vertexConsumers.method_22993();
        Matrix4f m = matrices.method_23760().method_23761();
        // The text goes straight to Draws, with no shadow and no glyph quads. Minecraft instead
        // draws shadowed glyph quads into the vertex consumers.
        Draws.text(text, m.transformPosition(centerX - textRenderer.method_1727(text) / 2, y, 0, new Vector3f()), color);
    }

    public void method_51452() {
        vertexConsumers.method_22993();
    }
}
