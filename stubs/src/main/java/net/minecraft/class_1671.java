// Stand-in for Minecraft's FireworkRocketEntity (class_1671): a projectile 0.25 wide.
package net.minecraft;

public class class_1671 extends class_1676 {
    public class_1671(class_1937 world) {
        super(world, "Firework Rocket", 0.25f);
    }
}
