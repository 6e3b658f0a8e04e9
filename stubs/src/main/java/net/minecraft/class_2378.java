// Stand-in for Minecraft's Registry (class_2378): entries by key.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class class_2378<T> {
    /**
     * Keys match by identity, unlike Minecraft's name-interned keys.
     */
    private final Map<class_5321<T>, class_6880.class_6883<T>> entries = new HashMap<>();

    void add(class_5321<T> key, T value) {
        entries.put(key, new class_6880.class_6883<>(key, value));
    }

    public Optional<class_6880.class_6883<T>> method_46746(class_5321<T> key) {
        return Optional.ofNullable(entries.get(key));
    }
}
