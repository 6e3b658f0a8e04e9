// Stand-in for Minecraft's VertexFormats (class_290): only the formats the mod uses.
package net.minecraft;

public class class_290 {
    public static final class_293 field_1592 = new class_293("POSITION", false, false);
    public static final class_293 field_1575 = new class_293("POSITION_TEXTURE_COLOR", true, true);
    public static final class_293 field_1576 = new class_293("POSITION_COLOR", false, true);
}
