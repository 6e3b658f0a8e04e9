// Stand-in for Minecraft's NativeImage (class_1011) and its Format (class_1012): real pixels in memory, one int each as set.
package net.minecraft;

public class class_1011 {
    private final int width;
    private final int height;
    private final int[] pixels;

    /**
     * Format and useStb are ignored; Minecraft would allocate the pixels in native memory instead.
     */
    public class_1011(class_1012 format, int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int method_4307() {
        return width;
    }

    public int method_4323() {
        return height;
    }

    public int method_61940(int x, int y) {
        return pixels[index(x, y)];
    }

    public void method_61941(int x, int y, int color) {
        pixels[index(x, y)] = color;
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
        return x + y * width;
    }

    public enum class_1012 {
        field_4997
    }
}
