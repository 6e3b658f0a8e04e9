// Stand-in for Minecraft's TextColor (class_5251): an RGB colour.
package net.minecraft;

public final class class_5251 {
    private final int rgb;

    class_5251(int rgb) {
        this.rgb = rgb & 0xFFFFFF;
    }

    public int method_27716() {
        return rgb;
    }
}
