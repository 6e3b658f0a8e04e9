// Stand-in for Minecraft's BufferRenderer (class_286): a draw with the current program is recorded in standin.Draws.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;
import standin.Draws;

public class class_286 {
    public static void method_43433(class_9801 buffer) {
        class_5944 program = RenderSystem.shader;
        if (program == null) return;
        class_284 colorModulator = program.method_34582("ColorModulator");
        if (colorModulator != null) {
            float[] c = RenderSystem.shaderColor;
            colorModulator.method_35657(c[0], c[1], c[2], c[3]);
        }
        Draws.record(buffer, program, RenderSystem.shaderTextures[0]);
    }
}
