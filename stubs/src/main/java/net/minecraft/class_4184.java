// Stand-in for Minecraft's Camera (class_4184): placed at the player's eyes, turned by yaw and pitch.
package net.minecraft;

import org.joml.Quaternionf;

public class class_4184 {
    private class_243 pos = new class_243(0, 0, 0);
    private final Quaternionf rotation = new Quaternionf();

    public void update(class_1297 focused, float tickDelta) {
        // The camera always sits at the eyes in this stub. Minecraft's camera also pulls back from
        // the player in third-person views.
        pos = focused.method_5836(tickDelta);
        rotation.rotationYXZ((float) Math.toRadians(-focused.method_5705(tickDelta) + 180.0f),
                (float) Math.toRadians(-focused.method_5695(tickDelta)), 0.0f);
    }

    public class_243 method_19326() {
        return pos;
    }

    public Quaternionf method_23767() {
        return rotation;
    }
}
