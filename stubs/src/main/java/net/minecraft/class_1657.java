// Stand-in for Minecraft's PlayerEntity (class_1657): a named living entity, 0.6 x 1.8 with eyes at 1.62.
package net.minecraft;

public class class_1657 extends class_1309 {
    public class_1657(class_1937 world, String name) {
        super(world, name, 0.6f, 1.8f);
        this.eyeHeight = 1.62f;
    }
}
