// Stand-in for Minecraft's Style (class_2583) and StyledVisitor (class_5246): the text colour only.
package net.minecraft;

import java.util.Optional;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null);
    private final class_5251 color;

    class_2583(class_5251 color) {
        this.color = color;
    }

    public class_5251 method_10973() {
        return color;
    }

    class_2583 withParent(class_2583 parent) {
        return color != null ? this : parent;
    }

    public interface class_5246<T> {
        Optional<T> accept(class_2583 style, String text);
    }
}
