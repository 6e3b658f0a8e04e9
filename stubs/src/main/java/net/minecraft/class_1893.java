// Stand-in for Minecraft's Enchantments (class_1893): only MULTISHOT.
package net.minecraft;

public final class class_1893 {
    public static final class_5321<class_1887> field_9108 = new class_5321<>("minecraft:multishot");
}
