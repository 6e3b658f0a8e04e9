// Stand-in for Minecraft's VertexConsumerProvider (class_4597) and Immediate (class_4598): one pending layer buffer, drawn on flush.
package net.minecraft;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    class class_4598 implements class_4597 {
        private class_1921 current;
        private class_287 pending;

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            if (layer == current) return pending;
            method_22993();
            current = layer;
            pending = new class_287(layer.mode, layer.format);
            return pending;
        }

        public void method_22993() {
            if (current != null) method_22994(current);
        }

        /**
         * Other layers are ignored; Minecraft's Immediate also keeps fixed per-layer buffers and
         * can draw those.
         */
        public void method_22994(class_1921 layer) {
            if (layer != current) return;
            class_9801 buffer = pending.endNullable();
            current = null;
            pending = null;
            if (buffer != null) layer.draw(buffer);
        }
    }
}
