// Stand-in for Minecraft's Window (class_1041): framebuffer size and GUI scale.
package net.minecraft;

public class class_1041 {
    private final int width;
    private final int height;
    private final double scaleFactor;

    public class_1041(int width, int height, double scaleFactor) {
        this.width = width;
        this.height = height;
        this.scaleFactor = scaleFactor;
    }

    public double method_4495() {
        return scaleFactor;
    }

    public int method_4486() {
        return (int) Math.ceil(width / scaleFactor);
    }

    public int method_4502() {
        return (int) Math.ceil(height / scaleFactor);
    }

    public int method_4489() {
        return width;
    }

    public int method_4506() {
        return height;
    }

    /**
     * Returns the framebuffer width; Minecraft's window size can differ from it, as on high-DPI
     * screens.
     */
    public int method_4480() {
        return width;
    }

    public int method_4507() {
        return height;
    }
}
