// Stand-in for Minecraft's DynamicRegistryManager (class_5455): the enchantment registry, holding MULTISHOT.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_5455 {
    private final Map<class_5321<?>, class_2378<?>> registries = new HashMap<>();

    /**
     * Holds only the enchantment registry with one entry; any other key throws.
     */
    class_5455() {
        class_2378<class_1887> enchantments = new class_2378<>();
        enchantments.add(class_1893.field_9108, new class_1887());
        registries.put(class_7924.field_41265, enchantments);
    }

    @SuppressWarnings("unchecked")
    public <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        class_2378<E> registry = (class_2378<E>) registries.get(key);
        if (registry == null) throw new IllegalStateException("Missing registry: " + key);
        return registry;
    }
}
