// Stand-in for Minecraft's RenderPhase (class_4668): only the phases the mod passes; a program phase names its shader key.
package net.minecraft;

public class class_4668 {
    public static final class_5942 field_29442 = new class_5942(class_10142.field_53876);
    public static final class_4668 field_21367 = new class_4668("transparency");
    public static final class_4668 field_21346 = new class_4668("depth_test");
    public static final class_4668 field_21345 = new class_4668("cull");
    public static final class_4668 field_21349 = new class_4668("write_mask");
    protected final String name;

    protected class_4668(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class class_5942 extends class_4668 {
        final class_10156 key;

        class_5942(class_10156 key) {
            super("program");
            this.key = key;
        }
    }
}
