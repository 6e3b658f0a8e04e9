// Stand-in for Minecraft's PersistentProjectileEntity (class_1665): arrows and tridents, 0.5 wide.
package net.minecraft;

public abstract class class_1665 extends class_1676 {
    protected class_1665(class_1937 world, String name) {
        super(world, name, 0.5f);
    }
}
