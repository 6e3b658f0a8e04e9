// Stand-in for Minecraft's ClickableWidget (class_339): bounds, hover, alpha, click and drag dispatch.
package net.minecraft;

public abstract class class_339 {
    protected int field_22758;
    protected int field_22759;
    protected float field_22765 = 1.0f;
    protected boolean field_22762;
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    private int x;
    private int y;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public void method_25350(float alpha) {
        this.field_22765 = alpha;
    }

    public final void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        field_22762 = mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
        method_48579(context, mouseX, mouseY, delta);
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    protected abstract void method_47399(class_6382 builder);

    public boolean method_49606() {
        return field_22762;
    }

    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0 && method_25405(mouseX, mouseY)) {
            method_25354(class_310.method_1551().method_1483());
            method_25348(mouseX, mouseY);
            return true;
        }
        return false;
    }

    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Returns true for the left button, but unlike Minecraft it never calls onRelease.
        return button == 0;
    }

    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (button != 0) return false;
        method_25349(mouseX, mouseY, deltaX, deltaY);
        return true;
    }

    public void method_25348(double mouseX, double mouseY) {
    }

    protected void method_25349(double mouseX, double mouseY, double deltaX, double deltaY) {
    }

    /**
     * Empty in this stub, whereas Minecraft's playDownSound plays the button-click sound.
     */
    public void method_25354(class_1144 soundManager) {
    }
}
