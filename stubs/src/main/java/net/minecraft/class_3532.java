// Stand-in for Minecraft's MathHelper (class_3532): the clamps and lerp the mod calls.
package net.minecraft;

public final class class_3532 {
    public static int method_15340(int value, int min, int max) {
        // When min exceeds max this returns max. Minecraft's clamp returns min for a value below
        // min.
        return Math.min(Math.max(value, min), max);
    }

    public static double method_15350(double value, double min, double max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float method_15363(float value, float min, float max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float method_16439(float delta, float start, float end) {
        return start + delta * (end - start);
    }
}
