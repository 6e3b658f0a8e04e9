// Stand-in for Minecraft's MatrixStack (class_4587) and its Entry (class_4665), on JOML: only the members the mod calls.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.addLast(new class_4665(new Matrix4f()));
    }

    public void method_22903() {
        stack.addLast(new class_4665(new Matrix4f(stack.getLast().positionMatrix)));
    }

    public void method_22909() {
        stack.removeLast();
    }

    public class_4665 method_23760() {
        return stack.getLast();
    }

    public void method_22904(double x, double y, double z) {
        method_46416((float) x, (float) y, (float) z);
    }

    public void method_46416(float x, float y, float z) {
        stack.getLast().positionMatrix.translate(x, y, z);
    }

    public void method_22905(float x, float y, float z) {
        stack.getLast().positionMatrix.scale(x, y, z);
    }

    public void method_22907(Quaternionf rotation) {
        stack.getLast().positionMatrix.rotate(rotation);
    }

    public static final class class_4665 {
        /**
         * Only the position matrix is kept. Minecraft's entry also carries a normal matrix, which
         * scale and rotate update.
         */
        private final Matrix4f positionMatrix;

        class_4665(Matrix4f positionMatrix) {
            this.positionMatrix = positionMatrix;
        }

        public Matrix4f method_23761() {
            return positionMatrix;
        }
    }
}
