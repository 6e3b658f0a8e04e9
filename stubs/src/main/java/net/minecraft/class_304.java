// Stand-in for Minecraft's KeyBinding (class_304).
package net.minecraft;

public class class_304 {
    private final String translationKey;
    private class_3675.class_306 boundKey;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        // Unlike Minecraft, the binding is not added to any global table of key bindings.
        this.translationKey = translationKey;
        this.boundKey = type.method_1447(code);
    }

    public void method_1422(class_3675.class_306 key) {
        this.boundKey = key;
    }

    public String method_1431() {
        return translationKey;
    }

    public String method_1428() {
        return boundKey.method_1441();
    }
}
