// Stand-in for Minecraft's BowItem (class_1753): the pull progress of a drawn bow.
package net.minecraft;

public class class_1753 extends class_1792 {
    public static float method_7722(int useTicks) {
        float t = useTicks / 20.0f;
        return Math.min((t * t + t * 2.0f) / 3.0f, 1.0f);
    }
}
