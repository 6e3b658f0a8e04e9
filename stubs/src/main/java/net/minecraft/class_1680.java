// Stand-in for Minecraft's SnowballEntity (class_1680): a projectile 0.25 wide.
package net.minecraft;

public class class_1680 extends class_1676 {
    public class_1680(class_1937 world) {
        super(world, "Snowball", 0.25f);
    }
}
