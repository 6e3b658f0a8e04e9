// Stand-in for Minecraft's MinecraftClient (class_310): the client's parts, setScreen and the client tick.
package net.minecraft;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class class_310 {
    private static class_310 instance;

    public class_437 field_1755;
    public class_746 field_1724;
    public class_638 field_1687;
    public class_239 field_1765;
    public final class_315 field_1690 = new class_315();
    public final class_757 field_1773 = new class_757();
    public final class_327 field_1772 = new class_327();
    public final class_309 field_1774 = new class_309(this);
    public final class_312 field_1729 = new class_312(this);
    private final class_1041 window;
    private final class_3300 resourceManager = new class_3300();
    private final class_1060 textureManager = new class_1060();
    private final class_4599 bufferBuilders = new class_4599();
    private final class_1144 soundManager = new class_1144();
    private final class_9779 renderTickCounter = new class_9779();
    private final class_276 framebuffer;
    private class_634 networkHandler;
    private class_642 currentServerEntry;
    public int currentFps;

    public class_310(int width, int height, double scaleFactor) {
        instance = this;
        this.window = new class_1041(width, height, scaleFactor);
        this.framebuffer = new class_6367(width, height, true);
    }

    public static class_310 method_1551() {
        return instance;
    }

    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        // A null screen simply closes the current one in this stub. Minecraft's setScreen would
        // open the title screen when no world is loaded, and the death screen when the player is
        // dead.
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    /** The client tick: entities move, the crosshair target is found, then END_CLIENT_TICK. */
    public void method_1574() {
        if (field_1687 != null) {
            field_1687.method_18112().forEach(class_1297::method_5773);
            field_1765 = field_1724 == null ? null : standin.Crosshair.target(field_1724);
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public void connect(class_634 handler, class_642 server) {
        this.networkHandler = handler;
        this.currentServerEntry = server;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_3300 method_1478() {
        return resourceManager;
    }

    public class_276 method_1522() {
        return framebuffer;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    public class_642 method_1558() {
        return currentServerEntry;
    }

    public class_4599 method_22940() {
        return bufferBuilders;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public int method_47599() {
        return currentFps;
    }

    public class_9779 method_61966() {
        return renderTickCounter;
    }
}
