// Stand-in for Minecraft's ShaderProgram (class_5944): the uniforms its shader json declares.
package net.minecraft;

import java.util.Map;

public class class_5944 {
    /**
     * Shared fallback keeps writes; Minecraft's default uniform ignores them.
     */
    private static final class_284 DUMMY = new class_284("dummy", new float[16], new int[4]);
    public final class_10156 key;
    public final Map<String, class_284> uniforms;

    public class_5944(class_10156 key, Map<String, class_284> uniforms) {
        this.key = key;
        this.uniforms = uniforms;
    }

    public class_284 method_34582(String name) {
        return uniforms.get(name);
    }

    public class_284 method_35785(String name) {
        return uniforms.getOrDefault(name, DUMMY);
    }
}
