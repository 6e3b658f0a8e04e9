// Stand-in for Minecraft's EggEntity (class_1681): a projectile 0.25 wide.
package net.minecraft;

public class class_1681 extends class_1676 {
    public class_1681(class_1937 world) {
        super(world, "Egg", 0.25f);
    }
}
