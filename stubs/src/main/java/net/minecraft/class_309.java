// Stand-in for Minecraft's Keyboard (class_309): a key press goes on to the open screen.
package net.minecraft;

import standin.Mixins;

public class class_309 {
    private final class_310 client;

    public class_309(class_310 client) {
        this.client = client;
    }

    public void method_1466(long window, int key, int scancode, int action, int modifiers) {
        if (Mixins.head(this, "method_1466", window, key, scancode, action, modifiers)) return;
        // Releases (action 0) reach no screen in this stub. Minecraft passes them to the screen's
        // keyReleased.
        if (action != 0 && client.field_1755 != null) {
            client.field_1755.method_25404(key, scancode, modifiers);
        }
    }
}
