// Stand-in for Minecraft's TridentEntity (class_1685).
package net.minecraft;

public class class_1685 extends class_1665 {
    public class_1685(class_1937 world) {
        super(world, "Trident");
    }
}
