// Stand-in for Minecraft's Framebuffer (class_276): size and colour attachment id only; no GL is called.
package net.minecraft;

public abstract class class_276 {
    public int field_1482;
    public int field_1481;
    private int colorAttachment;

    protected class_276(boolean useDepth) {
    }

    public void method_1234(int width, int height) {
        field_1482 = width;
        field_1481 = height;
        colorAttachment = class_1044.nextGlId();
    }

    /**
     * Empty here; Minecraft binds this framebuffer and can set the viewport.
     */
    public void method_1235(boolean setViewport) {
    }

    public void method_1237(int width, int height) {
    }

    public int method_30277() {
        return colorAttachment;
    }
}
