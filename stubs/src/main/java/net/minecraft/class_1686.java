// Stand-in for Minecraft's PotionEntity (class_1686): a projectile 0.25 wide.
package net.minecraft;

public class class_1686 extends class_1676 {
    public class_1686(class_1937 world) {
        super(world, "Potion", 0.25f);
    }
}
