// Stand-in for Minecraft's InputUtil (class_3675): input types and keys with their translation names.
package net.minecraft;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;

public class class_3675 {
    public enum class_307 {
        field_1668("key.keyboard"), field_1672("key.mouse");

        private final String prefix;
        private final Map<Integer, class_306> keys = new HashMap<>();

        class_307(String prefix) {
            this.prefix = prefix;
        }

        public class_306 method_1447(int code) {
            return keys.computeIfAbsent(code, c -> new class_306(prefix + "." + name(this, c)));
        }

        private static String name(class_307 type, int code) {
            if (type == field_1672) {
                return code == 0 ? "left" : code == 1 ? "right" : code == 2 ? "middle" : String.valueOf(code + 1);
            }
            // The GLFW key constants are read from the class file, so GLFW's native library is never loaded.
            ClassNode glfw = new ClassNode();
            try (InputStream in = class_3675.class.getClassLoader().getResourceAsStream("org/lwjgl/glfw/GLFW.class")) {
                new ClassReader(in).accept(glfw, ClassReader.SKIP_CODE);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            for (FieldNode f : glfw.fields) {
                if (f.name.startsWith("GLFW_KEY_") && !f.name.equals("GLFW_KEY_LAST") && Integer.valueOf(code).equals(f.value)) {
                    return f.name.substring(9).toLowerCase().replace("kp_", "keypad_").replace('_', '.');
                }
            }
            return "unknown";
        }
    }

    public static final class class_306 {
        /**
         * Unlike Minecraft's InputUtil.Key, a key here keeps only its translation key, not its
         * type or code.
         */
        private final String translationKey;

        class_306(String translationKey) {
            this.translationKey = translationKey;
        }

        public String method_1441() {
            return translationKey;
        }
    }
}
