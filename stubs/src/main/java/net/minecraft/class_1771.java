// Stand-in for Minecraft's EggItem (class_1771).
package net.minecraft;

public class class_1771 extends class_1792 {
}
