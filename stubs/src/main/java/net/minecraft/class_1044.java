// Stand-in for Minecraft's AbstractTexture (class_1044): a GL id from a counter and the filter flags; no GL is called.
package net.minecraft;

public abstract class class_1044 {
    private static int nextGlId = 1;
    private final int glId = nextGlId();
    public boolean bilinear;
    public boolean mipmap;

    static int nextGlId() {
        return nextGlId++;
    }

    public int method_4624() {
        return glId;
    }

    /**
     * Only stores the flags; Minecraft also sets the GL filtering.
     */
    public void method_4527(boolean bilinear, boolean mipmap) {
        this.bilinear = bilinear;
        this.mipmap = mipmap;
    }
}
