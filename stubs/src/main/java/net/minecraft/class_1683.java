// Stand-in for Minecraft's ExperienceBottleEntity (class_1683): a projectile 0.25 wide.
package net.minecraft;

public class class_1683 extends class_1676 {
    public class_1683(class_1937 world) {
        super(world, "Bottle o' Enchanting", 0.25f);
    }
}
