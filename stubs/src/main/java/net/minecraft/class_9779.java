// Stand-in for Minecraft's RenderTickCounter (class_9779): tick delta and last frame length in ticks.
package net.minecraft;

public class class_9779 {
    public float tickDelta;
    public float lastFrameDuration;

    public float method_60637(boolean ignoreFreeze) {
        // ignoreFreeze is ignored here; the game's counter can return another delta while ticking
        // is frozen.
        return tickDelta;
    }

    public float method_60636() {
        return lastFrameDuration;
    }
}
