// Stand-in for Minecraft's Entity (class_1297): position, last-tick position, velocity, look, box, id, UUID and name.
package net.minecraft;

import java.util.UUID;

public abstract class class_1297 {
    private static int lastId;

    public double field_6014;
    public double field_6036;
    public double field_5969;
    private double x;
    private double y;
    private double z;
    private class_243 velocity = new class_243(0, 0, 0);
    private boolean onGround;
    private float yaw;
    private float pitch;
    private float prevYaw;
    private float prevPitch;
    private final float width;
    private final float height;
    protected float eyeHeight;
    private final String name;
    private final class_1937 world;
    private final int id = ++lastId;
    private final UUID uuid = UUID.randomUUID();

    protected class_1297(class_1937 world, String name, float width, float height) {
        this.world = world;
        this.name = name;
        this.width = width;
        this.height = height;
        this.eyeHeight = height * 0.85f;
    }

    // Places the entity without motion between ticks: the last-tick position is set too.
    public void method_5814(double x, double y, double z) {
        // Minecraft's setPosition leaves the last-tick position alone, so interpolation behaves
        // differently here.
        this.x = field_6014 = x;
        this.y = field_6036 = y;
        this.z = field_5969 = z;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    public void method_24830(boolean onGround) {
        this.onGround = onGround;
    }

    public void method_18799(class_243 velocity) {
        this.velocity = velocity;
    }

    /**
     * Adds the velocity straight to the position, with no collision, gravity or drag, unlike
     * Minecraft's entities.
     */
    public void method_5773() {
        field_6014 = x;
        field_6036 = y;
        field_5969 = z;
        prevYaw = yaw;
        prevPitch = pitch;
        x += velocity.field_1352;
        y += velocity.field_1351;
        z += velocity.field_1350;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public class_243 method_18798() {
        return velocity;
    }

    public boolean method_24828() {
        return onGround;
    }

    public class_243 method_30950(float delta) {
        return new class_243(field_6014, field_6036, field_5969).method_35590(method_19538(), delta);
    }

    public class_243 method_5836(float delta) {
        return method_30950(delta).method_1031(0, eyeHeight, 0);
    }

    public float method_5705(float delta) {
        return prevYaw + (yaw - prevYaw) * delta;
    }

    public float method_5695(float delta) {
        return prevPitch + (pitch - prevPitch) * delta;
    }

    public class_238 method_5829() {
        return new class_238(new class_243(x - width / 2, y, z - width / 2), new class_243(x + width / 2, y + height, z + width / 2));
    }

    public class_1937 method_37908() {
        return world;
    }

    public int method_5628() {
        return id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return class_2561.method_30163(name);
    }

    public boolean method_7325() {
        return false;
    }

    public boolean method_5863() {
        return false;
    }
}
