// Stand-in for Minecraft's RegistryKey (class_5321): one key object per registered name.
package net.minecraft;

public final class class_5321<T> {
    private final String id;

    class_5321(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
