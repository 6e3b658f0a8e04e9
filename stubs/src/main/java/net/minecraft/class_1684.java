// Stand-in for Minecraft's EnderPearlEntity (class_1684): a projectile 0.25 wide.
package net.minecraft;

public class class_1684 extends class_1676 {
    public class_1684(class_1937 world) {
        super(world, "Ender Pearl", 0.25f);
    }
}
