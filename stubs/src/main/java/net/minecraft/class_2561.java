// Stand-in for Minecraft's Text (class_2561): literal parts with a colour style; literal/append let the host build styled text.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class class_2561 {
    private final String content;
    private final class_2583 style;
    private final List<class_2561> siblings = new ArrayList<>();

    private class_2561(String content, class_2583 style) {
        this.content = content;
        this.style = style;
    }

    /**
     * A null string here leaves a Text that throws once visited or read; Minecraft's Text.of
     * returns an empty text for null.
     */
    public static class_2561 method_30163(String text) {
        return new class_2561(text, class_2583.field_24360);
    }

    public static class_2561 method_43473() {
        return new class_2561("", class_2583.field_24360);
    }

    public static class_2561 literal(String text, int rgb) {
        return new class_2561(text, new class_2583(new class_5251(rgb)));
    }

    public class_2561 append(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public String getString() {
        StringBuilder builder = new StringBuilder();
        method_27658((style, text) -> {
            builder.append(text);
            return Optional.empty();
        }, class_2583.field_24360);
        return builder.toString();
    }

    public <T> Optional<T> method_27658(class_2583.class_5246<T> visitor, class_2583 parent) {
        class_2583 own = style.withParent(parent);
        if (!content.isEmpty()) {
            Optional<T> result = visitor.accept(own, content);
            if (result.isPresent()) return result;
        }
        for (class_2561 sibling : siblings) {
            Optional<T> result = sibling.method_27658(visitor, own);
            if (result.isPresent()) return result;
        }
        return Optional.empty();
    }
}
