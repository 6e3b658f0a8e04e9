// Stand-in for Minecraft's Mouse (class_312): button presses, releases and drags go on to the open screen.
package net.minecraft;

import standin.Mixins;

public class class_312 {
    private final class_310 client;
    private double x;
    private double y;
    private int activeButton = -1;

    public class_312(class_310 client) {
        this.client = client;
    }

    private double scaled(double v) {
        return v / client.method_22683().method_4495();
    }

    public void method_1601(long window, int button, int action, int mods) {
        if (Mixins.head(this, "method_1601", window, button, action, mods)) return;
        activeButton = action == 1 ? button : -1;
        class_437 screen = client.field_1755;
        if (screen == null) return;
        if (action == 1) screen.method_25402(scaled(x), scaled(y), button);
        else screen.method_25406(scaled(x), scaled(y), button);
    }

    public void method_1600(long window, double newX, double newY) {
        if (Mixins.head(this, "method_1600", window, newX, newY)) return;
        double dx = scaled(newX - x), dy = scaled(newY - y);
        x = newX;
        y = newY;
        class_437 screen = client.field_1755;
        // No mouseMoved call is made in this stub. Minecraft's Mouse calls the open screen's
        // mouseMoved on every cursor move, as well as sending drags.
        if (screen != null && activeButton != -1) {
            screen.method_25403(scaled(x), scaled(y), activeButton, dx, dy);
        }
    }

    public double method_1603() {
        return x;
    }

    public double method_1604() {
        return y;
    }
}
