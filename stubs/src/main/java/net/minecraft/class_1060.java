// Stand-in for Minecraft's TextureManager (class_1060): registered (and destroyed) textures by id (textures is read by the host and tests).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1060 {
    public final Map<class_2960, class_1044> textures = new LinkedHashMap<>();

    public void method_4616(class_2960 id, class_1044 texture) {
        textures.put(id, texture);
    }

    public void method_4615(class_2960 id) {
        // Drops the texture without closing it, unlike Minecraft.
        textures.remove(id);
    }
}
