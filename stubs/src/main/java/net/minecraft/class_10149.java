// Stand-in for Minecraft's shader Defines (class_10149): only EMPTY.
package net.minecraft;

public class class_10149 {
    public static final class_10149 field_53930 = new class_10149();
}
