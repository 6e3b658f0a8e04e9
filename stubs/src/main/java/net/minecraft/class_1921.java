// Stand-in for Minecraft's RenderLayer (class_1921) and MultiPhaseParameters (class_4688): the layer's format, mode, program key and texture.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;
import java.util.HashMap;
import java.util.Map;

public class class_1921 extends class_4668 {
    private static final Map<class_2960, class_1921> GUI_TEXTURED = new HashMap<>();
    final class_293 format;
    final class_293.class_5596 mode;
    private final class_10156 program;
    private final class_2960 texture;

    private class_1921(String name, class_293 format, class_293.class_5596 mode, class_10156 program, class_2960 texture) {
        super(name);
        this.format = format;
        this.mode = mode;
        this.program = program;
        this.texture = texture;
    }

    public static class_1921 method_24049(String name, class_293 format, class_293.class_5596 mode, int bufferSize,
                                          boolean hasCrumbling, boolean translucent, class_4688 phases) {
        // bufferSize, hasCrumbling and translucent are ignored here, unlike Minecraft.
        return new class_1921(name, format, mode, phases.program == null ? null : phases.program.key, null);
    }

    public static class_1921 method_62277(class_2960 texture) {
        return GUI_TEXTURED.computeIfAbsent(texture, id -> new class_1921("gui_textured", class_290.field_1575,
                class_293.class_5596.field_27382, class_10142.field_53880, id));
    }

    /**
     * Sets only the program and texture; Minecraft also applies, then clears, the layer's
     * transparency, depth, cull and write-mask phases.
     */
    void draw(class_9801 buffer) {
        if (program != null) RenderSystem.setShader(program);
        if (texture != null) RenderSystem.setShaderTexture(0, texture);
        class_286.method_43433(buffer);
    }

    public static final class class_4688 {
        private final class_4668.class_5942 program;

        private class_4688(class_4668.class_5942 program) {
            this.program = program;
        }

        public static class_4689 method_23598() {
            return new class_4689();
        }

        public static final class class_4689 {
            private class_4668.class_5942 program;

            public class_4689 method_34578(class_4668.class_5942 program) {
                this.program = program;
                return this;
            }

            /**
             * The argument is dropped, as in the three setters below; Minecraft's builder keeps
             * each one.
             */
            public class_4689 method_23615(class_4668 transparency) {
                return this;
            }

            public class_4689 method_23604(class_4668 depthTest) {
                return this;
            }

            public class_4689 method_23603(class_4668 cull) {
                return this;
            }

            public class_4689 method_23616(class_4668 writeMask) {
                return this;
            }

            public class_4688 method_23617(boolean affectsOutline) {
                return new class_4688(program);
            }
        }
    }
}
